/*
 * Backs a contact list with one row per ContactInfo plus a trailing extra row, which uses its own
 * layout and is disabled. Rows come from the full list, or, after search(), from a filtered copy.
 * The search text is highlighted in the name, or else digit by digit in the phone number. Each
 * row's photo is loaded from the contacts provider the first time it is drawn and then cached by
 * contact id. setSelected() marks one position with a background colour.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.quickanswer.VoicechangerLibMaskedImage;
import com.tech.golosomenyalka.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private List<ContactInfo> searchResult = new ArrayList<ContactInfo>();
	private String searchString;
	private Context context;
	int imageSize;
	Bitmap defaultIcon;
	private ContentResolver contentResolver;
	/**
	 * Cached per contact id, including null when a contact has no photo, so a missing photo is
	 * queried only once; entries are never removed.
	 */
	Map<Long, Bitmap> imageMap = new HashMap<Long, Bitmap>();

	private boolean searching = false;
	/**
	 * -1 means no row is highlighted; search() resets it, cancelSearch() does not.
	 */
	private int selectedPosition = -1;

	public ContactAdapter(Context context, List<ContactInfo> contacts) {
		super();
		this.contacts = contacts;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contentResolver = context.getContentResolver();

		imageSize = Integer
				.parseInt(context.getString(R.string.contact_image_size));
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_contact);

	}

	@Override
	public int getCount() {
		// Always one more than the data; with 3 contacts the count is 4 and position 3 is the
		// trailing row.
		return searching ? searchResult.size() + 1 : contacts.size() + 1;
	}

	@Override
	public ContactInfo getItem(int position) {
		// The trailing row has no ContactInfo, so it yields null.
		return isLast(position) ? null : searching ? searchResult.get(position)
				: contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isLast(position);
	}

	private boolean isLast(int position) {
		return position + 1 == getCount();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The trailing row is inflated anew each time rather than reusing convertView.
		if (isLast(position)) {
			convertView = inflater
					.inflate(R.layout.last_empty_contact, parent, false);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact, parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image_view);
				holder.defaultImageText = (TextView) convertView
						.findViewById(R.id.default_image_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view can be the trailing row, which has no ViewHolder tag, so a fresh
				// contact row is inflated instead.
				if (holder == null) {
					convertView = inflater.inflate(R.layout.contact, parent,
							false);

					holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.contact_name);
					holder.type = (TextView) convertView
							.findViewById(R.id.type);
					holder.number = ((TextView) convertView
							.findViewById(R.id.number));
					holder.image = (ImageView) convertView
							.findViewById(R.id.image_view);
					holder.defaultImageText = (TextView) convertView
							.findViewById(R.id.default_image_text);
					convertView.setTag(holder);
				}
			}

			// The position is compared against whichever list is shown, so while searching it
			// refers to the filtered list.
			if (selectedPosition == position) {
				convertView.setBackgroundColor(context.getResources()
						.getColor(R.color.list_selector));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			ContactInfo ci = this.getItem(position);

			SpannableString name = new SpannableString(ci.getName());
			SpannableString phone = new SpannableString(ci.getPhone());

			if (searching) {
				// A name match is highlighted in the name; otherwise search() kept this contact
				// for its phone, so the phone is scanned.
				int index = ci.getLowerCaseName().indexOf(searchString);
				if (index == -1) {
					// highlight the phone characters matching the search string in order
					int k = 0;
					ArrayList<Integer> arr = new ArrayList<Integer>();
					// Walks the formatted number and marks characters that match the search text
					// in order, skipping non-digits; a non-matching digit restarts the match. For
					// "12" and "+7 (123)" the marked indices are 4 and 5.
					for (int i = 0; i < ci.getPhone().length(); i++) {
						char c = ci.getPhone().charAt(i);
						if (c == searchString.charAt(k)) {
							k++;
							arr.add(i);
						} else if (c >= '0' && c <= '9' && k < searchString.length()) {
							arr.clear();
							k = 0;
						}
						// Stops once every search character is matched, so later digits are not
						// marked; this also keeps k within the string for charAt.
						if (k == searchString.length())
							break;
					}
					for (int i : arr)
						phone.setSpan(new BackgroundColorSpan(context
								.getResources().getColor(R.color.search_select)),
								i, i + 1, 0);
				} else {
					// The span starts at the match in the lower-cased name and covers as many
					// characters as the search text.
					name.setSpan(
							new BackgroundColorSpan(context.getResources()
									.getColor(R.color.search_select)), index,
							searchString.length() + index, 0);
				}
			}
			holder.name.setText(name);
			holder.type.setText(ci.getType());
			holder.number.setText(phone);

			Bitmap img = null;
			// containsKey is used rather than a null check so a cached null (no photo) does not
			// trigger another query.
			if (imageMap.containsKey(ci.getId())) {
				img = imageMap.get(ci.getId());
			} else {
				img = getPhoto(contentResolver, ci.getId());
				imageMap.put(ci.getId(), img);
			}
			if (img != null) {
				holder.defaultImageText.setVisibility(View.GONE);
				holder.image.setImageBitmap(VoicechangerLibMaskedImage.getRoundedBitmap(
						img, context, imageSize, imageSize));

			} else {
				holder.defaultImageText.setVisibility(View.VISIBLE);
				// Without a photo, the first character of the name is drawn over the default icon,
				// or "А" when the name is empty.
				holder.defaultImageText
						.setText(TextUtils.isEmpty(ci.getName()) ? "А" : ci
								.getName().substring(0, 1));
				holder.image.setImageBitmap(VoicechangerLibMaskedImage.getRoundedBitmap(
						defaultIcon, context, imageSize, imageSize));
			}
		}

		return convertView;
	}

	/**
	 * Rebuilds the filtered list from the full list on each call, keeping contacts whose
	 * lower-cased name or getClearPhone() contains the lower-cased text; the selection is cleared
	 * because positions change.
	 */
	public void search(String str) {
		selectedPosition = -1;
		searchString = str.toLowerCase();
		searching = true;
		searchResult.clear();
		for (ContactInfo ci : contacts) {
			if (ci.getLowerCaseName().contains(searchString)
					|| ci.getClearPhone().contains(searchString)) {
				searchResult.add(ci);
			}
		}

		notifyDataSetChanged();
	}

	public void cancelSearch() {
		searching = false;
		notifyDataSetChanged();
	}

	/**
	 * Opens the contact's photo stream by appending the id to the contacts URI; a close failure is
	 * ignored and the decoded bitmap, possibly null, is returned.
	 */
	public Bitmap getPhoto(ContentResolver cr, Long contactId) {
		Uri contentUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI,
				contactId);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, contentUri);

		Bitmap photo = BitmapFactory.decodeStream(input);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
		return photo;
	}

	/**
	 * Holds a row's child views, stored as the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView type;
		TextView number;
		ImageView image;
		TextView defaultImageText;
	}

	/**
	 * The position is in the list currently shown; redraws so only that row gets the selection
	 * colour.
	 */
	public void setSelected(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
