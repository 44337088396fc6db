package com.valdelix.models;

import org.json.JSONObject;

/**
 * The client behind the logged-in user: ids, the session's number, and the user's own record
 * (its fields sit in the same JSON object).
 */
public class ClientInfo {
    private long clientId;
    private long branchId;
    private long sessionId;
    private User user;

    public static ClientInfo fromJson(JSONObject o) {
        ClientInfo c = new ClientInfo();
        // Missing ids read as 0.
        c.clientId = o.optLong("clientId");
        c.branchId = o.optLong("branchId");
        c.sessionId = o.optLong("sessionId");
        // The user's keys sit on the same level as clientId, so the whole object is passed on.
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
