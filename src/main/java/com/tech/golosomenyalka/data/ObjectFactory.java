/*
 * Turns JSON reply strings from the remote service into model objects, maps and flags, with one
 * static parser per reply type; most of them receive the text RemoteService gets back from
 * HttpManager. Every parser builds a fresh JSONObject, copies only the keys that are present and
 * catches every exception. On a parse failure getNumberInfo, parseSmsText and parseTerms return
 * null. The others return whatever they had filled so far, or false or null for the flag and
 * cookie parsers.
 */
package com.tech.golosomenyalka.data;

import com.tech.golosomenyalka.model.AgreementInfo;
import com.tech.golosomenyalka.model.BalanceInfo;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.model.TariffInfo;
import com.tech.golosomenyalka.model.UpdateStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectFactory {
	
	/**
	 * Missing keys leave the matching fields unset; if "version" parses but "href" then throws,
	 * the status comes back with only the version set.
	 */
	public static UpdateStatus getUpdateStatus(String jsonString){
		UpdateStatus status = new UpdateStatus();
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("version")){
				status.setVersion(json.getString("version"));
			}
			if(json.has("href")){
				status.setLink(json.getString("href"));
			}
		} catch (Exception e) {
			return status;
		}
		return status;
	}
	
	/**
	 * Unlike most parsers here, any exception yields null rather than a partly filled object, so
	 * callers have to check for null.
	 */
	public static NumberInfo getNumberInfo(String jsonString){
		NumberInfo info = new NumberInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("pricePerMinute")){
				// optLong gives 0 when the value cannot be read as a number, instead of throwing.
				info.setPricePerMinute(json.optLong("pricePerMinute"));
			}
			
			if(json.has("currency")){
				// The literal text "null", in any letter case, is stored as a Java null; number
				// and dtmf below get the same treatment.
				String currency = json.getString("currency");
				if("null".equalsIgnoreCase(currency)){
					currency = null;
				}
				info.setCurrency(currency);
			}
			
			if(json.has("number")){
				String number = json.getString("number");			
				if("null".equalsIgnoreCase(number)){
					number = null;
				}
				info.setNumber(number);}
			
			if(json.has("dtmf")){
				String dtmf = json.getString("dtmf");
				if("null".equalsIgnoreCase(dtmf)){
					dtmf = null;
				}
				info.setDtmf(dtmf);
			}
		} catch (Exception e) {
			return null;
		}
		return info;
	}

	/**
	 * Returns a BalanceInfo holding the tariff list and the remaining minutes. If any tariff entry
	 * throws, setTariffs is never reached and minutes is skipped, so the caller gets an empty
	 * BalanceInfo rather than a partial list.
	 */
	public static BalanceInfo getTariffInfo(String jsonString){
		BalanceInfo bi = new BalanceInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("tariff")){
				List<TariffInfo> tariffs = new ArrayList<TariffInfo>();
				JSONArray array = json.getJSONArray("tariff");
				// Each array element becomes one TariffInfo; keys absent from an element leave its
				// fields at their defaults.
				for(int i = 0; i < array.length(); i++){
					JSONObject tariff = array.getJSONObject(i);
					TariffInfo info = new TariffInfo();
					if(tariff.has("name")){
						info.setName(tariff.getString("name"));
					}
					if(tariff.has("minutes")){
						info.setMinutes(tariff.getInt("minutes"));
					}
					if(tariff.has("bonusMinutes")){
						info.setBonus(tariff.getInt("bonusMinutes"));
					}
					if(tariff.has("price")){
						info.setPrice(tariff.getInt("price"));
					}
					if(tariff.has("currency")){
						info.setCurrency(tariff.getString("currency"));
					}
					if(tariff.has("appProductID")){
						info.setProdId(tariff.getString("appProductID"));
					}
					tariffs.add(info);
				}
				bi.setTariffs(tariffs);
			}
			if(json.has("minutes")){
				bi.setMinutes(json.getInt("minutes"));
			}
		} catch (Exception e) {
			return bi;
		}
		return bi;
	}
	
	/**
	 * True only when the reply holds serviceAvailable set to true; a missing key or bad JSON gives
	 * false.
	 */
	public static boolean checkServiceAvailable(String jsonString){
		boolean available = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("serviceAvailable")){
				available = json.getBoolean("serviceAvailable");
			}
		} catch (Exception e) {
			return available;
		}
		return available;
	}
	
	/**
	 * The reply's clientID key is stored under client_id, while cookie keeps its name; absent keys
	 * are simply missing from the map, and the map itself is never null.
	 */
	public static Map<String, String> getClientID(String jsonString){
		Map<String, String> ids = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("cookie")){
				ids.put("cookie", json.getString("cookie"));
			}
			if(json.has("clientID")){
				ids.put("client_id", json.getString("clientID"));
			}
		} catch (Exception e) {
			return ids;
		}
		return ids;
	}
	
	/**
	 * A statusCode of 0 means success; any other code such as 3, a missing key or unparsable text
	 * gives false.
	 */
	public static boolean checkNumberStatus(String jsonString){
		boolean status = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("statusCode")){
				int code = json.getInt("statusCode");
				if(0==code){
					status = true;
				}else{
					status = false;
				}
			}
		} catch (Exception e) {
			return status;
		}
		return status;
	}
	
	/**
	 * Compares clientMsisdnState with "confirmed" ignoring case, so "CONFIRMED" passes while
	 * "pending" or an absent key fails.
	 */
	public static boolean checkConfirmationStatus(String jsonString){
		boolean status = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("clientMsisdnState")){
				String state = json.getString("clientMsisdnState");
				if("confirmed".equalsIgnoreCase(state)){
					status = true;
				}else{
					status = false;
				}
			}
		} catch (Exception e) {
			return status;
		}
		return status;
	}
	
	/**
	 * Null when the reply has no cookie key or is not valid JSON.
	 */
	public static String getCookie(String jsonString){
		String cookie = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("cookie")){
				cookie = json.getString("cookie");
			}
		} catch (Exception e) {
			return cookie;
		}
		return cookie;
	}
	
	/**
	 * Same rule as checkNumberStatus: only statusCode 0 counts as success.
	 */
	public static boolean checkCallStatus(String jsonString){
		boolean status = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("statusCode")){
				int code = json.getInt("statusCode");
				if(0==code){
					status = true;
				}else{
					status = false;
				}
			}
		} catch (Exception e) {
			return status;
		}
		return status;
	}
	
	/**
	 * The text field, or null if it is absent or parsing fails.
	 */
	public static String parseSmsText(String jsonString){
		String smsText = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("text")){
				smsText = json.getString("text");
			}
		} catch (Exception e) {
			return null;
		}
		return smsText;
	}
	
	/**
	 * The object is created before parsing, so a reply with neither key still yields an empty
	 * AgreementInfo; only an exception turns the result into null.
	 */
	public static AgreementInfo parseTerms(String jsonString){
		AgreementInfo agreement = null;
		try {
			agreement = new AgreementInfo();
			JSONObject json = new JSONObject(jsonString);
			if(json.has("fullTerms")){
				agreement.setFullInfo(json.getString("fullTerms"));
			}
			if(json.has("shortTerms")){
				agreement.setShortInfo(json.getString("shortTerms"));
			}
		} catch (Exception e) {
			return null;
		}
		return agreement;
	}
}
