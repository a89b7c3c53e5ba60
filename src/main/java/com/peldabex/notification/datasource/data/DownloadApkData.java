/*
 * Holds one download entry as public fields whose names equal the table's columns, read and
 * written by reflection; the flags default to false and the file path to empty text.
 */
package com.peldabex.notification.datasource.data;

public class DownloadApkData extends BaseData{
  public long id;
  public String packageName;
  public String link;
  public String progressHeader;
  public String header;
  public String shortDescription;
  public String longDescription;
  public Boolean hasMoreButton = false;
  public String moreButtonText;
  public String moreButtonLink;
  public Boolean isDownloaded = false;
  public Boolean isInstalled = false;
  public String downloadedFilePath = "";
  public String imagePath;
}
