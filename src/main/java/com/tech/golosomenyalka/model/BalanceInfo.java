/*
 * Holds a list of tariffs and a minutes count, written through setters only.
 */
package com.tech.golosomenyalka.model;

import java.util.List;

public class BalanceInfo {
	private List<TariffInfo> tariffs;
	private int minutes;

	public void setTariffs(List<TariffInfo> tariffs) {
		this.tariffs = tariffs;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
