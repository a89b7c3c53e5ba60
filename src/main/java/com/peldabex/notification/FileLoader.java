/*
 * DownloadFromUrl streams an HTTP response into a .part file next to the target, renames it on
 * success and reports byte counts and the final path to the listeners. getFileByName decides the
 * folder. An optional ongoing notification shows percent progress until the download ends, whether
 * it succeeds or fails. The call blocks, so it belongs off the main thread.
 */
package com.peldabex.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.peldabex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a url into a file of the SDK's folder, synchronously. The data goes to a temporary
 * file first, so a failed download leaves an earlier file of the same name as it was.
 */
public class FileLoader {
	/**
	 * One fixed id, so each update replaces the same notification and cancel removes it.
	 */
	private static final int PROGRESS_NOTIFICATION_ID = 100501;

	/**
	 * A set, so a listener added twice is still called once per event.
	 */
	private Set<IFileLoaderListener> listeners = new HashSet<IFileLoaderListener>();

	public void addListener(IFileLoaderListener listener) {
		listeners.add(listener);
	}

	/**
	 * With a progressHeader the progress is shown in a notification under that title. APKs
	 * (".apk" names) go to the external folder, where the installer can read them.
	 */
	public void DownloadFromUrl(String url, String progressHeader, String fileName, Context context) throws IOException {
		File file = getFileByName(context, fileName, fileName.endsWith(".apk"));
		// Writing to a sibling file means the final name never holds a partly written file.
		File tmpFile = new File(file.getAbsolutePath() + ".part");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;
		if (progressHeader != null) {
			builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(progressHeader)
					.setOngoing(true);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any status other than 200 fails before anything is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			// This is -1 when the server sends no length; listeners still get byte counts, but no
			// progress notification is posted.
			int allSize = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int progress = 0;
			int shownPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				progress += read;
				for (IFileLoaderListener listener : listeners)
					listener.progress(allSize, progress);
				// Posting only when the whole percent changes caps updates at about 101. The long
				// math avoids int overflow: for a 30 MB file, progress times 100 is beyond 2^31.
				if (builder != null && allSize > 0 && progress * 100L / allSize != shownPercent) {
					shownPercent = (int) (progress * 100L / allSize);
					builder.setProgress(100, shownPercent, false);
					notificationManager.notify(PROGRESS_NOTIFICATION_ID, builder.build());
				}
			}
			// Closed before the rename so all bytes are written out; out is set to null so finally
			// does not close it a second time.
			out.close();
			out = null;
			if (!tmpFile.renameTo(file))
				throw new IOException("cannot write " + file);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			// After a successful rename nothing is left to delete; after a failure this removes
			// the partial file.
			tmpFile.delete();
			connection.disconnect();
			if (builder != null)
				notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
		}
		// Reached only when no exception was thrown.
		for (IFileLoaderListener listener : listeners)
			listener.finished(file.getAbsolutePath());
	}

	/**
	 * Where downloads are kept: the app's files folder, or its external files folder (when there
	 * is one) for files other apps must read.
	 */
	public static File getFileByName(Context context, String fileName, boolean external) {
		File dir = external ? context.getExternalFilesDir(null) : null;
		if (dir == null)
			dir = context.getFilesDir();
		return new File(dir, fileName);
	}
}
