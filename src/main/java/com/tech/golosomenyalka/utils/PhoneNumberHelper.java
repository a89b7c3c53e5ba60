/*
 * Normalizes a user-entered phone number to international digits, or returns ERROR_FORMAT. The SIM
 * country, or the network country when the SIM reports none, selects the rules. For "ru" with
 * checkCountry, the number must come out as 11 digits starting with 7. Otherwise it must start
 * with "+", "00" or "0", and with checkCountry it must begin with the country's dialing code when
 * one is known.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneNumberHelper {

	public static final String ERROR_FORMAT = "ErrorFormat";
	public static final String ERROR_PREMIUM = "ErrorPremium";
	
	public static String validateNumber (Context context, String phoneNumber)
	{
		// The two-argument form always applies the country check.
		return validateNumber (context, phoneNumber, true);
	}

	public static String validateNumber (Context context, String phoneNumber, boolean checkCountry)
	{
		String ret = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		if (countryCode == null || countryCode.length() == 0)
			countryCode = tm.getNetworkCountryIso();
		// prefix checks below use the number as entered, length checks use digits only
		String newNumber = phoneNumber.trim().replaceAll("[^\\d]", "");
		
		CountrySimData csd = CountrySimDataHelper.getCountrySimData(context);
		boolean countryCodeExists = !TextUtils.isEmpty(csd.countryZipCode);

		if ("ru".equals(countryCode) && checkCountry) {
			
			if(newNumber.startsWith("8")){
				// A leading 8 becomes 7, e.g. "8 (912) 345-67-89" gives "79123456789".
				newNumber = newNumber.replaceFirst("8", "7");
			}
			// Rejects anything that is not 11 digits starting with 7, and also numbers starting
			// with 77.
			if (
				(newNumber.length() != 11) ||	
				!newNumber.startsWith("7") ||
				newNumber.startsWith("77")) 
			{
				ret = ERROR_FORMAT;
			}
			else{
				ret = newNumber;
			}
		} 
		else {
			
			if (
					!(phoneNumber.startsWith("+") || 
					  phoneNumber.startsWith("00") || 
					  phoneNumber.startsWith("0"))
				)
			{
				ret = ERROR_FORMAT;
			}
			else if (phoneNumber.startsWith("+")) {
				if (newNumber.length()  < 10)
					ret = ERROR_FORMAT;
				else if (checkCountry && countryCodeExists && !newNumber.startsWith(csd.countryZipCode))
					ret = ERROR_FORMAT;
				else
					ret = newNumber;
			}
			else if (phoneNumber.startsWith("00")) {
				// Drops the international "00" prefix, e.g. "0049 30 1234567" gives "49301234567",
				// 11 digits.
				newNumber = newNumber.replaceFirst("00", "");
				if (newNumber.length()  < 10)
					ret = ERROR_FORMAT;
				else if (checkCountry && countryCodeExists && !newNumber.startsWith(csd.countryZipCode))
					ret = ERROR_FORMAT;
				else
					ret = newNumber;
			}
			else if (phoneNumber.startsWith("0")) {
				// A national number's leading 0 is replaced by the dialing code, e.g. with code
				// "49", "030 1234567" becomes "49301234567".
				if (countryCodeExists)
					newNumber = newNumber.replaceFirst("0", csd.countryZipCode);
				else
					newNumber = newNumber.replaceFirst("0", "");
				
				// Only 8 digits are required here, against 10 for the international forms.
				if (newNumber.length()  < 8)
					ret = ERROR_FORMAT;
				else if (checkCountry && countryCodeExists && !newNumber.startsWith(csd.countryZipCode))
					ret = ERROR_FORMAT;
				else
					ret = newNumber;
			}
		}
		
		return ret;
	}
}
