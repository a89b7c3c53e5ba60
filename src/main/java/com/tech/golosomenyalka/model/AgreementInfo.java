/*
 * Holds a full and a short text; only setters exist, so nothing here reads them back.
 */
package com.tech.golosomenyalka.model;

public class AgreementInfo {
	private String fullInfo;
	private String shortInfo;

	public void setFullInfo(String fullInfo) {
		this.fullInfo = fullInfo;
	}

	public void setShortInfo(String shortInfo) {
		this.shortInfo = shortInfo;
	}
}
