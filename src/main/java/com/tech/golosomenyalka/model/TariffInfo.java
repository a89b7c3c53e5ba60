/*
 * Bean for one purchasable tariff: name, minutes, bonus, price, currency and a product id, written
 * only through setters.
 */
package com.tech.golosomenyalka.model;

public class TariffInfo {
	private String name;
	private int minutes;
	private int bonus;
	/**
	 * A primitive int, so a price that was never set reads as 0.
	 */
	private int price;
	private String currency;
	private String prodId;

	public void setName(String name) {
		this.name = name;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}
}
