/*
 * Wraps a FriendsData record and exposes its fields through getters and setters, while the server
 * id and parent id are fixed at zero and their setters discard the value. It also keeps a
 * semicolon-separated list of "day.month.year" strings for the days a notification was shown:
 * addShown appends to that list and wasShown searches it. Every accessor goes through getData, so
 * a null record is replaced by an empty FriendsData before any read or write.
 */
package com.gallanex.social.datasource.dataobjects;

import android.text.TextUtils;

import com.gallanex.social.datasource.data.FriendsData;

public class Friends extends BaseDataObject {
    private FriendsData data = new FriendsData();

    @Override
    public long getId() {
        return getData().id;
    }

    @Override
    public long getServerId() {
        // Constant zero, so any code that groups rows by server id sees every Friends under the
        // same key.
        return 0;
    }

    @Override
    public void setServerId(long serverId) { }

    @Override
    public long getParentId() {
        return 0;
    }

    @Override
    public void setParentId(long parentId) { }

    @Override
    public void setId(long id) {
        getData().id = id;
    }

    public String getCity() {
        return getData().city;
    }

    public String getUid() {
        return getData().uid;
    }

    public String getFirst_name() {
        return getData().first_name;
    }

    public String getLast_name() {
        return getData().last_name;
    }

    public String getNickname() {
        return getData().nickname;
    }

    public String getSex() {
        return getData().sex;
    }

    public String getCountry() {
        return getData().country;
    }

    public void setCity(String city) {
        getData().city = city;
    }

    public void setUid(String uid) {
        getData().uid = uid;
    }

    public void setFirst_name(String first_name) {
        getData().first_name = first_name;
    }

    public void setLast_name(String last_name) {
        getData().last_name = last_name;
    }

    public void setNickname(String nickname) {
        getData().nickname = nickname;
    }

    public void setSex(String sex) {
        getData().sex = sex;
    }

    public void setCountry(String country) {
        getData().country = country;
    }

    public int getDay() {
        return getData().day;
    }

    public void setDay(int day) {
        getData().day = day;
    }

    public int getMonth() {
        return getData().month;
    }

    public void setMonth(int month) {
        getData().month = month;
    }

    public String getNotificationShownDates() {
        return getData().notificationShownDates;
    }

    public void setNotificationShownDates(String notificationShownDates) {
        getData().notificationShownDates = notificationShownDates;
    }

    /**
     * Matches by exact string equality against each ";"-separated entry, so the date must be built
     * by the same getDateString that addShown uses. A null or empty list means nothing was shown
     * and gives false.
     */
    public boolean wasShown(int year, int month, int day) {
        String dateString = getDateString(year, month, day);
        if (!TextUtils.isEmpty(getData().notificationShownDates)) {
            String[] shownArray = getData().notificationShownDates.split(";");
            for (String dateShown : shownArray) {
                if (dateString.equals(dateShown)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addShown(int year, int month, int day) {
        String dateString = getDateString(year, month, day);
        // An empty or null list starts with the bare date so there is no leading separator.
        // Otherwise ";" and the date are appended. Duplicates are not checked, so calling this
        // twice for one day stores that day twice.
        if (TextUtils.isEmpty(getData().notificationShownDates))
            getData().notificationShownDates = dateString;
        else
            getData().notificationShownDates += ";" + dateString;
    }

    private String getDateString(int year, int month, int day) {
        // The numbers are not zero-padded: year 5, month 3, day 7 gives "7.3.5", which would not
        // match a stored "07.03.5".
        return String.format("%s.%s.%s", day, month, year);
    }

    public void setData(FriendsData data) {
        this.data = data;
    }

    @Override
    public FriendsData getData() {
        // Recreating the record here means setData(null) followed by any getter or setter works on
        // a fresh empty record instead of throwing.
        if(data == null){
            data = new FriendsData();
        }
        return data;
    }
}
