/*
 * Feeds VK user JSON through FriendsJsonWorkerVK.loadFromJson and checks the Friends it builds.
 * Day and month come from bdate, with any year dropped. Both stay 0 when bdate is absent, and
 * country and city hold the titles of their nested objects.
 */
package com.gallanex.social.datasource.jsonworkers;

import static org.junit.Assert.assertEquals;

import com.gallanex.social.datasource.dataobjects.Friends;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A VK user as the friends table keeps it: bdate "D.M" or "D.M.YYYY", country and city by title. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJsonWorkerVKTest {

	@Test
	public void readsBirthdayWithOrWithoutYearAndPlaceTitles() throws Exception {
		FriendsJsonWorkerVK worker = new FriendsJsonWorkerVK();
		assertEquals("5.3", birthday(worker.loadFromJson(new JSONObject("{\"id\":1,\"bdate\":\"5.3\"}"))));
		assertEquals("17.11", birthday(worker.loadFromJson(new JSONObject("{\"id\":2,\"bdate\":\"17.11.1990\"}"))));
		Friends noBirthday = worker.loadFromJson(new JSONObject(
				"{\"id\":3,\"country\":{\"id\":1,\"title\":\"Russia\"},\"city\":{\"id\":1,\"title\":\"Moscow\"}}"));
		// With no bdate, day and month are both 0, so the birthday reads 0.0.
		assertEquals("0.0", birthday(noBirthday));
		assertEquals("3 Russia Moscow", noBirthday.getUid() + " " + noBirthday.getCountry() + " " + noBirthday.getCity());
	}

	/**
	 * Joins day and month as D.M so that one string compare checks both fields.
	 */
	private static String birthday(Friends friend) {
		return friend.getDay() + "." + friend.getMonth();
	}
}
