/*
 * Keeps registration state in the "voicechanger" preferences through one lazily created instance:
 * client ID, cookie, own number, registration status, first-registration flag, last number and
 * preset, and whether the number still needs sending. The client ID and cookie are read from
 * preferences first and fetched from RemoteService when none is stored. Both read as empty while
 * the "blocked" flag, which UpdateHelper sets and clears, is true.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tech.golosomenyalka.data.RemoteService;

public class RegistrationHelper {
	
	public static final int REGISTRATION_STATUS_UNREGISTERED = 0;
	public static final int REGISTRATION_STATUS_REGISTERED = 1;
	public static final int REGISTRATION_STATUS_CONFIRMED = 2;
	/**
	 * Resolved when the instance is created, so VoicechangerApplication must already exist before
	 * getInstance is first called.
	 */
	private SharedPreferences preferences = 
			VoicechangerApplication.getContext().getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
	
	private RegistrationHelper() {
	}
	
	public static RegistrationHelper getInstance() {
		return RegistrationHelperHolder.instance;
	}
	
	public String getClientID() {
		String clientId = "";
		// While blocked, an empty client ID is returned without contacting RemoteService.
		if(preferences.getBoolean("blocked", false))
			return clientId;
		
		clientId = preferences.getString("client_id", "");
		if (clientId.length() == 0) {
			// The remote value is returned but not stored here.
			clientId = RemoteService.getInstance().getClientID();
		}
		return clientId;
	}
	
	public String getCookie() {
		String cookie = "";
		if(preferences.getBoolean("blocked", false))
			return cookie;
		cookie = preferences.getString("cookie", "");
		if (cookie.length() == 0) {
			cookie = RemoteService.getInstance().getCookie();
		}
		return cookie;
	}
	
	/**
	 * This is the only synchronized writer; the other setters are not synchronized.
	 */
	public synchronized void saveCookie(String cookie) {
		preferences.edit().putString("cookie", cookie).commit();
	}
	
	public String getOwnNumber() {
		return preferences.getString("number", "");
	}
	
	public void saveOwnNumber(String number) {
		preferences.edit().putString("number", number).commit();
	}

	public void setRegistrationStatus(int status) {
		preferences.edit().putInt("registration_status", status).commit();
	}

	public int getRegistrationStatus() {
		// Defaults to REGISTRATION_STATUS_UNREGISTERED when nothing is stored;
		// setRegistrationStatus accepts any int, so other values read back exactly as stored.
		return preferences.getInt("registration_status", REGISTRATION_STATUS_UNREGISTERED);
	}
	
	public boolean isFirstRegistration() {
		// Reads true until setFirstRegistration(false) has been stored.
		return preferences.getBoolean("registration_first_time", true);
	}
	
	public void setFirstRegistration(boolean value) {
		preferences.edit().putBoolean("registration_first_time", value).commit();
	}
	

	public String getLastNumber() {
		return preferences.getString("last_number_key", "");
	}

	public void saveLastNumber(String value) {
		preferences.edit().putString("last_number_key", value).commit();
	}
	
	public String getLastPreset() {
		return preferences.getString("last_preset_key", "");
	}

	public void saveLastPreset(String value) {
		preferences.edit().putString("last_preset_key", value).commit();
	}

	public boolean needSendNumber() {
		return preferences.getBoolean("need_send_num_key", false);
	}

	public void setNeedSendNumber(boolean value) {
		preferences.edit().putBoolean("need_send_num_key", value).commit();
	}
	
	/**
	 * The holder class loads only on the first getInstance call, so creation is lazy and, under
	 * class initialization rules, happens once even across threads.
	 */
	private static class RegistrationHelperHolder {
		private static RegistrationHelper instance = new RegistrationHelper();
	}
	
}
