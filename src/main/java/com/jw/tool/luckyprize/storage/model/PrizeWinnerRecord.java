/*
 * One round in the saved JSON: its title under PrizeTitle, the prizes of that round under Prizes,
 * and the people who won them under Winners.
 */
package com.jw.tool.luckyprize.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrizeWinnerRecord {
	@SerializedName(value = "PrizeTitle")
	@Expose
	private String prizeTitle;
	@SerializedName(value = "Prizes")
	@Expose
	private List<PrizeItem> prizes = null;
	@SerializedName(value = "Winners")
	@Expose
	private List<Person> winners = null;
	public String getPrizeTitle() {
		return prizeTitle;
	}
	public void setPrizeTitle(String prizeTitle) {
		this.prizeTitle = prizeTitle;
	}
	public List<PrizeItem> getPrizes() {
		return prizes;
	}
	public void setPrizes(List<PrizeItem> prizes) {
		this.prizes = prizes;
	}
	public List<Person> getWinners() {
		return winners;
	}
	public void setWinners(List<Person> winners) {
		this.winners = winners;
	}
	
	
}
