/*
 * Checks the server for a newer app version, downloads its APK to external storage on a background
 * thread, and hands it to the system installer after confirming that it has the installed app's
 * package name and signatures. The order of calls matters: checkForUpdate stores updateStatus,
 * which downloadUpdate and blockApplication later read. The "blocked" and "new_version"
 * preferences mark the app as blocked until unblockApplication removes them together with the
 * stored APK. One shared instance keeps the latest Context passed to getInstance.
 */
package com.tech.golosomenyalka.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.UpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateHelper {
	private static UpdateHelper updateHelper;
	private SharedPreferences.Editor editor;
	private Context context;

	/**
	 * True while a download thread runs, so a second downloadUpdate only shows a toast.
	 */
	private boolean update = false;
	private UpdateStatus updateStatus;

	private UpdateHelper(Context context) {
		this.context = context;
		// One editor lasts as long as the instance and is reused by blockApplication and
		// unblockApplication.
		editor = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE).edit();
	}

	public static UpdateHelper getInstance(Context context) {
		if( updateHelper == null ) {
			synchronized (UpdateHelper.class) {
				if( updateHelper == null ) {
					updateHelper = new UpdateHelper(context);
				}
			}
		} else {
			// Later calls replace the stored context, so toasts and installs use the most recently
			// supplied one.
			updateHelper.context = context;
		}
		return updateHelper;
	}

	public void installUpdate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This path must match the one downloadUpdate writes to.
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/voicechanger/voicechanger.apk")),
				"application/vnd.android.package-archive");
        context.startActivity(intent);
	}

	public boolean checkForUpdate() {
		boolean res = false;
		String version = AppManager.getApplicationVersion(context);
		if(AppManager.checkInternetConnection(context)) {
			// Stored here for downloadUpdate and blockApplication to use later.
			updateStatus = RemoteService.getInstance().getUpdateStatus();
			float newVersion = 0;
			try {
				// A missing or unparsable version leaves 0. Versions compare as floats, so "1.10"
				// parses to 1.1 and counts as older than "1.9".
				newVersion = Float.valueOf(updateStatus.getVersion());
			} catch (Exception e) {
			}
			// The installed version must also parse as a float, or Float.valueOf throws.
			if(newVersion > Float.valueOf(version))
				res = true;
            else
                unblockApplication();
		} else {
            unblockApplication();
        }
		return res;
	}

	/**
	 * Created with the default constructor, so it runs on the thread that built the instance.
	 * Message 0 shows the download-started toast and any other value shows the error toast, which
	 * keeps toasts off the worker thread.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			if(msg.what == 0) {
				Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
			}
        }
    };

	public void downloadUpdate() {
		if(update) {
			Toast.makeText(context, R.string.already_downloading, Toast.LENGTH_LONG).show();
			return;
		}
		if(!AppManager.checkInternetConnection(context)) {
			Toast.makeText(context, R.string.download_error, Toast.LENGTH_LONG).show();
			return;
		}
		update = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				String downloadUrl = updateStatus.getLink();
				try {
					URL url = new URL(downloadUrl);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.connect();
					//Set path to directory where apk file will be stored
					String path = Environment.getExternalStorageDirectory() + "/voicechanger/";
					//Create directory if it doesn't exist
					File dir = new File(path);
					// If the directory cannot be created, opening the output stream throws and the
					// catch below reports the error.
					dir.mkdirs();
					File apkFile = new File(dir, "voicechanger.apk");
					// Removes any earlier download so the new file starts empty.
					if (apkFile.exists())
						apkFile.delete();
					try (FileOutputStream fos = new FileOutputStream(apkFile);
							InputStream inputStream = c.getInputStream()) {
						byte[] buffer = new byte[1024];
						int bufferLength;
						// read returns -1 at end of stream; the loop also stops on a zero-length
						// read.
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							fos.write(buffer, 0, bufferLength);
						}
					} finally {
						c.disconnect();
					}
					// A file that fails the signature check is treated as a failed download: the
					// catch deletes it and shows the error toast.
					if (!isSignedLikeInstalledApp(apkFile))
						throw new IOException("Unexpected package signature");
					// update is cleared before installing, so another download can be requested.
					update = false;
					installUpdate();
				} catch (Exception e) {
					update = false;
					handler.sendEmptyMessage(1);
					// Uses the same path as the success branch and removes a partial or rejected
					// file.
					File apkFile = new File(Environment.getExternalStorageDirectory() + "/voicechanger/voicechanger.apk");
					if (apkFile.exists())
						try { apkFile.delete(); } catch (Exception ex) {	}
				}
			}
		}).start();
	}

	private boolean isSignedLikeInstalledApp(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed, or that carries no signatures, is rejected.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature arrays, compared in order, must match
			// the installed app.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void blockApplication() {
		if(editor != null) {
			editor.putBoolean("blocked", true);
			// updateStatus must already be set by checkForUpdate, or getVersion is called on null.
			editor.putString("new_version", updateStatus.getVersion());
			editor.commit();
		}
	}

	public void unblockApplication() {
		String path = Environment.getExternalStorageDirectory() + "/voicechanger/";
		File dir = new File(path);
		File apkFile = new File(dir, "voicechanger.apk");
		Float version = Float.valueOf(AppManager.getApplicationVersion(context));
		SharedPreferences mySharedPref = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		Float newVersion = Float.valueOf(mySharedPref.getString("new_version", "-1"));
		// The "-1" default means no new_version was stored, so the block flags and the APK are
		// cleared only after blockApplication has run.
		if(newVersion != -1) {
			editor.remove("blocked");
			editor.remove("new_version");
			editor.commit();
			if (apkFile.exists())
				apkFile.delete();
		}
	}

	/**
	 * The dialog cannot be cancelled with Back. OK dismisses it and starts downloadUpdate; No
	 * dismisses it and exits through VoicechangerApplication.exitApplication. The views use the
	 * context passed in here, not the stored one.
	 */
	public void createUpdateDialog(Context context) {
		final Dialog mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);

		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialog.setCancelable(false);

		TextView text = (TextView)view.findViewById(R.id.alert_text);
		text.setText(R.string.update_found);

		Button okButton = (Button)view.findViewById(R.id.alert_button);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				downloadUpdate();
			}
		});

		Button cancelButton = (Button)view.findViewById(R.id.alert_button_cancel);
		cancelButton.setText(R.string.no);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				VoicechangerApplication.exitApplication();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();
	}
}
