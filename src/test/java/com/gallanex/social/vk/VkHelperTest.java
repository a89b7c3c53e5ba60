/*
 * Runs VkHelper.getAndSaveFriends against a local BackendServer that answers friends.get with two
 * users, then reads the friends table back through FriendsSqlWorker. setUp must register the
 * canned answer and initialize SqlHelper before any row is written, and tearDown stops the server.
 * The single test goes through three imports in order: a merge over existing rows, a clearing
 * import, and a failing one. Each is checked against the set of uids in the table.
 */
package com.gallanex.social.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;
import com.tech.golosomenyalka.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** The VK friends import that login and the background refresh rest on. */
@RunWith(RobolectricTestRunner.class)
public class VkHelperTest {

	private BackendServer backend;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The test and rows() share this worker, so rows that are saved and rows that are loaded go
	 * through the same table.
	 */
	private final FriendsSqlWorker worker = new FriendsSqlWorker();

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		backend.files.put("/vk/friends.get", ("{\"response\":{\"count\":2,\"items\":["
				+ "{\"id\":1,\"first_name\":\"Ivan\",\"bdate\":\"5.3\"},"
				+ "{\"id\":2,\"first_name\":\"Olga\",\"bdate\":\"17.11.1990\"}]}}").getBytes(StandardCharsets.UTF_8));
		SqlHelper.initialize(context);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void mergeKeepsLocalIdsAndShownDatesAndDeletesFriendsTheServerNoLongerLists() {
		// Seeds uid 1 with a local name and a shown date, and uid 9, which the server answer
		// leaves out.
		Friends kept = friend("1", "Vanya");
		kept.addShown(2024, 3, 5);
		worker.saveToDB(kept);
		worker.saveToDB(friend("9", "Gone"));

		assertEquals("success", importFriends(false));
		Map<String, Friends> rows = rows();
		// Uid 9 is deleted and uid 2 is added.
		assertEquals("[1, 2]", rows.keySet().toString());
		// The merged row keeps its local database id and its shown dates but takes the server's
		// first name.
		assertEquals(kept.getId(), rows.get("1").getId());
		assertEquals("Ivan", rows.get("1").getFirst_name());
		assertEquals("5.3.2024", rows.get("1").getNotificationShownDates());
		assertEquals(17, rows.get("2").getDay());
		assertEquals(11, rows.get("2").getMonth());

		// A login clears the table first: the same friends come back as new rows without shown dates.
		assertEquals("success", importFriends(true));
		rows = rows();
		assertEquals("[1, 2]", rows.keySet().toString());
		assertNull(rows.get("1").getNotificationShownDates());

		// An answer without the friends list fails and leaves the table as it was.
		backend.files.put("/vk/friends.get", "{\"error\":{}}".getBytes(StandardCharsets.UTF_8));
		// The table still holds the uids from the clearing import.
		assertEquals("error", importFriends(false));
		assertEquals("[1, 2]", rows().keySet().toString());
	}

	/**
	 * Blocks on AppTestSupport.waitFor until the listener reports, then returns "success" or
	 * "error". The one-element array lets the anonymous listener store a result that this method
	 * can read.
	 */
	private String importFriends(boolean clearTable) {
		final String[] result = new String[1];
		VkHelper.getAndSaveFriends(new IRequestListener() {
			@Override
			public void success() {
				result[0] = "success";
			}

			@Override
			public void error() {
				result[0] = "error";
			}
		}, clearTable, context);
		AppTestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	/**
	 * Keys rows by uid, so if two rows shared a uid, only the later one would be kept.
	 */
	private Map<String, Friends> rows() {
		Map<String, Friends> rows = new HashMap<String, Friends>();
		for (Friends friend : worker.loadListAll()) {
			rows.put(friend.getUid(), friend);
		}
		return rows;
	}

	private static Friends friend(String uid, String name) {
		Friends friend = new Friends();
		friend.setUid(uid);
		friend.setFirst_name(name);
		return friend;
	}
}
