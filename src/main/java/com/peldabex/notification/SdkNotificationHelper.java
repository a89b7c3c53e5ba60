/*
 * Builds an ongoing, non-clearable notification that shows recent call-log numbers next to up to
 * two promotional banners. The flow starts with createInfoNotification, which sets up the image
 * loader and downloads a banner JSON file in an AsyncTask. Its onPostExecute calls initBannerData,
 * which picks the banners and starts loadImages. The image callbacks store bitmaps in bitmap1 and
 * bitmap2 and call showNotification, which builds the RemoteViews and posts id 0. The static
 * loading flag, bannersToLoad and the bitmaps are shared state, touched on the main thread by the
 * task result, the loader callbacks and the delayed update.
 */
package com.peldabex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.peldabex.InstallApkHelper;
import com.peldabex.PrefsSettingsHelper;
import com.peldabex.R;
import com.peldabex.ScreenParamsHelper;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.jsonworkers.DownloadApkJsonWorker;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.ContactInfo;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;
import com.peldabex.quickanswer.VoicechangerLibMaskedImage;
import com.tech.golosomenyalka.utils.CountrySimData;
import com.tech.golosomenyalka.utils.CountrySimDataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkNotificationHelper {

	/**
	 * Guards against starting a second load while one is running. It is set in
	 * createInfoNotification and cleared by showNotification, or by initBannerData when reading
	 * the JSON fails.
	 */
	private static boolean loading = false;
	/**
	 * Holds at most two banners picked by initBannerData. Slot 0 and slot 1 pair with bitmap1 and
	 * bitmap2.
	 */
	private static List<BannerData> bannersToLoad = new ArrayList<BannerData>();
	/**
	 * Holds the last built notification; cancelNotification sets it to null.
	 */
	private static Notification notification = null;
	
	public static void createInfoNotification(Context context){
		// Both the load and showNotification require API level 11 or higher. A call made while a
		// load is in progress is ignored.
		if (Build.VERSION.SDK_INT >= 11 && !loading){
			loading = true;
			
			initImageLoader(context);
			loadJsonFile(context);
			
		}
	}
	
	/**
	 * Cancels id 0, the same id showNotification posts under. It does not reset loading or the
	 * banner state.
	 */
	public static void cancelNotification(Context context){
		notification = null;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}
	
	static Bitmap bitmap1;
	static Bitmap bitmap2;
	// banner images of this run not yet loaded or failed
	private static int imagesPending;
	
	/**
	 * Rounds the bitmap to the popup image size, then stores it in the slot given by num. With one
	 * banner it shows at once; with two it waits until both callbacks have decremented
	 * imagesPending to 0.
	 */
	private static void imageLoaded(int num, Bitmap bitmap, Context context){
		bitmap = VoicechangerLibMaskedImage.getRoundedBitmap(bitmap, context, QuickAnswerPopupFactory.getImageSize(context), QuickAnswerPopupFactory.getImageSize(context));
		switch (num) {
		case 0:
			bitmap1 = bitmap;
			break;
		case 1:
			bitmap2 = bitmap;
			break;
		}
		imagesPending--;
		if (bannersToLoad.size() == 1){
			showNotification(context);
		}
		if (bannersToLoad.size() == 2 &&
				imagesPending == 0){
			showNotification(context);
		}
	}
	
	/**
	 * Clears the slot and shows the notification at once, even if another image is still pending.
	 * If the other image loads later, imagesPending reaches 0 and the notification is shown again.
	 */
	private static void failedToLoad(int num, Context context){
		switch (num) {
		case 0:
			bitmap1 = null;
			break;
		case 1:
			bitmap2 = null;
			break;
		}
		imagesPending--;
		showNotification(context);
	}
	
	/**
	 * Rebuilds the notification three seconds later, so the call list is reread after the call log
	 * has changed.
	 */
	public static void updateNotificationCallsWaitTimer(final Context context){
		// runs on the main thread, where the banner list is built
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showNotification(context);
			}
		}, 3000);
		
	}
	
	public static void updateNotification(Context context){
		showNotification(context);
	}
	
	
	private static void showNotification(Context context){
		// Clearing loading here lets the next createInfoNotification start a fresh load.
		loading = false;
		if (Build.VERSION.SDK_INT >= 11){
			
							
			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(),
					R.layout.sdk_voicechanger_notification);
	    
			
			Intent mIntent = new Intent();
	        // The broadcast intent is empty, so tapping the notification body itself opens
	        // nothing.
	        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 100500,  mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			  	.setSmallIcon(R.drawable.notification_icon)
			    .setAutoCancel(true)			 
			    .setContentIntent(mPendingIntent)
			    .setContent(remoteViews);	
			
			int numMessages = 0;

			// Called before the banner loop, so the call limit counts every picked banner,
			// including one that is skipped later for lack of a bitmap.
			List<String> numbers = getLastCalls(context);
			
			// Clears the container so repeated updates do not stack rows.
			remoteViews.removeAllViews(R.id.notifications);
			
			int i = 0;
			for(String number:numbers
					) {
				ContactInfo info = QuickAnswerPopupFactory.getContact(context, number);
				
				RemoteViews child = new RemoteViews(
						context.getPackageName(),
						R.layout.notification_element);
				
				child.setImageViewBitmap(R.id.image, info.getPhoto());
				child.setTextViewText(R.id.name, info.getName());
				
				remoteViews.addView(R.id.notifications, child);
				Intent callIntent = new Intent(context, RecallActivity.class);
				callIntent.putExtra("number", number);
				// Each number gets its own request code (i), so FLAG_UPDATE_CURRENT does not
				// overwrite another row's number extra.
				PendingIntent callPendingIntent = PendingIntent.getActivity(context, i++, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				child.setOnClickPendingIntent(R.id.notification_element, callPendingIntent);
				numMessages++;
			}
			Bitmap bitmap;
			for (int j=0; j<bannersToLoad.size(); j++){
					
					// The default case is never reached, because initBannerData stops at two
					// banners.
					switch (j) {
					case 0:
						bitmap = bitmap1;
						break;
					case 1:
						bitmap = bitmap2;
						break;
					default:
						bitmap = bitmap1;
						break;
					}
															
					
					BannerData banner = bannersToLoad.get(j);
						
					String link = banner.link;
						
					String packageName = banner.packageName;
					// A banner whose image failed is dropped, except the "voicechanger" banner,
					// which falls back to a bundled drawable.
					if (bitmap != null  || "voicechanger".equals(banner.bannerId)){
						// a downloaded but not installed apk is handled by the broadcast receiver, everything else opens the activity
						boolean useActivity = true;
						// Parses the banner's download record. If the store lists it as downloaded
						// but not installed, the tap goes to BannerClickMonitor as a broadcast. If
						// the package is already installed, it goes back to the activity. Any
						// exception keeps whatever choice was reached so far.
						if (banner.downloadData != null){
							
							try {
								SqlHelper.initialize(context);
								DownloadApk download = (new DownloadApkJsonWorker()).loadFromJson(new JSONObject(banner.downloadData));
								List<DownloadApk> dList = new DownloadApkSqlWorker().loadDownloadedNotInstalledListByLink(download.getLink());
								if (dList.size() > 0){
									useActivity = false;
								}
								boolean installed = InstallApkHelper.isAppInstalled(download.getPackageName(), context);
								if (installed){
									useActivity = true;
								}
							} catch (Exception e) {
							}
						}
						
						Intent intent;
						if (useActivity){
							intent = new Intent(context, BannerClickActivity.class);			
						} else{						
							intent = new Intent(context, BannerClickMonitor.class);			
						}
						// Download banners carry the JSON and image URL. The others carry the link
						// and package name, using the strings "voicechanger" and "null" when those
						// are absent.
						if (banner.downloadData != null){
							intent.putExtra("downloadData", banner.downloadData);
							intent.putExtra("imagePath", banner.imagesData.getCurDpiImageUrl(context));
						} else{
							if (link == null){
								link = "voicechanger";
							}
							
							intent.putExtra("link", link);
							
							if (packageName == null){
								packageName = "null";
							}
							
							intent.putExtra("packageName", packageName);
						}
						intent.putExtra("bannerId",	banner.bannerId);
						
						
					    
					    RemoteViews bannerView = new RemoteViews(
								context.getPackageName(),
								R.layout.notification_element);
					    
					    PendingIntent pendingIntent;
					    if (useActivity){
					    	// The request code j (0 or 1) keeps the two banners' PendingIntents
					    	// apart. Activity versus broadcast must match the target class chosen
					    	// above.
					    	pendingIntent = PendingIntent.getActivity(context, j, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					    } else{
						    pendingIntent = PendingIntent.getBroadcast(context, j, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					    }
					    
						
						if (bitmap != null){	
							bannerView.setImageViewBitmap(R.id.image, bitmap);	
						} else{
							bannerView.setImageViewResource(R.id.image, R.drawable.voicechanger_banner);
						}
						
						bannerView.setTextViewText(R.id.name, bannersToLoad.get(j).text);
						
						bannerView.setOnClickPendingIntent(R.id.notification_element, pendingIntent);
						
						numMessages++;
						
						remoteViews.addView(R.id.notifications, bannerView);
					}
			}
			
			// Max priority, ongoing and FLAG_NO_CLEAR keep the notification pinned. contentView is
			// set again after build so the custom layout is the one used.
			builder.setPriority(Notification.PRIORITY_MAX);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			builder.setOngoing(true);
			notification = builder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.contentView = remoteViews;
			
			// With no call rows and no shown banner, the notification is built and stored but
			// never posted.
			if (numMessages>0){
				notificationManager.notify(0, notification);
			}
		}
	}
	
	
	/**
	 * Maps each banner id to its banners keyed by country code. Rebuilt on every initBannerData
	 * call.
	 */
	private static Map<String, Map<String, BannerData>> banners = new HashMap<String, Map<String, BannerData>>(); 
	
	/**
	 * Reads the downloaded banner file if it exists, otherwise the bundled asset. It parses the
	 * JSON, chooses one banner per id for the SIM country, ranks them by priority, keeps two and
	 * starts image loading.
	 */
	private static void initBannerData(Context context){

			StringBuilder jsonText   = new StringBuilder();
				    
			BufferedReader in = null;
			try {
				
		        File downloadedBanners = FileLoader.getFileByName(context, "peldabex_sdk_banners_2.json", false);
		        if (downloadedBanners.exists()) {
		            in = 	new BufferedReader(new InputStreamReader(new FileInputStream(downloadedBanners.getAbsolutePath()), "UTF-8"));					
				}
		        
		        if (in!=null){
		        	// readLine drops line breaks; the concatenated text is still valid JSON.
		        	String text = in.readLine();
		            while( text != null ){
		            	jsonText.append(text);
		            	
		            	text = in.readLine();
		            }	
		            
		        } else{
		        	// no downloaded file, fall back to the bundled asset
		        	in = new BufferedReader(
							new InputStreamReader(context.getAssets().open("sdk_banners.json"), "UTF-8"));				
					
					
		        	String text = in.readLine();
		            while( text != null ){
		            	jsonText.append(text);
		            	
		            	text = in.readLine();
		            }	
		        }			
				
			} catch (IOException e) {
				// On a read error, the text may be partial or empty. Parsing then fails, no
				// banners are picked, and loadImages shows the call rows only.
				loading = false;
			}
			finally 
			{
				try
				{
					if (in!=null)
						in.close();
				} 
				catch (IOException e) {}				
			}         
		
			banners = new HashMap<String, Map<String, BannerData>>();
			
		    JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonText.toString());
			    Iterator<String> iter = jsonObj.keys();
			    while (iter.hasNext()) {
			        String key = iter.next();
			        // A malformed entry for one id is skipped without dropping the others.
			        try {
			        	Map<String, BannerData> countryBanners = new HashMap<String, BannerData>();
			        	JSONObject jsonObjBanners = jsonObj.getJSONObject(key);
			        	int priority = 0;
			        	try{
			        		// A missing or non-integer "priority" leaves the default 0.
			        		priority = jsonObjBanners.getInt("priority");
			        	} catch (Exception ex){
			        		
			        	}
			        	JSONArray jsonArray = jsonObjBanners.getJSONArray("data");
			        	
			        	for (int i = 0; i < jsonArray.length(); i++) {
    		                JSONObject bannerJsonObj = jsonArray.getJSONObject(i);
    		            	BannerData banner = new BannerData();
    		            	banner.parseFromJson(bannerJsonObj);
    		            	banner.bannerId = key;
    		            	banner.priority = priority;
    		            	// Entries are keyed by country, so a later entry for the same country
    		            	// replaces an earlier one.
    		            	countryBanners.put(banner.country, banner);
			        	}
			        	
			        	banners.put(key, countryBanners);
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
			    }

			} catch (JSONException e1) {
				e1.printStackTrace();
			}     
		    
		    
		    CountrySimData simData = CountrySimDataHelper.getCountrySimData(context);
		    
		    bannersToLoad = new ArrayList<BannerData>();
		    
		    // banners grouped by priority, lowest priority value first
		    TreeMap<Integer, List<BannerData>> bannersByPriority = new TreeMap<Integer, List<BannerData>>();
		    
			for(String bannerId:banners.keySet()) {
				
				Map<String, BannerData> countryBanners = banners.get(bannerId);
				// Uses the SIM country's entry, else the "DEFAULT" entry. An id with neither is
				// not shown.
				BannerData data = countryBanners.get(simData.countryID);
				if (data == null){
					data = countryBanners.get("DEFAULT");
				}
				if (data != null){
					Integer key = data.priority;
					List<BannerData> list;
					if (bannersByPriority.containsKey(key)){
						list = bannersByPriority.get(key);
					} else{
						list = new ArrayList<BannerData>();
						bannersByPriority.put(key, list);
					}
					list.add(data);
				}
			}
			
			// pick at most two banners, random order within the same priority
			for(Integer priority:bannersByPriority.keySet()) {
				
				List<BannerData> samePriority = bannersByPriority.get(priority);
				int count = samePriority.size();
				
				for (int i=0; i<count; i++){
					// Each pick is removed, so the list never empties inside the loop and randInt
					// always gets max >= min.
					int index = randInt(0, samePriority.size()-1);
					BannerData data = samePriority.get(index);
					samePriority.remove(index);
					bannersToLoad.add(data);
					if (bannersToLoad.size() >= 2){
						break;
					}
				}
				
				if (bannersToLoad.size() >= 2){
					break;
				}
			}
			
				loadImages(context);
	}	
	
	/**
	 * Returns a value from min to max inclusive. For example, randInt(0, 2) calls nextInt(3),
	 * which yields 0, 1 or 2. A new Random is created per call.
	 */
	public static int randInt(int min, int max) {
	 
	    Random rand = new Random();
	 
	    return rand.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Configures the shared loader with 5 threads, priority 3 (MIN_PRIORITY + 2), about 2.5 MB of
	 * memory cache and MD5-named disc cache files. Images are cached in memory and on disc by
	 * default.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        	.threadPoolSize(5)
        	.threadPriority(Thread.MIN_PRIORITY + 2)
        	.memoryCacheSize(2500000)
        	.defaultDisplayImageOptions(
      
        			new DisplayImageOptions.Builder()
    	        		.showStubImage(R.drawable.icon)
    	        		.showImageForEmptyUri(R.drawable.icon)
    	        		.cacheInMemory()
    	        		.cacheOnDisc()
    	        		.build()
        			)
        	.discCacheFileNameGenerator(new Md5FileNameGenerator())
        	.enableLogging()
        	.build();
	    ImageLoader.getInstance().init(config);
	}	
	
	private static void loadJsonFile(final Context context) {
		
		
        
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
	
			}

			@Override
			protected Void doInBackground(Void... params) {
				FileLoader loader = new FileLoader();
				try {
					loader.addListener(new IFileLoaderListener() {
						
						@Override
						public void progress(int allSize, int progress) {}
						
						@Override
						public void finished(String fileName) {
							
						}
					});
					
					// Saves to the same file name that initBannerData reads. A failed download is
					// only printed; onPostExecute still runs and falls back to the existing file
					// or the asset.
					loader.DownloadFromUrl("https://sdk-files.example/sdk_banners.json", null, "peldabex_sdk_banners_2.json", context);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// onPostExecute runs on the main thread, so banner selection and later
				// notification updates share that thread.
				initBannerData(context);

			}

		};
		task.execute();
	    
	}	
	
    private static void loadImages(final Context context) {
    	// Clears the previous run's bitmaps so a failed image cannot reuse an old one.
    	bitmap1 = null;
    	bitmap2 = null;
    	imagesPending = bannersToLoad.size();
    	// With no banners, no callback would ever fire, so the notification is shown directly.
    	if (bannersToLoad.size() == 0){
    		showNotification(context);
    	} else{
    		for (int i=0; i<bannersToLoad.size(); i++) {
    			// The captured index tells each callback which bitmap slot to fill.
    			final int index = i;
    			ImageLoader.getInstance().loadImage(context, bannersToLoad.get(i).imagesData.getCurDpiImageUrl(context), new ImageLoadingListener() {

        			@Override
        			public void onLoadingStarted() {

        			}

        			@Override
        			public void onLoadingFailed(FailReason failReason) {
        				failedToLoad(index, context);
        			}

        			@Override
        			public void onLoadingComplete(Bitmap loadedImage) {
        				imageLoaded(index, loadedImage, context);
        			}

        			@Override
        			public void onLoadingCancelled() {
        				failedToLoad(index, context);
        			}
        		});       			
			}
    	}
	}	
    
    
    
    
    /**
     * Returns distinct call-log numbers, newest first. Numbers that start with the ignore prefix
     * from preferences are skipped. Query errors are printed, and whatever was collected is
     * returned.
     */
    public static List<String> getLastCalls(Context context) {

    	int maxCount = bannersToLoad.size();
    	
    	// the number of calls shown is limited by the space left next to the banners
    	double width = ScreenParamsHelper.getScreenWidthInDp(context);
    	int elemWidth = 60;
    	// Each element takes 60 dp. For a 360 dp screen with two banners: 360 − 120 = 240, and 240
    	// / 60 = 4 calls.
    	int stackCount = (int)(width - maxCount * elemWidth);
    	int notificationCount = stackCount/elemWidth;
    	
        ArrayList<String> phones = new ArrayList<String>();

        Cursor managedCursor = null;
        try {
            managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC ");
            if (managedCursor != null) {
	        	managedCursor.moveToFirst();
	            String ignorePhone = PrefsSettingsHelper.getIgnoreCallNumber(context);
	
	            while (!managedCursor.isAfterLast()){
	                String phNumber = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER)); 
	                if (!phones.contains(phNumber)){
	                	if (ignorePhone == null || !phNumber.startsWith(ignorePhone)){
	                        phones.add(phNumber);
	                	}
	                }
	                
	                // The check runs after adding, so when the limit is 0 or less, the first
	                // number read is still returned.
	                if (phones.size() >= notificationCount){
	                	break;
	                }
	                managedCursor.moveToNext();
	            }
	        }

	    } catch(Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        if (managedCursor != null) {
	            managedCursor.close();
	        }
	    }
        
        return phones;
    }    
    
}
