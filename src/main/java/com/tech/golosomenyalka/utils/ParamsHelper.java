/*
 * Reads and writes per-country settings (dial-in phone number, call cost and currency) in the
 * "voicechanger" preferences, falling back to string resources named after the SIM country when
 * nothing has been saved. Every preference key joins the setting name, the country ID and the app
 * version, so values saved under one country or version are not found after either changes. Also
 * picks the channel code string that matches where a call was started.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.CallFromType;

public class ParamsHelper {

	private static String getParamName(Context context, String paramName) {
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
		final String versionName = AppManager.getApplicationVersion(context);
		
		// Joins the parts with no separator; e.g. "phone_number" with countryID 7 and version 1.2
		// gives "phone_number71.2".
		return String.format("%s%s%s", paramName, data.countryID, versionName);
	}
	
    public static String getPhoneNumber (Context context)
	{
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
		
		SharedPreferences mySharedPref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		// A saved value wins; only when none is stored is the resource phone_number_<countryID>
		// looked up.
		String ret = mySharedPref.getString(getParamName(context, "phone_number"), null);
		
		if (ret == null) {
			try {
				String package_name = context.getPackageName();
				// getIdentifier returns 0 when no such resource exists, getString(0) then throws,
				// and the catch turns that into null.
				int resID = context.getResources().getIdentifier("phone_number_" + data.countryID, "string", package_name);
				ret = context.getString(resID);
			} 
			catch (Exception ex) { ret = null; }
		}
		return ret;
	}
    
    public static String getPhoneNumberForShow (final Context context)
	{
		final String phone = getPhoneNumber(context);
		// Strips every comma for display, e.g. "123,456" becomes "123456"; null passes through
		// unchanged.
		return (phone == null? null : phone.replace("," , ""));
	}
    
	public static void savePhoneNumber (Context context, String phoneNumber)
	{
    	SharedPreferences pref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(getParamName(context, "phone_number"), phoneNumber);
    	editor.commit();
	}
    
    public static Long getCallCost (Context context)
    {
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
    	
		SharedPreferences mySharedPref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		// Zero doubles as "not saved", so a stored cost of 0 also falls through to the
		// call_cost_<countryID> resource.
		Long ret = mySharedPref.getLong(getParamName(context, "call_cost"), 0l);
		
		if (ret == 0l) {
			try {
				String package_name = context.getPackageName();
				int resID = context.getResources().getIdentifier("call_cost_" + data.countryID, "string", package_name);
				// The resource must hold a plain integer string; anything that does not parse
				// yields 0.
				ret = Long.parseLong(context.getString(resID));
			} 
			catch (Exception ex) { ret = 0l; }
		}
		return ret;
	}
    
	public static void saveCallCost(Context context, long cost)
	{
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
		
    	SharedPreferences pref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	// Saving 0 has the same effect as saving nothing, because getCallCost treats 0 as absent.
    	editor.putLong(getParamName(context, "call_cost"), cost);
    	editor.commit();
	}
	
	public static String getCurrency (Context context)
	{
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
		
		SharedPreferences mySharedPref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		String ret = mySharedPref.getString(getParamName(context, "currency"), null);
		
		if (ret == null) {
			try {
				String package_name = context.getPackageName();
				int resID = context.getResources().getIdentifier("currency_" + data.countryID, "string", package_name);
				ret = context.getString(resID);
			} 
			catch (Exception ex) { ret = null; }
		}
		return ret;
	}
	
	public static void saveCurrency (Context context, String currency)
	{
		CountrySimData data = CountrySimDataHelper.getCountrySimData(context);
		
    	SharedPreferences pref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(getParamName(context, "currency"), currency);
    	editor.commit();
	}
	
	public static String getBranch (Context context) {
		return context.getString(R.string.branch);
	}

	
	public static String getChannelCode (Context context, CallFromType source) {
		// When only_one_channel is "1", the source is ignored and the default channel code is
		// always returned.
		if ( "1".equals(context.getString(R.string.only_one_channel)) )
			return context.getString(R.string.channel_code);
		
		// source must not be null, since switching on a null enum throws NullPointerException.
		switch (source) {
		case BANNER_CLICK  : return context.getString(R.string.channel_code);  
		case QUICK_ANSWER  : return context.getString(R.string.channel_code_quick_answer);  
		case CONTACTS      : return context.getString(R.string.channel_code_contacts);  
		// Sources without a code of their own fall back to the default channel_code.
		default            : return context.getString(R.string.channel_code);  			
		}
	}
}
