/*
 * Stored form of one prize: its name under the Name key and its quantity under Size, which maps to
 * a prize's count.
 */
package com.jw.tool.luckyprize.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrizeItem {
	@SerializedName(value = "Name")
	@Expose
	private String name;
	
	public String getName() {
	return name;
	}

	public void setName(String name) {
	this.name = name;
	}
	
	@SerializedName(value = "Size")
	@Expose
	private int size;

	/**
	 * 
	 * @return
	 * 奖品数量
	 */
	public int getSize() {
	return size;
	}

	/**
	 * @param size
	 * 奖品数量
	 */
	public void setSize(int size) {
	this.size = size;
	}
}
