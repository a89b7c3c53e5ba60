/*
 * Maps one VK user entry to a Friends object. The uid comes from "id", or from "uid" when "id" is
 * absent. Country and city may each be an object with a title or a plain value. The birthday
 * supplies day and month from the first two dot-separated parts of bdate.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.dataobjects.Friends;

import org.json.JSONObject;

/**
 * Builds a Friends from a VK user: bdate is "D.M" or "D.M.YYYY", country and city are objects with
 * a title (or plain values).
 */
public class FriendsJsonWorkerVK {

    public Friends loadFromJson(JSONObject json) {
        Friends friends = new Friends();
        // When neither key exists, the uid is the empty string, and such friends share one key in
        // the uid-keyed merge.
        friends.setUid(json.optString("id", json.optString("uid")));
        friends.setFirst_name(json.optString("first_name"));
        friends.setLast_name(json.optString("last_name"));
        friends.setNickname(json.optString("nickname"));
        friends.setSex(json.optString("sex"));
        friends.setCountry(getTitle(json, "country"));
        friends.setCity(getTitle(json, "city"));

        // The dot is escaped because split takes a regex. "17.5.1990" and "17.5" both give day 17
        // and month 5, while a missing bdate gives one part and leaves both unset.
        String[] bdate = json.optString("bdate").split("\\.");
        if (bdate.length >= 2) {
            friends.setDay(Integer.parseInt(bdate[0]));
            friends.setMonth(Integer.parseInt(bdate[1]));
        }
        return friends;
    }

    private static String getTitle(JSONObject json, String key) {
        // optJSONObject returns null for a non-object value, so a plain number or string falls
        // through to optString, and an absent key gives "".
        JSONObject object = json.optJSONObject(key);
        if (object != null)
            return object.optString("title");
        return json.optString(key);
    }
}
