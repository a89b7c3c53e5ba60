/*
 * Sends the app's requests to its remote service and turns the replies into models. Each request
 * method builds name-value pairs whose "request" entry names the operation, posts them through
 * HttpManager.jsonPostRequestString and hands the returned text to the matching ObjectFactory
 * parser. getCookie stores the cookie it receives in RegistrationHelper, and the registration,
 * call, SMS and terms requests send whatever cookie RegistrationHelper holds. The number,
 * service-state, registration and call requests first check a stored blocked flag; when it is set
 * they return null or false without contacting the server.
 */
package com.tech.golosomenyalka.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.model.AgreementInfo;
import com.tech.golosomenyalka.model.BalanceInfo;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.model.UpdateStatus;
import com.tech.golosomenyalka.utils.AppManager;
import com.tech.golosomenyalka.utils.HttpManager;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoteService {
	
	/**
	 * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
	 * and class initialisation makes that thread-safe without locking.
	 */
	private static class RemoteServiceHolder{
		private static RemoteService instance = new RemoteService();
	}
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private RemoteService(){}
	
	public static RemoteService getInstance(){
		return RemoteServiceHolder.instance;
	}
	
	/**
	 * Makes no request; every caller receives null.
	 */
	public String getClientID(){
		return null;
	}
	
	public String getCookie(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "clientID"));
		// The branch value from ParamsHelper goes with the clientID, appUpdate, numberUpdate and
		// serviceState requests, none of which send a cookie.
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		String jsonString = HttpManager.jsonPostRequestString(params);
		String cookie = ObjectFactory.getCookie(jsonString);
		// The cookie is saved even when null, e.g. when the reply lacks a cookie key, so a failed
		// fetch passes null to RegistrationHelper.
		RegistrationHelper.getInstance().saveCookie(cookie);
		return cookie;
	}
	
	public UpdateStatus getUpdateStatus(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "appUpdate"));
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getUpdateStatus(jsonString);
	}
	
	public NumberInfo getNumberInfo(){
		// Blocked clients get null here, the same value a malformed reply produces, so callers
		// cannot tell the two apart.
		if(isBlocked()){
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "numberUpdate"));
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		TelephonyManager telephonyManager = (TelephonyManager)VoicechangerApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		params.add(new BasicNameValuePair("country", telephonyManager.getSimCountryIso()));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getNumberInfo(jsonString);
	}
	
	/**
	 * Sends nothing; callers always receive null.
	 */
	public BalanceInfo getBalance(){
		return null;
	}
	
	public boolean checkServiceAvailable(){
		// False both when blocked and when the reply lacks serviceAvailable or cannot be parsed.
		if(isBlocked()){
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "serviceState"));
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkServiceAvailable(jsonString);
	}
	
	// A stored "blocked" flag disables all paid-service requests
	private boolean isBlocked(){
		// An absent key counts as not blocked.
		return VoicechangerApplication.getContext().getSharedPreferences("voicechanger", Context.MODE_PRIVATE)
				.getBoolean("blocked", false);
	}
	
	/**
	 * Posts the phone number with the stored cookie; true only when the server answers with
	 * statusCode 0.
	 */
	public boolean registerNumber(String number){
		if(isBlocked()){
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "clientMsisdn"));
		params.add(new BasicNameValuePair("cookie", 
				RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("msisdn", number));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkNumberStatus(jsonString);
	}
	
	/**
	 * True only when the server reports clientMsisdnState as confirmed, in any letter case.
	 */
	public boolean confirmNumber(String confirmationCode){
		if(isBlocked()){
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "clientMsisdnConfirm"));
		params.add(new BasicNameValuePair("cookie", 
				RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("code", confirmationCode));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkConfirmationStatus(jsonString);
	}
	
	/**
	 * Requests a call to abonent with the given preset under the directPaidCall schema, sending
	 * the stored cookie; true only when statusCode 0 comes back.
	 */
	public boolean sendCallRequest(String abonent, String preset){
		if(isBlocked()){
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "performCall"));
		params.add(new BasicNameValuePair("cookie", 
				RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("schema", "directPaidCall"));
		params.add(new BasicNameValuePair("abonent", abonent));
		params.add(new BasicNameValuePair("preset", preset));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.checkCallStatus(jsonString);
	}
	
	/**
	 * Makes no request. When AppManager reports no connection it shows errorMessage as a long
	 * Toast and returns false. Toast.makeText needs a thread with a Looper, so this belongs on the
	 * UI thread.
	 */
	public boolean checkInternet(Context context, String errorMessage){
		boolean status = true;
		if(!AppManager.checkInternetConnection(context)){
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			status = false;
		}
		return status;
	}
	
	/**
	 * This and getTerms are sent whatever the blocked flag says. The language comes from the lang
	 * string resource, so it follows whichever resource set Android picks for the device locale.
	 */
	public String getSmsText(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "linkSms"));
		params.add(new BasicNameValuePair("cookie", 
				RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("language", 
				VoicechangerApplication.getContext().getString(R.string.lang)));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseSmsText(jsonString);
	}
	
	/**
	 * Sends the SIM country along with the cookie and language; parseTerms returns null only when
	 * the reply cannot be parsed.
	 */
	public AgreementInfo getTerms(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "terms"));
		params.add(new BasicNameValuePair("cookie", 
				RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("language", 
				VoicechangerApplication.getContext().getString(R.string.lang)));
		TelephonyManager telephonyManager = (TelephonyManager)VoicechangerApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		params.add(new BasicNameValuePair("country", telephonyManager.getSimCountryIso()));
		String jsonString = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseTerms(jsonString);
	}
	
	
}
