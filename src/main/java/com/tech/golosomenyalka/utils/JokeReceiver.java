/*
 * Turns a broadcast from the quick answer popup into a launch of the presets screen, copying the
 * phone number and both click flags across.
 */
package com.tech.golosomenyalka.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldabex.quickanswer.QuickAnswerPopup;
import com.tech.golosomenyalka.activity.Presets;

/**
 * Receives QuickAnswerPopup.JOKE_BROADCAST and opens Presets with the number and the source flag,
 * under Presets' own extra names, so the call goes out on that source's channel.
 */
public class JokeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent presets = new Intent(context, Presets.class);
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP removes
		// any screens above an existing Presets instead of stacking another one on top.
		presets.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		presets.putExtra(Presets.INTENT_EXTRA_PHONE, intent.getStringExtra(QuickAnswerPopup.INTENT_EXTRA_PHONE));
		// Missing flags default to false, so an intent that lacks them reads as coming from
		// neither source.
		presets.putExtra(Presets.INTENT_EXTRA_QUICK_ANSWER_CLICK,
				intent.getBooleanExtra(QuickAnswerPopup.INTENT_EXTRA_QUICK_ANSWER_CLICK, false));
		presets.putExtra(Presets.INTENT_EXTRA_BANNER_CLICK,
				intent.getBooleanExtra(QuickAnswerPopup.INTENT_EXTRA_BANNER_CLICK, false));
		context.startActivity(presets);
	}
}
