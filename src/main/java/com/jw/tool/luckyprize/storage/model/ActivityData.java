/*
 * Root object of the saved activity JSON. Gson maps its fields to the keys ActivityName, Persons,
 * Prizes and PrizeWinner, which hold the participants, the prize list and one record per round.
 */
package com.jw.tool.luckyprize.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityData {

	@SerializedName(value = "ActivityName")
	@Expose
	private String activityName;
	@SerializedName(value = "Persons")
	@Expose
	private List<Person> persons = null;
	@SerializedName(value = "Prizes")
	@Expose
	private List<PrizeItem> prizes = null;
	/**
	 * The key is singular though the field is a list; changing it would stop files written with
	 * this key from loading their rounds.
	 */
	@SerializedName(value = "PrizeWinner")
	@Expose
	private List<PrizeWinnerRecord> prizeWinners = null;

	public String getActivityName() {
	return activityName;
	}

	public void setActivityName(String activityName) {
	this.activityName = activityName;
	}

	public List<Person> getPersons() {
	return persons;
	}

	public void setPersons(List<Person> persons) {
	this.persons = persons;
	}

	public List<PrizeItem> getPrizes() {
	return prizes;
	}

	public void setPrizes(List<PrizeItem> prizes) {
	this.prizes = prizes;
	}

	public List<PrizeWinnerRecord> getPrizeWinners() {
		return prizeWinners;
	}

	public void setPrizeWinners(List<PrizeWinnerRecord> prizeWinners) {
		this.prizeWinners = prizeWinners;
	}
	
}
