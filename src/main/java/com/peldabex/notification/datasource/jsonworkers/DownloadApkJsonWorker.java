/*
 * Turns one download-offer JSON object into a new DownloadApk, key by key. Absent text keys become
 * null and an absent hasMoreButton becomes false. No download state is read, so the downloaded and
 * installed flags and the file path keep DownloadApk's defaults.
 */
package com.peldabex.notification.datasource.jsonworkers;

import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import org.json.JSONObject;

/**
 * A download offer from the banner file; keys are named as DownloadApkData's fields.
 */
public class DownloadApkJsonWorker {

  public DownloadApk loadFromJson(JSONObject json) {
    DownloadApk downloadApk = new DownloadApk();
    downloadApk.setPackageName(json.optString("packageName", null));
    downloadApk.setLink(json.optString("link", null));
    downloadApk.setProgressHeader(json.optString("progressHeader", null));
    downloadApk.setHeader(json.optString("header", null));
    downloadApk.setShortDescription(json.optString("shortDescription", null));
    downloadApk.setLongDescription(json.optString("longDescription", null));
    downloadApk.setHasMoreButton(json.optBoolean("hasMoreButton", false));
    downloadApk.setMoreButtonText(json.optString("moreButtonText", null));
    downloadApk.setMoreButtonLink(json.optString("moreButtonLink", null));
    // BannerClickActivity may replace this with an imagePath passed in the click intent.
    downloadApk.setImagePath(json.optString("imagePath", null));
    return downloadApk;
  }
}
