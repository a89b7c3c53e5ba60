/*
 * Reads the SIM country from the telephony service and packs it into a CountrySimData.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountrySimDataHelper {

	/**
	 * From the SIM country ISO code; without a SIM countryID is empty. No dialling codes are known,
	 * so countryZipCode is always empty.
	 */
	public static CountrySimData getCountrySimData(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm.getSimCountryIso();
		CountrySimData data = new CountrySimData();
		// Upper-casing with Locale.US gives the same result whatever the device language, so "ru"
		// always becomes "RU".
		data.countryID = iso == null ? "" : iso.toUpperCase(Locale.US);
		data.countryZipCode = "";
		return data;
	}
}
