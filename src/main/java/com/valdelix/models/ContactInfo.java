package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One number saved for a contact; its type is a ContactInfoType ordinal.
 */
public class ContactInfo {
    private long id;
    /**
     * ContactInfoType ordinal: 0 Account, 1 Loan, 2 Sheba, 3 Card.
     */
    private int type;
    private String value;

    public ContactInfo(long id, int type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public static ContactInfo fromJson(JSONObject o) {
        // A missing id or type reads as 0, which is Account.
        return new ContactInfo(o.optLong("id"), o.optInt("type"), o.optString("value", ""));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("value", value);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /** Kinds of saved numbers, in the order of their stored ordinals. */
    public enum ContactInfoType {
        /**
         * Stored types are these ordinals, so reordering or inserting constants changes what saved
         * numbers mean.
         */
        Account, Loan, Sheba, Card
    }
}
