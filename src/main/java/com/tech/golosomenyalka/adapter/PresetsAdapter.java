/*
 * Supplies an AdapterView with presets and resolves each preset's images, header image, sound,
 * code and label by position. The constructor picks a holiday set or the regular set of parallel
 * string arrays by the current date. Each getter turns a stored name into a drawable or raw
 * resource id with a lookup at call time. The adapter also holds a selected position, which
 * getView uses to show the pressed image, and a currently playing position that it only stores and
 * returns.
 */
package com.tech.golosomenyalka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tech.golosomenyalka.R;

import java.util.Calendar;
import java.util.Date;

public class PresetsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Parallel arrays: entry i in each describes the same preset. getCount uses the length of the
	 * image array, so the others must be at least as long.
	 */
	private String [] presetImages;
	private String [] presetImagesSelected;
	private String [] presetHeaderImages;
	private String [] presetSounds;
	private String [] presetCodes;
	private String [] presetLabels;
	
	/**
	 * -1 matches no position, so no item shows the pressed image until setSelected is called.
	 */
	private Integer selected = -1;
	private int currentPlaying = -1;
	
	public PresetsAdapter(Context context) {
		this.mContext = context;
		
		// The set is chosen once, so an adapter built before the window opens keeps the regular
		// set after it starts.
		if (isNewYear(context)) {
			presetImages = mContext.getResources().getStringArray(R.array.new_year_presets_image);
			presetImagesSelected = mContext.getResources().getStringArray(R.array.new_year_presets_image_press);
			presetHeaderImages = mContext.getResources().getStringArray(R.array.new_year_presets_header_image);
			presetSounds = mContext.getResources().getStringArray(R.array.new_year_presets_sound);
			presetCodes = mContext.getResources().getStringArray(R.array.new_year_presets_code);
			presetLabels = mContext.getResources().getStringArray(R.array.new_year_presets_label);
		}
		else {
			presetImages = mContext.getResources().getStringArray(R.array.presets_image);
			presetImagesSelected = mContext.getResources().getStringArray(R.array.presets_image_press);
			presetHeaderImages = mContext.getResources().getStringArray(R.array.presets_header_image);
			presetSounds = mContext.getResources().getStringArray(R.array.presets_sound);
			presetCodes = mContext.getResources().getStringArray(R.array.presets_code);
			presetLabels = mContext.getResources().getStringArray(R.array.presets_label);
		}		
	}

	public int getCount() {
		return presetImages.length;
	}

	public Object getItem(int position) {
		// Resolves the name at run time. Resources.getIdentifier returns 0 when no raw resource
		// has that name.
		return mContext.getResources().getIdentifier(mContext.getPackageName() + ":raw/" + presetSounds[position],null,null);
	}

	public long getItemId(int position) {
		return mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + presetImages[position],null,null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on each call and given the normal image first; the pressed image
		// then replaces it only for the selected position.
		View view = LayoutInflater.from(mContext).inflate(R.layout.preset_entry, null);
		ImageView imageView = ((ImageView)view.findViewById(R.id.presetImage));
		imageView.setImageResource(mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + presetImages[position],null,null));
		if (selected != null && selected == position) {
			imageView.setImageResource(mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + presetImagesSelected[position],null,null));
		}
		
		return view;
	}
	
	public void setSelected (Integer position) {
		this.selected = position;
	}

	public int getSelected() {
		return selected;
	}
	
	public void setCurrentPlaying(int i) {
		this.currentPlaying = i;
	}
	
	public int getCurrentPlaying() {
		return this.currentPlaying;
	}

	public int getPresetImage(int position) {
		return mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + presetImages[position],null,null);
	}

	public int getPresetHeaderImage(int position) {
		return mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + presetHeaderImages[position],null,null);
	}

	public int getPresetSound(int position) {
		return mContext.getResources().getIdentifier(mContext.getPackageName() + ":raw/" + presetSounds[position],null,null);
	}

	public String getPresetCode(int position) {
		return presetCodes[position];
	}

	public String getPresetLabel (int position) {
		return presetLabels[position];
	}

	public static boolean isNewYear(Context context) {
		// 15 декабря - 15 января
		Date currentTime = new Date();

		Calendar calendar;
		calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
	
		// Calendar.MONTH counts from 0, so one is added to get 1 for January and 12 for December.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// True from December 15 through January 15 inclusive, in the device's default time zone.
		// For example, January 15 gives month 1, day 15 and true, while January 16 gives false.
		return (month == 12 && day >= 15 || month == 1 && day <= 15);
	}

}
