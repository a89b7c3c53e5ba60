/*
 * Builds a dialing keypad whose keys append characters to a buffered number and whose delete key
 * removes the last character. After every change, and again on each resume, the current text is
 * shown and sent to every registered listener. The number lives in the fragment object rather than
 * in the view, so a rebuilt view shows it again as long as the fragment instance is kept.
 */
package com.tech.golosomenyalka.activity.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tech.golosomenyalka.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Keypad page of the dialer. Every key press, and every resume, reports the number to the listeners.
 */
public class KeyboardSectionFragment extends Fragment {

	/**
	 * Parallel to KEY_CHARS: the key at index i types the character at the same index, so both
	 * arrays must keep equal length and order.
	 */
	private static final int[] KEY_IDS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_star, R.id.key_hash, R.id.key_plus };
	private static final String[] KEY_CHARS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "+" };

	/**
	 * A set, so adding the same listener twice still notifies it only once; the order in which
	 * listeners are called is not defined.
	 */
	private Set<IKeyboardFragmentListener> listeners = new HashSet<IKeyboardFragmentListener>();
	private StringBuilder number = new StringBuilder();
	/**
	 * Assigned in onCreateView; numberChanged dereferences it, so that method must not run before
	 * the view exists.
	 */
	private TextView numberTextView;

	public KeyboardSectionFragment() {

	}

	public void addListener(IKeyboardFragmentListener listener) {
		listeners.add(listener);
	}

	private void numberChanged() {
		String phone = number.toString();
		numberTextView.setText(phone);
		for (IKeyboardFragmentListener listener : listeners) {
			listener.phoneChanged(phone);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.keypad, container, false);

		numberTextView = (TextView) rootView.findViewById(R.id.keypad_number);
		// Shows the kept number when the view is created again.
		numberTextView.setText(number);

		for (int i = 0; i < KEY_IDS.length; i++) {
			// Copied into a final local so each click listener captures its own character rather
			// than the loop index.
			final String keyChar = KEY_CHARS[i];
			rootView.findViewById(KEY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					number.append(keyChar);
					numberChanged();
				}
			});
		}

		rootView.findViewById(R.id.key_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps delete on an empty number from throwing and from notifying listeners when
				// nothing changed.
				if (number.length() > 0) {
					number.deleteCharAt(number.length() - 1);
					numberChanged();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dialer resets its number from its intent on every resume; the keypad reports what it shows again.
		numberChanged();
	}
}
