/*
 * Maps one OK users.getInfo entry to a Friends object. Missing fields become empty strings through
 * optString, the nickname is always empty, and country and city are set only when a location
 * object is present. The birthday supplies month and day from its last two dash-separated parts.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.dataobjects.Friends;

import org.json.JSONObject;

/**
 * Builds a Friends from an OK user (users.getInfo): birthday is "YYYY-MM-DD" or "MM-DD", location
 * holds country and city.
 */
public class FriendsJsonWorkerOK {

    public Friends loadFromJson(JSONObject json) {
        Friends friends = new Friends();
        friends.setUid(json.optString("uid"));
        friends.setFirst_name(json.optString("first_name"));
        friends.setLast_name(json.optString("last_name"));
        friends.setNickname("");
        friends.setSex(json.optString("gender"));
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            friends.setCountry(location.optString("country"));
            friends.setCity(location.optString("city"));
        }

        // "1990-05-17" splits into three parts and "05-17" into two; either way the last two give
        // month 5 and day 17. An absent birthday becomes "", which splits into one part, so month
        // and day are left unset.
        String[] birthday = json.optString("birthday").split("-");
        if (birthday.length >= 2) {
            friends.setMonth(Integer.parseInt(birthday[birthday.length - 2]));
            friends.setDay(Integer.parseInt(birthday[birthday.length - 1]));
        }
        return friends;
    }
}
