/*
 * Builds the JSON body that saves one number as a contact. Each setter stores its field and
 * returns this, so calls chain before toJson.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer destination to save as a contact after a transfer. Setters return this for chaining.
 */
public class ContactInsert {
    private int clientID;
    private String name;
    private String lastName;
    private int type;
    private String value;

    public ContactInsert setClientID(int clientID) {
        this.clientID = clientID;
        return this;
    }

    public ContactInsert setName(String name) {
        this.name = name;
        return this;
    }

    public ContactInsert setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    /** A ContactInfoType ordinal. */
    public ContactInsert setType(int type) {
        this.type = type;
        return this;
    }

    public ContactInsert setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * The clientID field goes out under the key clientId. Numbers never set are sent as 0, while a
     * null string drops its key, because JSONObject.put removes a key for a null value.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("clientId", clientID).put("name", name).put("lastName", lastName)
                .put("type", type).put("value", value);
    }
}
