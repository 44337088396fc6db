package com.valdelix.models;

import org.json.JSONObject;

/**
 * The bank client behind the logged-in user: client and branch ids, the login session's number,
 * and the user's own record, whose fields (userName, displayName, fullName, ...) sit in the same
 * JSON object.
 */
public class ClientInfo {
    private long clientId;
    private long branchId;
    private long sessionId;
    private User user;

    public static ClientInfo fromJson(JSONObject o) {
        ClientInfo c = new ClientInfo();
        c.clientId = o.optLong("clientId");
        c.branchId = o.optLong("branchId");
        c.sessionId = o.optLong("sessionId");
        c.user = User.fromJson(o);
        return c;
    }

    public long getClientId() {
        return clientId;
    }

    public long getBranchId() {
        return branchId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public User getUser() {
        return user;
    }
}
