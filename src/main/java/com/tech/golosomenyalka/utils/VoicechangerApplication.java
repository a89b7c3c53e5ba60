/*
 * Keeps a static reference to the application object, set in its constructor, so code without a
 * Context can reach it. Also closes the app by routing through LogoActivity.
 */
package com.tech.golosomenyalka.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tech.golosomenyalka.activity.LogoActivity;

public class VoicechangerApplication extends Application {

	private static VoicechangerApplication instance;

	public VoicechangerApplication() {
		// Android creates the application before any other app component, so getInstance and
		// getContext return null only before that point.
		instance = this;
	}

	public static VoicechangerApplication getInstance() {
		return instance;
	}

	public static final String PACKAGE = VoicechangerApplication.class.getName();

	public static Context getContext() {
        return instance;
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Finishes the activity from Helper.getActivity() and starts LogoActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP and INTENT_EXTRA_EXIT set to true; Helper.getActivity() must return
	 * a live activity here.
	 */
	public static void exitApplication() {
		Activity activity = Helper.getActivity();
		Intent intent = new Intent(activity, LogoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(LogoActivity.INTENT_EXTRA_EXIT, true);
		activity.finish();
		activity.startActivity(intent);
	}

}
