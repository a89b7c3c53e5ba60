/*
 * Utility lookups on the running package: its version name, and whether any network is connected
 * at this moment.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppManager {

	/**
	 * The installed versionName from the manifest, e.g. "3.12"; UpdateHelper reads it as a number.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package yields null, so callers must cope with a
			// missing version.
			return null;
		}
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A null network info, as returned when there is no active network, counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
