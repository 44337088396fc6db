package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mobile bank user. The login screen fills user name and password; the server's replies fill
 * the rest.
 */
public class User {
    private long userId;
    private String userName;
    private String password;
    private String customerId;
    private String token;
    private String displayName;
    private String fullName;

    public static User fromJson(JSONObject o) {
        User u = new User();
        u.userId = o.optLong("userId");
        u.userName = o.optString("userName", "");
        // Replies may carry no password; it then reads as empty text.
        u.password = o.optString("password", "");
        u.customerId = o.optString("customerId", "");
        u.token = o.optString("token", "");
        u.displayName = o.optString("displayName", "");
        u.fullName = o.optString("fullName", "");
        return u;
    }

    /**
     * Login body: user name (Base64) and password hash.
     */
    public JSONObject toJson() throws JSONException {
        // Only these two keys go; id, token and names are never in the login body. A null name or
        // password drops its key.
        return new JSONObject().put("userName", userName).put("password", password);
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getToken() {
        return token;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The full name, or the display name when the server sent none. */
    public String getFullName() {
        // fromJson never leaves fullName null, but an empty one still falls back; an empty
        // displayName then gives empty text.
        return fullName == null || fullName.isEmpty() ? displayName : fullName;
    }
}
