/*
 * Names the SharedPreferences file and the keys stored in it, plus the file name and folder used
 * for an update download. Dialer reads the first-call, blocked and website keys from the file
 * named by SHARED_PREFS_TAG.
 */
package com.tech.golosomenyalka;

public class Constants  {
	
	/**
	 * Dialer opens the preferences under this name in private mode.
	 */
	public static final String SHARED_PREFS_TAG = "voicechanger";
	public static final String PHONE_NUMBER_KEY = "phone_number";
	public static final String REGISTRATION_STATUS_KEY = "registration_status";
	/**
	 * When true, a call attempt opens the update dialog instead of dialing.
	 */
	public static final String APP_BLOCKED_KEY = "blocked";
	public static final String APP_NEW_VERSION_KEY = "new_version";
	public static final String OWN_NUMBER_KEY = "number"; //	номер телефона  пользователя (возможно не белоруса)  без +
	public static final String CLIENT_ID_KEY = "client_id"; //	ID серверный пользователя 
	public static final String COOKIE_KEY = "cookie"; //	ID сессии
	public static final String CURRENCY_KEY = "currency"; //	валюта
	public static final String CALL_COST_KEY = "call_cost"; //	цена минуты звонка	
	/**
	 * Set to true once the user confirms the first-call cost dialog, so that dialog is skipped
	 * afterwards.
	 */
	public static final String FIRST_CALL_KEY = "first_call";
	/**
	 * Fills the {#site#} placeholder in dialog text, with a string resource as the default.
	 */
	public static final String WEBSITE = "website";
	public static final String UPDATE_NAME = "voicechanger.apk";
	public static final String PATH_TO_UPDATE = "/voicechanger/";
	public static final String FIRST_START_KEY = "first_start";
	public static final String LAST_PRESET_KEY = "last_preset_key";
	public static final String LAST_NUMBER_KEY = "last_number_key";
	public static final String NEED_SHOW_ALERT_SEND_SMS = "need_show_alert_send_sms";
	public static final String NEED_SEND_NUM_KEY = "need_send_num_key";
	public static final String NEED_SEND_SMS = "need_send_sms";
	public static final String REGISTRATION_FIRST_TIME = "registration_first_time";
	
}
