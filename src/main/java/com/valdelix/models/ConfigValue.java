/*
 * Immutable key/value pair for one server setting, built from a JSON object by fromJson or
 * directly through the constructor.
 */
package com.valdelix.models;

import org.json.JSONObject;

/**
 * One server-side setting, e.g. ActiveOnlineTransferRequest = "1".
 */
public class ConfigValue {
    private final String key;
    private final String value;

    public ConfigValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A missing key or value reads as an empty string, so parsed settings never hold null.
     */
    public static ConfigValue fromJson(JSONObject o) {
        return new ConfigValue(o.optString("key", ""), o.optString("value", ""));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
