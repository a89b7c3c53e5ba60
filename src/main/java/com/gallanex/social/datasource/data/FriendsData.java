/*
 * Plain row holder for the friends table; every public field must keep the exact name of its
 * FriendsFields column.
 */
package com.gallanex.social.datasource.data;

/**
 * One row of the friends table. Months are 1-based; 0 means the birthday is unknown.
 */
public class FriendsData extends BaseData {
    public long id;
    public String uid;
    public String first_name;
    public String last_name;
    public String nickname;
    public String sex;
    public String country;
    public String city;
    public int day;
    public int month;
    /**
     * OdnoklassnikiHelper copies this value from the stored row onto the refreshed friend, so it
     * survives syncs.
     */
    public String notificationShownDates;
}
