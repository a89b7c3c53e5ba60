/*
 * Shows the contact list with a search box and tells registered listeners which contact is chosen.
 * While contacts load through ContactsLoadHelper, the list is hidden behind a progress view and
 * search is disabled. When they arrive, the list is shown, but the adapter, click handling and
 * search are set up only if there is at least one contact. Editing the search text filters or
 * restores the list and reports null to listeners, and tapping a row hides the keyboard,
 * highlights it and reports its ContactInfo. setContext must be called before onCreateView, since
 * mContext feeds both the loader and the adapter.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tech.golosomenyalka.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ContactsSectionFragment extends Fragment {
	

	EditText searchEditText;
	ListView contactsListView;
	View contactsProgress;
	private ContactAdapter mContactAdapter;
	/**
	 * A set, so a listener added twice is notified once.
	 */
	private Set<IContactFragmentListener> listeners = new HashSet<IContactFragmentListener>();

	private Context mContext;

	private View rootView;

	public ContactsSectionFragment() {

	}

	public void addListener(IContactFragmentListener listener) {
		listeners.add(listener);

	}

	public void removeListener(IContactFragmentListener listener) {
		listeners.remove(listener);
	}

	private void notifyContactSelected(ContactInfo contactInfo) {
		for (IContactFragmentListener listener : listeners) {
			listener.contactSelected(contactInfo);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.contacts, container, false);

		searchEditText = (EditText) rootView
				.findViewById(R.id.contacts_search_edit_text);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				String str = s.toString();

				// The box is enabled only after a non-empty load has created mContactAdapter.
				if (str.length() > 0) {
					mContactAdapter.search(str);
				} else {
					mContactAdapter.cancelSearch();
				}
				// Filtering changes positions, so the earlier selection is dropped and listeners
				// receive null.
				notifyContactSelected(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// clears the search text when the right-side drawable is tapped
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of the compound drawables (left, top, right, bottom) is the
					// right-hand one.
					Drawable rightSideDrawable = searchEditText
							.getCompoundDrawables()[2];
					if (rightSideDrawable != null) {
						Rect r = rightSideDrawable.getBounds();
						int x = (int) event.getX();
						int y = (int) event.getY();
						// The hit box is the drawable's width left of the right padding, in the
						// box's own coordinates, as x is. With width 500, padding 10 and
						// drawable width 40, x must be within 450..490.
						if (x >= (searchEditText.getWidth() - r.width()
								- searchEditText.getPaddingRight())
								&& x <= searchEditText.getWidth()
										- searchEditText.getPaddingRight()
								&& y >= searchEditText.getPaddingTop()
								&& y <= (searchEditText.getHeight() - searchEditText
										.getPaddingBottom())) {
							searchEditText.setText("");
						}
					}
				}
				// Returning false lets the EditText still handle the touch, for focus and cursor
				// placement.
				return false;
			}
		});

		contactsListView = (ListView) rootView
				.findViewById(R.id.contacts_header_list);
		contactsProgress = rootView.findViewById(R.id.contacts_progress_loading);

		contactsListView.setVisibility(View.GONE);
		contactsProgress.setVisibility(View.VISIBLE);
		searchEditText.setEnabled(false);

		ContactsLoadHelper.loadContacts(mContext,
				new IContactsLoadListener() {

					@Override
					public void contactsLoaded(
							ArrayList<ContactInfo> contactsInfo) {

						contactsListView.setVisibility(View.VISIBLE);
						contactsProgress.setVisibility(View.GONE);

						// With no contacts the list becomes visible but has no adapter, and search
						// stays disabled.
						if (contactsInfo.size() > 0) {
							searchEditText.setEnabled(true);

							mContactAdapter = new ContactAdapter(mContext,
									contactsInfo);
							contactsListView.setAdapter(mContactAdapter);

							contactsListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											
											hideKeyboard();

											// The trailing row is disabled by the adapter, so a
											// click here is for a real contact and getItem returns
											// non-null.
											mContactAdapter
													.setSelected(position);

											notifyContactSelected(mContactAdapter
													.getItem(position));

										}
									});
						}

					}
				});

		return rootView;
	}
	
	/**
	 * Does nothing if called before setContext or before the view is created.
	 */
	public void hideKeyboard() {
		if (mContext != null && searchEditText != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					searchEditText.getWindowToken(), 0);
		}
	}
}
