package com.valdelix.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A card payment started at the bank gateway: the gateway page's address (GET) and the page that
 * posts to the gateway (POST).
 */
public class StartPayment implements Serializable {
    /**
     * Both fields are Strings, which keeps the class Serializable for passing between screens.
     */
    private String bankUrl;
    private String dynamicRedirectionPage;

    public static StartPayment fromJson(JSONObject o) {
        StartPayment p = new StartPayment();
        p.bankUrl = o.optString("bankUrl", "");
        // A missing address reads as empty text, never null.
        p.dynamicRedirectionPage = o.optString("dynamicRedirectionPage", "");
        return p;
    }

    public String getBankUrl() {
        return bankUrl;
    }

    public String getDynamicRedirectionPage() {
        return dynamicRedirectionPage;
    }
}
