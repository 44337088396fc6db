package com.valdelix.utilities;

import com.valdelix.models.Account;
import com.valdelix.models.AccountLimits;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.User;

import java.util.List;

/**
 * State of the running app and of the logged-in session, shared by all screens.
 */
public class AppSession {
    /** The app's own package; features of this fund's build check it. */
    public static String brand = "com.fahalang.mobilebank";
    /** Branch info, loaded on the login screen. */
    public static BranchInfo account;
    /**
     * Static fields hold one session per process and are lost when the process dies.
     */
    public static AccountLimits accountLimits;
    public static List<Account> accounts;
    public static List<Contact> contacts;
    public static String userName;
    public static String displayName;
    /**
     * Kept in memory until clear().
     */
    public static String password;
    /** Session token sent in the Authorization header. */
    public static String token;
    public static long userId;
    /** True once this device has verified the user before. */
    public static boolean userVerified;
    /** True while any screen of the app is paused. */
    public static boolean inBackground;
    /** Set when the server rejected the token; screens then ask for a new login. */
    public static boolean loginRequired;
    /** True while the login's requests are in flight. */
    public static boolean waiting;
    /**
     * Read through the getters below, which return 0 or null while it is unset.
     */
    private static ClientInfo clientInfo;

    public static void setToken(String token) {
        AppSession.token = token;
        // A new token also ends any pending demand for a new login.
        loginRequired = false;
    }

    public static void setUserId(long userId) {
        AppSession.userId = userId;
    }

    /** Keeps the logged-in user's client; its user gives the name shown on receipts. */
    public static void setClientInfo(ClientInfo info) {
        clientInfo = info;
        // A null info keeps the previous display name; clear() resets it.
        if (info != null)
            displayName = info.getUser().getDisplayName();
    }

    public static long getClientId() {
        // 0 before the client info is loaded or after clear().
        return clientInfo != null ? clientInfo.getClientId() : 0;
    }

    /** Number of the login session the server opened for this client; 0 before login. */
    public static long getLoginToken() {
        return clientInfo != null ? clientInfo.getSessionId() : 0;
    }

    /** The logged-in user's id; 0 when nobody is logged in. */
    public static long getSessionId() {
        return userId;
    }

    /** The logged-in user, or null before the client info is loaded. */
    public static User getUser() {
        return clientInfo != null ? clientInfo.getUser() : null;
    }

    /** Forgets everything of the session (logout or expiry); branch info stays. */
    public static void clear() {
        // account (branch info) and brand are not touched.
        clientInfo = null;
        accountLimits = null;
        accounts = null;
        contacts = null;
        userName = null;
        displayName = null;
        password = null;
        token = null;
        // 0 is what getSessionId reports when nobody is logged in.
        userId = 0;
        userVerified = false;
        loginRequired = false;
        // Clearing waiting here means a load still running when clear() is called must set it
        // again itself.
        waiting = false;
    }
}
