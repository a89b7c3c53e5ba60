/*
 * Reads every phone-number row from the contacts provider on an AsyncTask and turns each into a
 * ContactInfo. It caches the list statically and hands it to the listener in onPostExecute, or at
 * once if it is already cached. A contact with two numbers therefore appears twice with the same
 * id. getType turns the provider's phone type into a localized label.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tech.golosomenyalka.R;

import java.util.ArrayList;

public class ContactsLoadHelper {

	/**
	 * Process-wide cache, set only once the list is complete. Once it is set, every later call gets
	 * the same list and nothing is queried again.
	 */
	private static volatile ArrayList<ContactInfo> mContacts = null;

	@SuppressWarnings({ "unchecked", "deprecation" })
	public static void loadContacts(final Context context,
			final IContactsLoadListener listener) {
		// mContacts stays null until a task finishes, so calls made while loading each start their
		// own query.
		if (mContacts == null) {
			AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					setupContactList(context);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					listener.contactsLoaded(mContacts);
				}
			};
			// From API 11 the thread pool executor is named so the load does not wait behind other
			// AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT < 11) {
				t.execute(new Void[0]);
			} else {
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			listener.contactsLoaded(mContacts);
		}
	}

	private static void setupContactList(Context context) {

		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		final ContentResolver cr = context.getContentResolver();

		@SuppressWarnings("deprecation")
		final String LOCALIZED = Build.VERSION.SDK_INT >= 11 ? Phone.DISPLAY_NAME_PRIMARY
				: Phone.DISPLAY_NAME;
		final String sortOrder = LOCALIZED + " COLLATE LOCALIZED ASC";
		// A null projection returns all columns; each returned row is one phone number, not one
		// contact.
		Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, sortOrder);

		if (cur != null && cur.moveToFirst()) {
			do {
				ContactInfo ci = new ContactInfo();
				ci.setId(cur.getLong(cur
						.getColumnIndex(Phone.CONTACT_ID)));

				final String phone = cur.getString(cur
						.getColumnIndex(Phone.NUMBER));

				ci.setPhone(phone);

				ci.setName(cur.getString(cur
						.getColumnIndex(Phone.DISPLAY_NAME)));

				final int phoneType = cur.getInt(cur.getColumnIndex(Phone.TYPE));
				ci.setType(getType(phoneType, context));

				contacts.add(ci);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// Published only after the cursor is fully read and closed, so listeners never see a
		// partial list; a null cursor publishes an empty list.
		mContacts = contacts;

	}

	/**
	 * Types with no case or an empty case, and any unknown value, yield an empty string.
	 */
	private static String getType(int phoneType, Context context) {
		String result = "";
		int typeResId = -1;
		switch (phoneType) {
		case Phone.TYPE_ASSISTANT:
			break;
		case Phone.TYPE_CALLBACK:
			break;
		case Phone.TYPE_CAR:
			break;
		case Phone.TYPE_COMPANY_MAIN:
			break;
		case Phone.TYPE_FAX_HOME:
			break;
		case Phone.TYPE_FAX_WORK:
			break;
		case Phone.TYPE_HOME:
			typeResId = R.string.phone_home;
			break;
		case Phone.TYPE_ISDN:
			break;
		case Phone.TYPE_MAIN:
			break;
		case Phone.TYPE_MMS:
			break;
		case Phone.TYPE_MOBILE:
			typeResId = R.string.phone_mobile;
			break;
		case Phone.TYPE_OTHER:
			typeResId = R.string.phone_other;
			break;
		case Phone.TYPE_OTHER_FAX:
			break;
		case Phone.TYPE_PAGER:
			typeResId = R.string.phone_pager;
			break;
		case Phone.TYPE_RADIO:
			break;
		case Phone.TYPE_TELEX:
			break;
		case Phone.TYPE_TTY_TDD:
			break;
		case Phone.TYPE_WORK:
			typeResId = R.string.phone_work;
			break;
		case Phone.TYPE_WORK_MOBILE:
			typeResId = R.string.phone_work;
			break;
		case Phone.TYPE_WORK_PAGER:
			typeResId = R.string.phone_pager;
			break;
		}
		if (typeResId != -1)
			result = context.getResources().getString(typeResId);
		return result;
	}
}
