package com.valdelix.models;

import org.json.JSONObject;

/**
 * A loan's installment (insurance) amount, as the installment payment pre-fills it.
 */
public class InsuranceInfo {
    private long amount;

    public static InsuranceInfo fromJson(JSONObject o) {
        InsuranceInfo i = new InsuranceInfo();
        // A missing amount reads as 0.
        i.amount = o.optLong("amount");
        return i;
    }

    public long getAmount() {
        return amount;
    }
}
