/*
 * Plain bean filled through setters; every field except dtmf can also be read back.
 */
package com.tech.golosomenyalka.model;

/**
 * The numberUpdate answer: service number, price per minute in hundredths, currency and DTMF.
 */
public class NumberInfo {
	/**
	 * Boxed, so a price missing from the answer stays null and unboxing it would throw; a value of
	 * 15 stands for 0.15 of the currency.
	 */
	private Long pricePerMinute;
	private String currency;
	private String number;
	private String dtmf;

	public Long getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(Long pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Has a setter but no getter in this class.
	 */
	public void setDtmf(String dtmf) {
		this.dtmf = dtmf;
	}
}
