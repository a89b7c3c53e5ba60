/*
 * Builds ContactAdapter over small ContactInfo lists and checks search by name or by digits. It
 * looks at the row count, which rows remain, and the BackgroundColorSpan highlight in the first
 * row's name and number views. The helpers render row 0 through getView and read the spans back as
 * text.
 */
package com.tech.golosomenyalka.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.golosomenyalka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a phone, BitmapFactory gives null for a contact without a photo
public class ContactAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void searchFiltersByNameOrDigitsAndHighlightsTheMatch() {
		ContactAdapter adapter = new ContactAdapter(context, new ArrayList<ContactInfo>(Arrays.asList(
				contact(1L, "Иван Петров", "+7 912 345-67-89"), contact(2L, "Мария", "+7 (903) 111-22-33"))));
		// Two contacts give a count of 3. The extra position 2 has a null item and is disabled, so
		// it is a row that is not a contact.
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getItem(2));
		assertFalse(adapter.isEnabled(2));

		// The uppercase query matches "Петров" regardless of case, and the highlight keeps the
		// name's own case, "Пет".
		adapter.search("ПЕТ");
		// After the search the count is one match plus the extra row.
		assertEquals(2, adapter.getCount());
		assertEquals("Пет", highlighted(adapter, R.id.contact_name));
		// "9031" matches "+7 (903) 111-22-33" across the bracket and space. highlighted joins
		// every span, so the digits marked on both sides of the gap read as "9031".
		adapter.search("9031");
		assertEquals(2, adapter.getCount());
		assertEquals("Мария", adapter.getItem(0).getName());
		assertEquals("9031", highlighted(adapter, R.id.number));
		// A digit query marks nothing in the name.
		assertEquals("", highlighted(adapter, R.id.contact_name));

		adapter.cancelSearch();
		assertEquals(3, adapter.getCount());

		// a digit that breaks the match starts it again: only the 4 and 5 of "45" are marked
		adapter = new ContactAdapter(context, new ArrayList<ContactInfo>(Arrays.asList(contact(3L, "Олег", "+7 (916) 403-45-21"))));
		adapter.search("45");
		assertEquals("45", highlighted(adapter, R.id.number));
		Spanned number = rowText(adapter, R.id.number);
		assertEquals(number.toString().indexOf("45"), number.getSpanStart(number.getSpans(0, number.length(), BackgroundColorSpan.class)[0]));
	}

	/** The first row's view text, with the search highlight as spans. */
	private Spanned rowText(ContactAdapter adapter, int viewId) {
		// A null convertView makes the adapter inflate a new row, and a ListView serves as its
		// parent.
		return (Spanned) ((TextView) adapter.getView(0, null, new ListView(context)).findViewById(viewId)).getText();
	}

	/** The highlighted characters of the first row's view. */
	private String highlighted(ContactAdapter adapter, int viewId) {
		Spanned text = rowText(adapter, viewId);
		StringBuilder marked = new StringBuilder();
		// Spans are read in the order getSpans returns them, and their characters are joined with
		// nothing between them.
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
			marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
		}
		return marked.toString();
	}

	private static ContactInfo contact(Long id, String name, String phone) {
		ContactInfo contact = new ContactInfo();
		contact.setId(id);
		contact.setName(name);
		contact.setPhone(phone);
		return contact;
	}
}
