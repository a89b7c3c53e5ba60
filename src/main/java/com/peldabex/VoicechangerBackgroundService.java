/*
 * A sticky service listens to the telephony call state and passes each change to
 * phoneStateChanged. That method compares the change with the last state saved in
 * QuickAnswerSettingsHelper to spot missed and finished calls. The static methods are the SDK's
 * switches: they store the quick-answer and notification flags through PrefsSettingsHelper and
 * create, cancel or clear the matching UI. showPopup is the path by which popups reach the screen
 * from any thread.
 */
package com.peldabex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.peldabex.notification.SdkNotificationHelper;
import com.peldabex.quickanswer.NotifyInfo;
import com.peldabex.quickanswer.NotifyInfoType;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;
import com.peldabex.quickanswer.QuickAnswerSettingsHelper;

import java.util.Date;

/**
 * While running it follows the call state: ringing closes the opened popup and remembers the
 * number, idle right after ringing (a missed call) shows a call popup, and the end of a call
 * refreshes the notification.
 */
public class VoicechangerBackgroundService extends Service {

	private TelephonyManager telephonyManager;

	private PhoneStateListener phoneStateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a field so that onDestroy can unregister the same instance with LISTEN_NONE.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				phoneStateChanged(VoicechangerBackgroundService.this, state, incomingNumber);
			}
		};
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The info notification is created each time the service is created, as long as
		// notifications are turned on.
		if (isNotificationTurnedOn(this)) {
			SdkNotificationHelper.createInfoNotification(getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, so call
		// tracking resumes.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; the service is used only by starting it.
		return null;
	}

	/**
	 * The saved last state lets the method see transitions across callbacks and restarts. Example:
	 * RINGING then IDLE, with quick answer on, shows a missed-call popup for the saved number.
	 * OFFHOOK then IDLE shows no popup but, with notifications on, updates the calls wait timer.
	 */
	private static void phoneStateChanged(Context context, int state, String incomingNumber) {
		String lastState = QuickAnswerSettingsHelper.loadLastPhoneState(context);
		String newState;
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			newState = TelephonyManager.EXTRA_STATE_RINGING;
			QuickAnswerPopupFactory.callIncoming();
			// Saved so the later idle branch can name the caller in the missed-call popup.
			QuickAnswerSettingsHelper.saveLastIncomingNumber(incomingNumber, context);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			newState = TelephonyManager.EXTRA_STATE_OFFHOOK;
			break;
		default:
			newState = TelephonyManager.EXTRA_STATE_IDLE;
			// ringing straight to idle: the call was missed
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState) && isQuickAnswerTurnedOn(context)) {
				NotifyInfo notifyInfo = new NotifyInfo();
				notifyInfo.type = NotifyInfoType.CALL_INCOMING;
				notifyInfo.phone = QuickAnswerSettingsHelper.loadLastIncomingNumber(context);
				notifyInfo.body = context.getString(R.string.peldabex_missed_call);
				notifyInfo.time = new Date().getTime();
				showPopup(context, notifyInfo);
			}
			// Any move into idle, from ringing or from offhook, refreshes the notification; a
			// repeated idle callback does not.
			if (!TelephonyManager.EXTRA_STATE_IDLE.equals(lastState) && isNotificationTurnedOn(context)) {
				SdkNotificationHelper.updateNotificationCallsWaitTimer(context);
			}
			break;
		}
		// Saved on every callback, repeats included, so the next comparison sees the latest state.
		QuickAnswerSettingsHelper.saveLastPhoneState(newState, context);
	}

	public static boolean isActivated(Context context) {
		return PrefsSettingsHelper.isActivated(context);
	}

	public static boolean isQuickAnswerTurnedOn(Context context) {
		return PrefsSettingsHelper.isQuickAnswerTurnedOn(context);
	}

	public static boolean isNotificationTurnedOn(Context context) {
		return PrefsSettingsHelper.isNotificationTurnedOn(context);
	}

	public static void turnQuickAnswerOn(Context context) {
		PrefsSettingsHelper.setQuickAnswerTurnedOn(true, context);
	}

	/**
	 * Turning quick answer off also removes every popup already created.
	 */
	public static void turnQuickAnswerOff(Context context) {
		PrefsSettingsHelper.setQuickAnswerTurnedOn(false, context);
		QuickAnswerPopupFactory.deleteAll();
	}

	public static void turnNotificationOn(Context context) {
		PrefsSettingsHelper.setNotificationTurnedOn(true, context);
		// Turning notifications on shows the notification at once instead of waiting for the next
		// service start.
		SdkNotificationHelper.createInfoNotification(context.getApplicationContext());
	}

	public static void turnNotificationOff(Context context) {
		PrefsSettingsHelper.setNotificationTurnedOn(false, context);
		SdkNotificationHelper.cancelNotification(context);
	}

	/**
	 * Popups are windows: they are always built on the main thread, with the application context.
	 */
	public static void showPopup(Context context, final NotifyInfo notifyInfo) {
		// The caller may be a short-lived activity or receiver, so the application context is kept
		// instead.
		final Context appContext = context.getApplicationContext();
		// Posting to the main looper lets background threads, such as BannerClickActivity's
		// download thread, show popups.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QuickAnswerPopupFactory.showPopup(appContext, notifyInfo);
			}
		});
	}
}
