/*
 * Connects the app to the VK SDK and copies the user's VK friend list into the local database.
 * Initialize keeps one static SDK listener, attaches the application context and the caller's
 * listener to it, then starts the SDK with a token read from shared preferences under
 * TOKEN_EXTRA_KEY. Authorize requests the friends scope. updateData restores a stored session and,
 * only if that works, runs getAndSaveFriends, which fetches friends asynchronously and reports the
 * outcome through IRequestListener success or error.
 */
package com.gallanex.social.vk;

import android.content.Context;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.jsonworkers.FriendsJsonWorkerVK;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkHelper {
    /**
     * Key for the access token read from shared preferences when the SDK is initialized.
     */
    public static String TOKEN_EXTRA_KEY = "VK_ACCESS_TOKEN";
    /**
     * Permission scopes passed to Authorize; only friend data is requested.
     */
    public static String[] SCOPE = new String[]{
            "friends"
    };

    /**
     * Shared by every call to Initialize, so repeated initialization reuses one listener and only
     * changes its context and request listener.
     */
    private static VoiceChangerVKSdkListener listener;

    public static void Initialize(final Context context, final IRequestListener authorizeListener) {
        VKUtil.getCertificateFingerprint(context, context.getPackageName());

        // Initialize SDK before you start to use it
        // The listener is kept in a static, so it holds the application context, never an activity.
        if (listener == null){
            listener = new VoiceChangerVKSdkListener(context.getApplicationContext());
        }else{
            listener.setContext(context.getApplicationContext());
        }

        // Set on each call before VKSdk.initialize, so the listener already holds this caller's
        // callbacks when the SDK starts.
        listener.setRequestListener(authorizeListener);
        VKSdk.initialize(
                listener
                , "YOUR_VK_APP_ID"
                , VKAccessToken.tokenFromSharedPreferences(context, TOKEN_EXTRA_KEY));
    }

    public static void Authorize(){
        VKSdk.authorize(SCOPE, true, false);
    }

    /**
     * Passes clearTable false, so stored rows are merged rather than wiped; if no session can be
     * restored, the listener gets error and no request is sent.
     */
    public static void updateData(IRequestListener requestListener, Context context){
        if (VKSdk.wakeUpSession()) {
            getAndSaveFriends(requestListener, false, context);
        }else{
            requestListener.error();
        }
    }

    /**
     * Saves each returned friend, keeping the stored id and notification dates when its uid is
     * already in the table, and deletes stored friends missing from the response. With clearTable
     * true the table is emptied first, so nothing is carried over.
     */
    public static void getAndSaveFriends(final IRequestListener iRequestListener, final boolean clearTable, final Context context){
        VKRequest req = VKApi.friends().get(VKParameters.from("fields", "uid,first_name,last_name,nickname,sex,bdate,country,city"));
        req.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Runs inside the callback, so the given context must still be usable when the
                // response arrives.
                SqlHelper.initialize(context);
                FriendsJsonWorkerVK friendJsonWorker = new FriendsJsonWorkerVK();
                FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();
                if (clearTable) {
                    friendsSqlWorker.removeAllFromDb();
                }
                JSONObject jsonFriends = response.json;
                // Indexed by uid so each response item finds its stored row in one lookup; matched
                // entries are removed, leaving only friends the server no longer returns.
                Map<String, Friends> friendsFromDbMap = new HashMap<>();
                List<Friends> friendsList = friendsSqlWorker.loadListAll();
                for(Friends friends : friendsList){
                    friendsFromDbMap.put(friends.getUid(), friends);
                }
                try {
                    JSONObject jResponse = jsonFriends.getJSONObject("response");
                    JSONArray items = jResponse.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Friends friends = friendJsonWorker.loadFromJson(item);
                        Friends fromDb = friendsFromDbMap.get(friends.getUid());
                        if(fromDb != null){
                            // Carrying over the stored id and notification dates keeps them when
                            // the newly parsed object is saved.
                            friends.setNotificationShownDates(fromDb.getNotificationShownDates());
                            friends.setId(fromDb.getId());
                            friendsFromDbMap.remove(friends.getUid());
                        }
                        friendsSqlWorker.saveToDB(friends);
                    }
                    // Entries left here were not in the response: stored uids A, B and C with A
                    // and C returned leave B, which is deleted.
                    Iterator<String> iterator = friendsFromDbMap.keySet().iterator();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        friendsSqlWorker.removeFromDb(friendsFromDbMap.get(key));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    iRequestListener.error();
                    return;
                }
                // Reached only after all items are saved and all stale rows removed.
                iRequestListener.success();
            }

            @Override
            public void onError(VKError error) {
                iRequestListener.error();
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // A failed attempt is retried; onError reports the final failure once.
            }
        });
    }
}
