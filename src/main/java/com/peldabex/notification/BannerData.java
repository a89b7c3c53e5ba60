/*
 * Holds one banner parsed from JSON, with its image urls in the nested ImagesData. parseFromJson
 * fills the per-country fields and keeps the download object as raw JSON text. getCurDpiImageUrl
 * then picks the image for the current screen.
 */
package com.peldabex.notification;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * One country's version of a banner. bannerId and priority come from the enclosing entry of the
 * banner file; a missing key stays null.
 */
public class BannerData {
	public String bannerId;
	public int priority;
	public String country;
	public String text;
	public String link;
	public String packageName;
	/** a DownloadApk offer as JSON text */
	public String downloadData;
	public ImagesData imagesData = new ImagesData();

	public void parseFromJson(JSONObject json) {
		// A null fallback is passed so that absent keys stay null, which the null checks elsewhere
		// rely on.
		country = json.optString("country", null);
		text = json.optString("text", null);
		link = json.optString("link", null);
		packageName = json.optString("packageName", null);
		JSONObject download = json.optJSONObject("download");
		if (download != null)
			downloadData = download.toString();
		JSONObject images = json.optJSONObject("images");
		if (images != null)
			imagesData.parseFromJson(images);
	}

	/**
	 * Image urls by density bucket: "mdpi", "hdpi", "xhdpi", "xxhdpi".
	 */
	public static class ImagesData {
		private static final String[] DPI_NAMES = { "mdpi", "hdpi", "xhdpi", "xxhdpi" };
		/**
		 * Parallel to DPI_NAMES: the same index gives a bucket's name and its density value.
		 */
		private static final int[] DPI_VALUES = { DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH,
				DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH };
		private String[] urls = new String[DPI_NAMES.length];

		public void parseFromJson(JSONObject json) {
			for (int i = 0; i < DPI_NAMES.length; i++)
				urls[i] = json.optString(DPI_NAMES[i], null);
		}

		/**
		 * The url of the smallest bucket not below the screen density, else the largest one
		 * given; null when the banner has no images.
		 */
		public String getCurDpiImageUrl(Context context) {
			int density = context.getResources().getDisplayMetrics().densityDpi;
			String url = null;
			for (int i = 0; i < DPI_NAMES.length; i++) {
				if (urls[i] != null) {
					url = urls[i];
					if (DPI_VALUES[i] >= density)
						break;
				}
			}
			return url;
		}
	}
}
