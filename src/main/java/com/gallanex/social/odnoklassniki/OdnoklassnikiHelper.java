/*
 * Wraps the OK SDK for login and friend sync, following the same flow as VkHelper. authorize maps
 * the SDK token callbacks onto IRequestListener. updateData syncs only when a token is already
 * kept. getAndSaveFriends fetches the friends in the background, then merges them into the friends
 * table on the main thread through FriendsJsonWorkerOK and FriendsSqlWorker, and reports exactly
 * one of success() or error().
 */
package com.gallanex.social.odnoklassniki;

import android.content.Context;
import android.os.AsyncTask;

import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.jsonworkers.FriendsJsonWorkerOK;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * Static helper around the OK SDK, the same flow as VkHelper: login and syncing the friend list
 * into the local friends table.
 */
public class OdnoklassnikiHelper {
    private static final String APP_ID = "YOUR_OK_APP_ID";
    private static final String APP_SECRET = "YOUR_OK_APP_SECRET";
    private static final String APP_KEY = "YOUR_OK_APP_KEY";
    public static final String[] PERMISSIONS = new String[]{
            "VALUABLE_ACCESS"
    };
    /**
     * These are the fields FriendsJsonWorkerOK reads; a field dropped from this list leaves the
     * matching Friends value empty.
     */
    private static final String USER_FIELDS = "uid,first_name,last_name,gender,birthday,location";

    private static Odnoklassniki getOdnoklassniki(Context context) {
        return Odnoklassniki.createInstance(context, APP_ID, APP_SECRET, APP_KEY);
    }

    public static void authorize(final IRequestListener requestListener, Context context) {
        Odnoklassniki odnoklassniki = getOdnoklassniki(context);
        // A cancelled login is reported through error(), just like a failed one.
        odnoklassniki.setTokenRequestListener(new OkTokenRequestListener() {
            @Override
            public void onSuccess(String accessToken) {
                requestListener.success();
            }

            @Override
            public void onError() {
                requestListener.error();
            }

            @Override
            public void onCancel() {
                requestListener.error();
            }
        });
        odnoklassniki.requestAuthorization(context, false, PERMISSIONS);
    }

    /**
     * Merges the friends into the table when a token is kept, else answers error() at once.
     */
    public static void updateData(IRequestListener requestListener, Context context) {
        // Without a stored token nothing is fetched, and SocialNotificationService treats the
        // error as an authorisation failure.
        if (getOdnoklassniki(context).hasAccessToken()) {
            getAndSaveFriends(requestListener, false, context);
        } else {
            requestListener.error();
        }
    }

    /**
     * Loads the friend ids (friends.get), then their profiles (users.getInfo), and merges them into
     * the table like VkHelper.getAndSaveFriends: matched uids keep their id and shown dates, others
     * are inserted, and rows missing from the answer are deleted.
     */
    public static void getAndSaveFriends(final IRequestListener requestListener, final boolean clearTable, final Context context) {
        final Odnoklassniki odnoklassniki = getOdnoklassniki(context);
        // The two network requests run in doInBackground; onPostExecute runs on the main thread
        // and does the database merge.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    JSONArray uids = new JSONArray(odnoklassniki.request("friends.get", null, "get"));
                    // With no friends, users.getInfo is skipped and the empty array still reaches
                    // onPostExecute, so every stored row is deleted as stale.
                    if (uids.length() == 0)
                        return uids;
                    // The ids are joined with commas, so ids a, b and c become "a,b,c".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < uids.length(); i++) {
                        if (i > 0)
                            sb.append(',');
                        sb.append(uids.getString(i));
                    }
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("uids", sb.toString());
                    requestParams.put("fields", USER_FIELDS);
                    return new JSONArray(odnoklassniki.request("users.getInfo", requestParams, "get"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result tells onPostExecute that a request or the parsing failed.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray users) {
                if (users == null) {
                    requestListener.error();
                    return;
                }
                // SqlHelper is initialized again here so the merge also works in a process where
                // SocialHelper.initialize has not run; this replaces the existing instance.
                SqlHelper.initialize(context);
                FriendsJsonWorkerOK friendJsonWorker = new FriendsJsonWorkerOK();
                FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();
                if (clearTable) {
                    // With clearTable set, the map below starts empty, so every friend is inserted
                    // as a new row and all shown dates are lost.
                    friendsSqlWorker.removeAllFromDb();
                }
                // Rows are keyed by uid; if two stored rows share a uid, only the last one loaded
                // stays in the map, and the other is neither updated nor deleted.
                Map<String, Friends> friendsFromDbMap = new HashMap<>();
                List<Friends> friendsList = friendsSqlWorker.loadListAll();
                for (Friends friends : friendsList) {
                    friendsFromDbMap.put(friends.getUid(), friends);
                }
                try {
                    for (int i = 0; i < users.length(); i++) {
                        Friends friends = friendJsonWorker.loadFromJson(users.getJSONObject(i));
                        // Removing the match leaves only uids absent from the answer. For example,
                        // stored uids {1, 2} and answered uids {2, 3} update 2, insert 3, and
                        // leave 1 for deletion.
                        Friends fromDb = friendsFromDbMap.remove(friends.getUid());
                        if (fromDb != null) {
                            friends.setNotificationShownDates(fromDb.getNotificationShownDates());
                            // The copied id ties the refreshed object to its existing row when it
                            // is saved.
                            friends.setId(fromDb.getId());
                        }
                        friendsSqlWorker.saveToDB(friends);
                    }
                    for (Friends stale : friendsFromDbMap.values()) {
                        friendsSqlWorker.removeFromDb(stale);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestListener.error();
                    return;
                }
                requestListener.success();
            }
        }.execute();
    }
}
