// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging):
// registration gives a new id at once, kept in memory for tests to see.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	/** The last id given and the senders it was asked for. */
	public static String lastRegistrationId;
	public static String[] lastSenderIds;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		lastSenderIds = senderIds;
		lastRegistrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		return lastRegistrationId;
	}
}
