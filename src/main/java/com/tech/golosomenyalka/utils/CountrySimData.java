/*
 * Plain public-field holder that CountrySimDataHelper fills with the SIM country and the dialling
 * code.
 */
package com.tech.golosomenyalka.utils;

/**
 * countryID is the SIM country in upper case ("RU"), as resource names (phone_number_RU) and
 * banner countries use it; countryZipCode is the dialling code, empty when unknown.
 */
public class CountrySimData {
	public String countryID;
	public String countryZipCode;
}
