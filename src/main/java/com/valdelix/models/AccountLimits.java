package com.valdelix.models;

import org.json.JSONObject;

/**
 * Daily transfer limits of the user: online (inside the fund) and Shaparak (card network).
 */
public class AccountLimits {
    private long onlineMax;
    private long shaparakMax;

    public static AccountLimits fromJson(JSONObject o) {
        AccountLimits l = new AccountLimits();
        // A missing limit reads as 0.
        l.onlineMax = o.optLong("onlineMax");
        l.shaparakMax = o.optLong("shaparakMax");
        return l;
    }

    public long getOnlineMax() {
        return onlineMax;
    }

    public long getShaparakMax() {
        return shaparakMax;
    }
}
