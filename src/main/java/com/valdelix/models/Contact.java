/*
 * Converts a saved contact between JSON and an object holding its id, names and list of
 * ContactInfo numbers. fromJson and toJson use the same keys, so a contact written by toJson reads
 * back with the same values.
 */
package com.valdelix.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved transfer destination: a person with any number of account, loan, sheba and card numbers.
 */
public class Contact {
    private long id;
    private String name;
    private String lastName;
    private List<ContactInfo> contactInfoList;

    public Contact(long id, String name, String lastName, List<ContactInfo> contactInfoList) {
        this.id = id;
        this.name = name;
        this.lastName = lastName;
        this.contactInfoList = contactInfoList;
    }

    public static Contact fromJson(JSONObject o) {
        List<ContactInfo> infos = new ArrayList<>();
        JSONArray a = o.optJSONArray("contactInfoList");
        // A missing contactInfoList array is checked in the loop condition and gives an empty
        // list. Missing names read as empty strings and a missing id reads as 0.
        for (int i = 0; a != null && i < a.length(); i++)
            infos.add(ContactInfo.fromJson(a.optJSONObject(i)));
        return new Contact(o.optLong("id"), o.optString("name", ""), o.optString("lastName", ""), infos);
    }

    public JSONObject toJson() throws JSONException {
        JSONArray a = new JSONArray();
        // Needs a non-null list. Each entry goes through ContactInfo.toJson in list order, so the
        // array keeps the list's order.
        for (ContactInfo info : contactInfoList)
            a.put(info.toJson());
        return new JSONObject().put("id", id).put("name", name).put("lastName", lastName).put("contactInfoList", a);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public List<ContactInfo> getContactInfoList() {
        return contactInfoList;
    }
}
