/*
 * Stored form of a participant or winner, written as a JSON object with only a Name key.
 */
package com.jw.tool.luckyprize.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {

	@SerializedName(value = "Name")
	@Expose
	private String name;
	
	public String getName() {
	return name;
	}
	
	public void setName(String name) {
	this.name = name;
	}
}
