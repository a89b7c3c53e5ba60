/*
 * Makes circular copies of bitmaps and leaves the input bitmap unchanged.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class VoicechangerLibMaskedImage {

	/**
	 * Scales the bitmap to w x h and keeps only the circle inscribed in it; the corners become
	 * transparent.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, Context context, int w, int h) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle sets the alpha mask, and SRC_IN then draws the image only inside it. For
		// example, a 100 x 60 target gets a circle of radius 30 at the centre, so the side bands
		// stay transparent as well.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, 0, 0, paint);
		return output;
	}
}
