/*
 * Pairs an int price and score with display strings built from them.
 */
package com.bravizo.lib.model;

public class M_Price {
	private int price;
	private int score;
	
	private String priceStr;
	private String scoreStr;
	
	/**
	 * Builds the display strings once, e.g. (30, 300) gives "30元" and "300积分"; setPrice and
	 * setScore later leave these strings unchanged.
	 */
	public M_Price(int price, int score) {
		this.price = price;
		this.score = score;
		this.priceStr = price + "元";
		this.scoreStr = score + "积分";
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getPriceStr() {
		return priceStr;
	}

	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}

	public String getScoreStr() {
		return scoreStr;
	}

	public void setScoreStr(String scoreStr) {
		this.scoreStr = scoreStr;
	}
	
	
}
