package com.valdelix.models;

import org.json.JSONObject;

/**
 * Insurance premium due on a loan.
 */
public class InsuranceInfo {
    private long amount;

    public static InsuranceInfo fromJson(JSONObject o) {
        InsuranceInfo i = new InsuranceInfo();
        i.amount = o.optLong("amount");
        return i;
    }

    public long getAmount() {
        return amount;
    }
}
