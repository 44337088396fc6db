package com.valdelix.models;

import org.json.JSONObject;

/**
 * A one-time password sent by SMS: its id and how many minutes it stays valid.
 */
public class OtpInfo {
    private long id;
    private int lifeTimeMinute;

    public static OtpInfo fromJson(JSONObject o) {
        OtpInfo i = new OtpInfo();
        // The id identifies which code was sent when it is checked later.
        i.id = o.optLong("id");
        // Minutes, not seconds; a missing value reads as 0.
        i.lifeTimeMinute = o.optInt("lifeTimeMinute");
        return i;
    }

    public long getId() {
        return id;
    }

    public int getLifeTimeMinute() {
        return lifeTimeMinute;
    }
}
