package com.valdelix.models;

import org.json.JSONObject;

/**
 * Amounts the user has already transferred today, online and through Shaparak.
 */
public class TransferTotals {
    private long online;
    private long shaparak;

    public static TransferTotals fromJson(JSONObject o) {
        TransferTotals t = new TransferTotals();
        // Missing totals read as 0, the same as nothing transferred today.
        t.online = o.optLong("online");
        t.shaparak = o.optLong("shaparak");
        return t;
    }

    public long getOnline() {
        return online;
    }

    public long getShaparak() {
        return shaparak;
    }
}
