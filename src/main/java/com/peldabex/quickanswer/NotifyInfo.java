/*
 * A plain record that its creators fill field by field; type defaults to SMS_INCOMING, and
 * downloadApk is set for APP_INSTALLED offers.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.Date;

/**
 * One entry of a popup's thread.
 */
public class NotifyInfo {
	public NotifyInfoType type = NotifyInfoType.SMS_INCOMING;
	public String phone;
	public String body;
	/**
	 * Epoch milliseconds, as returned by Date.getTime().
	 */
	public long time;
	public DownloadApk downloadApk;

	/**
	 * Time of day for today's entries, date and time for older ones.
	 */
	public String getFormattedDate(Context context) {
		Date date = new Date(time);
		String timeText = DateFormat.getTimeFormat(context).format(date);
		// Example: an entry from yesterday gives the locale's date followed by the time.
		if (DateUtils.isToday(time))
			return timeText;
		return DateFormat.getDateFormat(context).format(date) + " " + timeText;
	}
}
