package com.valdelix.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Change of a saved contact: its name, last name and numbers; numbers with id 0 are new ones.
 * Numbers are removed one by one, not through this.
 */
public class UpdateContact {
    private long id;
    private String name;
    private String lastName;
    private List<ContactInfo> contactInfoList;

    public UpdateContact(long id, String name, String lastName, List<ContactInfo> contactInfoList) {
        this.id = id;
        this.name = name;
        this.lastName = lastName;
        this.contactInfoList = contactInfoList;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray a = new JSONArray();
        // Every number in the list is sent: existing ones with their id, new ones with id 0. An
        // empty list sends an empty array; a null list throws here.
        for (ContactInfo info : contactInfoList)
            a.put(info.toJson());
        // Same keys as Contact.toJson.
        return new JSONObject().put("id", id).put("name", name).put("lastName", lastName).put("contactInfoList", a);
    }
}
