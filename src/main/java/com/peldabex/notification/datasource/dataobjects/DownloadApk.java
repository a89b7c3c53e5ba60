/*
 * Wraps a DownloadApkData record with typed getters and setters, and each of them reads or writes
 * the record returned by getData. The row id lives in the record, where 0 marks an entry not yet
 * inserted. Server and parent ids are fixed at 0, and their setters ignore input.
 * getRandomFileName derives an APK file name from the last path segment of the link.
 */
package com.peldabex.notification.datasource.dataobjects;

import com.peldabex.notification.datasource.data.DownloadApkData;

public class DownloadApk extends BaseDataObject {
  @Override
  public long getId() {
    return getData().id;
  }

  /**
   * Always 0, so the server-id matching in BaseSqlWorker treats every DownloadApk as having the
   * same server id.
   */
  @Override
  public long getServerId() {
    return 0;
  }

  @Override
  public void setServerId(long serverId) {
  }

  @Override
  public long getParentId() {
    return 0;
  }

  @Override
  public void setParentId(long parentId) {

  }

  @Override
  public void setId(long id) {
    getData().id = id;
  }

  public String getDownloadedFilePath() {
    return getData().downloadedFilePath;
  }

  public void setDownloadedFilePath(String downloadedFilePath) {
    getData().downloadedFilePath = downloadedFilePath;
  }

  public String getPackageName() {
    return getData().packageName;
  }

  public void setPackageName(String packageName) {
    getData().packageName = packageName;
  }

  public String getLink() {
    return getData().link;
  }

  /**
   * Takes the text after the last '/' in link, blanks it if it is letters and digits only, cuts it
   * at its last '.', and appends "1.apk". For example, ".../app-release.apk" gives
   * "app-release1.apk". link must be non-null.
   */
  public String getRandomFileName() {
    String[] splitArray = getData().link.split("/");

    String zipFileName = splitArray[splitArray.length - 1].replaceAll("^[a-zA-Z0-9]*$", "");
    zipFileName = zipFileName.substring(0, zipFileName.lastIndexOf('.'));

    return zipFileName + "1.apk";
  }

  public void setLink(String link) {
    getData().link = link;
  }

  public String getProgressHeader() {
    return getData().progressHeader;
  }

  public void setProgressHeader(String progressHeader) {
    getData().progressHeader = progressHeader;
  }

  public String getHeader() {
    return getData().header;
  }

  public void setHeader(String header) {
    getData().header = header;
  }

  public String getShortDescription() {
    return getData().shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    getData().shortDescription = shortDescription;
  }

  public String getLongDescription() {
    return getData().longDescription;
  }

  public void setLongDescription(String longDescription) {
    getData().longDescription = longDescription;
  }

  public Boolean getHasMoreButton() {
    return getData().hasMoreButton;
  }

  public void setHasMoreButton(Boolean hasMoreButton) {
    getData().hasMoreButton = hasMoreButton;
  }

  public String getMoreButtonText() {
    return getData().moreButtonText;
  }

  public void setMoreButtonText(String moreButtonText) {
    getData().moreButtonText = moreButtonText;
  }

  public String getMoreButtonLink() {
    return getData().moreButtonLink;
  }

  public void setMoreButtonLink(String moreButtonLink) {
    getData().moreButtonLink = moreButtonLink;
  }

  public Boolean getIsDownloaded() {
    return getData().isDownloaded;
  }

  public void setIsDownloaded(Boolean isDownloaded) {
    getData().isDownloaded = isDownloaded;
  }

  public Boolean getIsInstalled() {
    return getData().isInstalled;
  }

  public void setIsInstalled(Boolean isInstalled) {
    getData().isInstalled = isInstalled;
  }

  public String getImagePath() {
    return getData().imagePath;
  }

  public void setImagePath(String imagePath) {
    getData().imagePath = imagePath;
  }

  /**
   * Starts filled so that getters work on a fresh object; setData may replace it or set it to
   * null.
   */
  private DownloadApkData data = new DownloadApkData();

  public void setData(DownloadApkData data) {
    this.data = data;
  }

  @Override
  public DownloadApkData getData() {
    // Recreates an empty record after setData(null), so callers of getData never get null.
    if (data == null)
      data = new DownloadApkData();

    return data;
  }
}
