/*
 * When quick answer is enabled, turns an incoming SMS broadcast into a popup, stores the message
 * in the SMS inbox, and plays the default notification sound and a vibration. sendSms sends a
 * reply and records it in the sent folder through the same storage helper.
 */
package com.peldabex.quickanswer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.peldabex.VoicechangerBackgroundService;

import java.util.Date;

public class SmsMonitor extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(VoicechangerBackgroundService.isQuickAnswerTurnedOn(context)){

			Bundle myBundle = intent.getExtras();
			SmsMessage[] messages = null;
			String strMessage = "";
			String sender = "";


			if (myBundle != null)
			{
				// A long message arrives as several PDUs. Their bodies are joined in order, and
				// the sender is taken from the last part.
				Object[] pdus = (Object[]) myBundle.get("pdus");

				messages = new SmsMessage[pdus.length];

				for (int n = 0; n < pdus.length; n++)
				{
					byte[] pdu = (byte[]) pdus[n];
					messages[n] = SmsMessage.createFromPdu(pdu);
				}

				// MESSAGE SENDER AND BODY
				for (SmsMessage message : messages) {
					sender = message.getOriginatingAddress();
					strMessage += message.getMessageBody();
				}

				NotifyInfo notifyInfo = new NotifyInfo();
				notifyInfo.body = strMessage;
				notifyInfo.phone = sender;
				notifyInfo.time = new Date().getTime();
				VoicechangerBackgroundService.showPopup(context,notifyInfo);
				// The broadcast is aborted only when the inbox insert succeeded, which stops
				// lower-priority receivers of the ordered broadcast.
				if(tryToSaveSms(context, sender,strMessage,true))
					abortBroadcast();
				
				playDefaultNotificationSoundAndVibrate(context);
			}
		}
	}
	
	/**
	 * isIncoming selects the inbox or the sent folder. Any exception, such as missing write access
	 * to the SMS provider, or an insert the provider refuses, yields false.
	 */
	private static boolean tryToSaveSms(Context context, String phoneNumber, String strMessage, boolean isIncoming){
		
		try {
			 ContentValues values = new ContentValues();
			 values.put("address", phoneNumber);
			 values.put("body", strMessage);
			 values.put("read", true);
			 return context.getContentResolver().insert(Uri.parse(isIncoming ? "content://sms/inbox" : "content://sms/sent"), values) != null;
		} catch(Exception e) { return false; }
	}
	
	private void playDefaultNotificationSoundAndVibrate(Context context){
		try {
	         Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	         Ringtone r = RingtoneManager.getRingtone(context, notification);
	         r.play();
	     } catch (Exception e) { 
	     	
	     }
		//vibrate
		try{
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off and on: start at once, buzz 200 ms, pause 200, buzz 500,
			// pause 200. The -1 means no repeat.
			long[] pattern = new long[]{0,200,200,500,200};
			vibrator.vibrate(pattern, -1);
		}
	     catch (Exception e) { 
	     	
	     }
     }
	
	/**
	 * No sent or delivery intents are passed, so the outcome is never reported. The sent-folder
	 * copy is written right after handing the text to SmsManager.
	 */
	public static void sendSms(Context context,String sPhone,String smsText){
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(sPhone, null, smsText, null, null);
		
		tryToSaveSms(context, sPhone, smsText,false);
	}
	
}
