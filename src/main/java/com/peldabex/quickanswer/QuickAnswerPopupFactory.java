/*
 * Keeps a static registry of floating quick-answer popups, one per phone number and at most four,
 * and decides whether an arriving notification reuses, creates or evicts a popup. The list holds
 * popups in screen order, and a popup's index is its position. The map finds a popup by phone
 * number. Both collections must always be changed together. showPopup resolves the contact's name
 * and rounded photo, then subscribes each new popup to one shared listener. That listener
 * minimizes the other popups when one opens and re-lays out the rest when one is deleted. Photo
 * size and the default image are computed once from resources and cached.
 */
package com.peldabex.quickanswer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.peldabex.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickAnswerPopupFactory {
	// max number of alive quick answer popups
	public static final int MAX_NUMBER_OF_POPUPS = 4;

	/**
	 * Keyed by the contact phone captured at creation; must hold exactly the popups in
	 * quickAnswerPopupsList.
	 */
	private static Map<String, QuickAnswerPopup> quickAnswerPopupsMap = new HashMap<String, QuickAnswerPopup>();
	/**
	 * Insertion order is screen order: index 0 is the oldest popup and the first one evicted.
	 */
	private static List<QuickAnswerPopup> quickAnswerPopupsList = new ArrayList<QuickAnswerPopup>();

	/**
	 * Static caches filled by the first Context passed in and reused for every later call.
	 */
	private static Bitmap contactDefaultImage = null;
	private static Integer imageSize = null;

	/**
	 * Attached to every popup created by showPopup, so all popups share it.
	 */
	private static IQuickAnswerPopupListener quickAnswerPopupListener = new IQuickAnswerPopupListener() {
		@Override
		public void opened(QuickAnswerPopup sender) {
			// isOpened counts OPENED and FLYING_TO_OPEN popups. If any popup is open, every popup
			// but the sender is forced to MINIMIZED; otherwise each is only asked to minimize if
			// needed.
			for (String key : quickAnswerPopupsMap.keySet()) {
				QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(key);
				if (QuickAnswerPopupFactory.isOpened()) {
					if (sender != quickAnswerPopup) {
						quickAnswerPopup.setState(QuickAnswerPopupStates.MINIMIZED);
					}
				} else {
					if (sender != quickAnswerPopup) {
						quickAnswerPopup.minimizeIfNecessary();
					}
				}
			}
		}

		@Override
		public void closed(QuickAnswerPopup sender) {
		}

		@Override
		public void deleted(QuickAnswerPopup sender) {
			closed(sender);
			// The map entry is removed by phone, so a popup's contact phone must not change after
			// it is registered. If a popup is still open, the remaining ones fly to their default
			// slots to close the gap.
			quickAnswerPopupsList.remove(sender);
			quickAnswerPopupsMap.remove(sender.getContactInfo().getPhone());
			if (QuickAnswerPopupFactory.isOpened())
				QuickAnswerPopupFactory.flyToDefaultPosition();
		}
	};

	/**
	 * The list index is the popup's slot; -1 when the popup is not registered.
	 */
	public static int getQuickAnswerPopupPosition(QuickAnswerPopup popup) {
		return quickAnswerPopupsList.indexOf(popup);
	}

	public static void showPopup(Context context, NotifyInfo notifyInfo) {
		String type = null;
		
		Map<String, String> map = new HashMap<String, String>();
		
		// Only incoming calls and SMS are logged, together with how many popups existed before
		// this one.
		switch (notifyInfo.type) {
		case CALL_INCOMING:
			type = "call";
			break;
		case SMS_INCOMING:
			type = "sms";
			break;
		default:
			break;
		}
		
		if (type != null)
		{
			map.put("type", type);
			map.put("popups_were", String.valueOf(quickAnswerPopupsList.size()));
			AnalyticsLogger.logEventAndPush( "tango", map, context);
		}
		
		ContactInfo contactInfo;
		// APP_INSTALLED has no address-book lookup: the phone field serves as both name and key,
		// with the default photo.
		if(notifyInfo.type == NotifyInfoType.APP_INSTALLED){
			contactInfo = new ContactInfo();
			contactInfo.setPhone(notifyInfo.phone);
			contactInfo.setName(notifyInfo.phone);
			Bitmap photo = getContactDefaultImage(context);
			contactInfo.setPhoto(photo);
		}
		else {
			
			contactInfo = getContact(context, notifyInfo.phone);
		}

		// A second notification from the same number goes to its existing popup instead of opening
		// another.
		if (quickAnswerPopupsMap.containsKey(contactInfo.getPhone())) {
			QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(contactInfo.getPhone());
			quickAnswerPopup.showPopup(notifyInfo);
		} else {
			// Read before eviction, because deleting the oldest popup may remove the open one and
			// change the answer.
			boolean isOpened = isOpened(); // remember if some popup was
											// opened
			boolean needDelete = false;
			// Example: with four popups showing, a fifth number evicts index 0 and then appends,
			// so the count stays at four.
			if (quickAnswerPopupsList.size() >= MAX_NUMBER_OF_POPUPS) {
				AnalyticsLogger.logEventAndPush("tango_overfill_4", context);
				deleteByPosition(0);
				needDelete = true;
			}

			QuickAnswerPopup quickAnswerPopup = new QuickAnswerPopup(context);
			quickAnswerPopup.setContactInfo(contactInfo);
			quickAnswerPopupsMap.put(contactInfo.getPhone(), quickAnswerPopup);
			quickAnswerPopupsList.add(quickAnswerPopup);
			quickAnswerPopup.showPopup(notifyInfo);
			// subscribe to opened popup event
			quickAnswerPopup.addListener(quickAnswerPopupListener);

			// if some popup was deleted - need to enable
			// popup animation - fly to new position
			if (needDelete) {
				// The new popup is already in the list, so the re-layout includes it.
				// openPopupAnswer re-applies the open state, which deleteByPosition may have moved
				// onto the new first popup.
				if (isOpened) {
					flyToDefaultPosition();
					for (QuickAnswerPopup quickAnswerPopup2 : quickAnswerPopupsList) {
						if (quickAnswerPopup2.getState().equals(QuickAnswerPopupStates.OPENED))
							quickAnswerPopup2.openPopupAnswer(); // set
																	// again
																	// popup
																	// open
																	// state
					}
				} else
					flyToCurrentPosition();
			}
		}
	}

	/**
	 * On an incoming call, every popup that is currently OPENED gets its opened-click action.
	 */
	public static void callIncoming() {
		for (QuickAnswerPopup quickAnswerPopup : quickAnswerPopupsList) {
			if (quickAnswerPopup.getState().equals(QuickAnswerPopupStates.OPENED)) {
				quickAnswerPopup.performOpenedClick();
			}
		}
	}

	public static void deleteAll() {
		for (QuickAnswerPopup quickAnswerPopup : quickAnswerPopupsList) {
			quickAnswerPopup.deletePopupWithAnimation();
		}
		quickAnswerPopupsList.clear();
		quickAnswerPopupsMap.clear();
	}

	/**
	 * The map key is not stored, so it is found by identity. The break after removing it is needed
	 * because continuing to iterate the modified keySet would throw.
	 */
	private static void deleteByPosition(int position) {
		QuickAnswerPopup deleteQuickAnswerPopup = quickAnswerPopupsList.get(position);
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(key);
			if (quickAnswerPopup == deleteQuickAnswerPopup) {
				quickAnswerPopupsMap.remove(key);
				break;
			}
		}
		quickAnswerPopupsList.remove(position);
		// If the removed popup was open or opening and others remain, the new first popup becomes
		// OPENED, so one popup stays open.
		deleteQuickAnswerPopup.deletePopupWithAnimation();
		// the first popup will be opened
		if ((deleteQuickAnswerPopup.getState().equals(QuickAnswerPopupStates.OPENED) || deleteQuickAnswerPopup.getState()
				.equals(QuickAnswerPopupStates.FLYING_TO_OPEN)) && quickAnswerPopupsList.size() > 0)
			quickAnswerPopupsList.get(0).setState(QuickAnswerPopupStates.OPENED);
	}

	/**
	 * Starts from id -1, with the number as name and the default photo. If PhoneLookup matches,
	 * the first row by localized name supplies the name and id, and the contact's photo, rounded
	 * to mask size, replaces the default. The cursor is closed whether or not a row was found.
	 */
	public static ContactInfo getContact(Context context, String phoneNumber) {
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setId(-1L);
		contactInfo.setPhone(phoneNumber);
		contactInfo.setName(phoneNumber);
		Bitmap photo = getContactDefaultImage(context);
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
		String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
		if (cursor != null && cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			contactInfo.setId(id);
			contactInfo.setPhone(phoneNumber);
			contactInfo.setName(name);
			ContentResolver cr = context.getContentResolver();
			Bitmap bmp = getPhoto(cr, contactInfo.getId());
			if (bmp != null) {
				// round the contact photo
				bmp = VoicechangerLibMaskedImage.getRoundedBitmap(bmp, context, getImageSize(context), getImageSize(context));
				photo = bmp;
			}
		}
		if (cursor != null)
			cursor.close();
		contactInfo.setPhoto(photo);
		return contactInfo;
	}

	/**
	 * Decodes the contact's photo stream; getContact treats a null result as "no photo".
	 */
	public static Bitmap getPhoto(ContentResolver contentResolver, Long contactId) {
		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
				contactPhotoUri);
		Bitmap photo = BitmapFactory.decodeStream(photoDataStream);

		return photo;
	}

	public static Integer getImageSize(Context context) {
		// The popup mask's intrinsic width is used as both width and height for every rounded
		// photo.
		if (imageSize == null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.popup_mask);
			imageSize = drawable.getIntrinsicWidth();
		}
		return imageSize;
	}

	public static Bitmap getContactDefaultImage(Context context) {
		// Decoded and rounded once; the same Bitmap instance is then shared by every ContactInfo
		// that lacks its own photo.
		if (contactDefaultImage == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default);

			int w = getImageSize(context);
			int h = getImageSize(context);

			bitmap = VoicechangerLibMaskedImage.getRoundedBitmap(bitmap, context, w, h);
			contactDefaultImage = bitmap;
		}
		return contactDefaultImage;
	}

	/**
	 * Returns the live map itself, so changes made by callers alter the registry.
	 */
	public static Map<String, QuickAnswerPopup> getQuickAnswerPopupsMap() {
		return quickAnswerPopupsMap;
	}

	/**
	 * Every popup except sender returns to its default slot; passing null moves all of them.
	 */
	public static void flyToDefaultPosition(QuickAnswerPopup sender) {
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(key);
			if (sender != quickAnswerPopup)
				quickAnswerPopup.flyToDefaultPosition();
		}
	}

	/**
	 * Each popup but sender is marked FLYING_TO_MINIMIZE before it animates to its saved position.
	 */
	public static void flyToCurrentPosition(QuickAnswerPopup sender) {
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(key);
			if (sender != quickAnswerPopup) {
				quickAnswerPopup.setState(QuickAnswerPopupStates.FLYING_TO_MINIMIZE);
				quickAnswerPopup.flyToCurrentPosition();
			}
		}
	}

	public static void flyToDefaultPosition() {
		flyToDefaultPosition(null);
	}

	public static void flyToCurrentPosition() {
		flyToCurrentPosition(null);
	}

	/**
	 * An opening animation counts as open: FLYING_TO_OPEN returns true just like OPENED.
	 */
	public static boolean isOpened() {
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsMap.get(key);
			if (quickAnswerPopup.getState().equals(QuickAnswerPopupStates.OPENED)
					|| quickAnswerPopup.getState().equals(QuickAnswerPopupStates.FLYING_TO_OPEN))
				return true;
		}
		return false;
	}
	
	/**
	 * Deletes the first popup whose first notification is an APP_INSTALLED with this download id,
	 * then re-lays out the rest as showPopup does after eviction. The early return keeps the loop
	 * index valid after removal. Any exception, such as a popup with an empty notification list,
	 * is swallowed.
	 */
	public static void deleteByDownloadApkId(long id){
		try{
			boolean isOpened = isOpened(); // remember if some popup was opened
			for(int i=0; i< quickAnswerPopupsList.size(); i++){
				QuickAnswerPopup quickAnswerPopup = quickAnswerPopupsList.get(i);
				
				NotifyInfo notifyInfo = quickAnswerPopup.getNotifyInfoList().get(0);
				
				if(notifyInfo.type == NotifyInfoType.APP_INSTALLED && notifyInfo.downloadApk.getId() == id){
					deleteByPosition(i);
					
					if (isOpened) {
						flyToDefaultPosition();
						for (QuickAnswerPopup quickAnswerPopup2 : quickAnswerPopupsList) {
							if (quickAnswerPopup2.getState().equals(QuickAnswerPopupStates.OPENED))
								quickAnswerPopup2.openPopupAnswer(); // set again popup open state
						}
					} else
						flyToCurrentPosition();
					
					return;
				}
			}
		}
		catch(Exception e){
			
		}
		
	}
}
