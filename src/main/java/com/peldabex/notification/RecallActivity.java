/*
 * Starts a direct call to the number passed in the intent extra, then finishes without showing
 * anything.
 */
package com.peldabex.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A number of the SDK notification: calls it back and finishes.
 */
public class RecallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String number = getIntent().getStringExtra("number");
		if (number != null) {
			// The number is encoded so characters such as # survive inside the tel: URI.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		}
		finish();
	}
}
