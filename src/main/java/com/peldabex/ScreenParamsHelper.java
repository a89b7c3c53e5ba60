/*
 * Gives the screen width in density-independent pixels, truncated; for example, 1080 px at density
 * 3.0 is 360 dp.
 */
package com.peldabex;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenParamsHelper {

	public static int getScreenWidthInDp(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels / metrics.density);
	}
}
