/*
 * Feeds ObjectFactory literal backend answers and checks each result: number info, update status,
 * cookie, client id and SMS text. It also covers empty objects, JSON null, a wrong type, a null
 * answer and text that is not JSON.
 */
package com.tech.golosomenyalka.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.model.UpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsing of the backend's answers (org.json comes from the Android runtime, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class ObjectFactoryTest {

	@Test
	public void numberUpdateAnswer() {
		// A full answer fills all three fields, with the price read as a Long.
		NumberInfo info = ObjectFactory.getNumberInfo("{\"number\":\"+74951234567\",\"pricePerMinute\":1500,\"currency\":\"RUB\"}");
		assertEquals("+74951234567", info.getNumber());
		assertEquals(Long.valueOf(1500), info.getPricePerMinute());
		assertEquals("RUB", info.getCurrency());

		// No number for the country: an empty answer, nothing set.
		info = ObjectFactory.getNumberInfo("{}");
		// An empty object still gives an info object, only with no fields set.
		assertNull(info.getNumber());
		assertNull(info.getPricePerMinute());

		// JSON null or the text "null" in any case means none; a price that is no number reads as 0.
		info = ObjectFactory.getNumberInfo("{\"number\":null,\"currency\":\"NULL\",\"pricePerMinute\":\"abc\"}");
		assertNull(info.getNumber());
		assertNull(info.getCurrency());
		assertEquals(Long.valueOf(0), info.getPricePerMinute());

		// No answer (server unreachable) or an unreadable one gives null.
		assertNull(ObjectFactory.getNumberInfo(null));
		assertNull(ObjectFactory.getNumberInfo("<html>"));
	}

	@Test
	public void appUpdateClientIdAndLinkSmsAnswers() {
		UpdateStatus status = ObjectFactory.getUpdateStatus("{\"version\":\"3.13\",\"href\":\"http://127.0.0.1:8089/app.apk\"}");
		assertEquals("3.13", status.getVersion());
		assertEquals("http://127.0.0.1:8089/app.apk", status.getLink());
		// No newer version, or no answer at all: an empty status rather than null.
		assertNull(ObjectFactory.getUpdateStatus("{}").getVersion());
		assertNull(ObjectFactory.getUpdateStatus(null).getVersion());

		assertEquals("c00k1e", ObjectFactory.getCookie("{\"cookie\":\"c00k1e\"}"));
		assertNull(ObjectFactory.getCookie(null));
		// getClientID returns a map in which the answer's "clientID" value sits under the key
		// "client_id".
		assertEquals("42", ObjectFactory.getClientID("{\"cookie\":\"c\",\"clientID\":\"42\"}").get("client_id"));

		assertEquals("Попробуй!", ObjectFactory.parseSmsText("{\"text\":\"Попробуй!\"}"));
		// A missing text field and a null answer both give null.
		assertNull(ObjectFactory.parseSmsText("{}"));
		assertNull(ObjectFactory.parseSmsText(null));
	}
}
