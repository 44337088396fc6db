package com.valdelix.models;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Public information of the fund's branch: web site, latest app version and where to get it, and
 * the support desk's hours and numbers.
 */
public class BranchInfo {
    private String website;
    private String version;
    private String downloadUrl;
    private boolean mandatoryUpdate;
    /** Support hours as minutes after midnight, e.g. 480 for 08:00. */
    private int supportStartMinutes;
    /**
     * Exclusive end of the support hours, in minutes after midnight like the start.
     */
    private int supportEndMinutes;
    private String supportPhone;
    private String smsCenterNumber;

    public static BranchInfo fromJson(JSONObject o) {
        BranchInfo b = new BranchInfo();
        b.website = o.optString("website", "");
        b.version = o.optString("version", "");
        b.downloadUrl = o.optString("downloadUrl", "");
        b.mandatoryUpdate = o.optBoolean("mandatoryUpdate");
        b.supportStartMinutes = o.optInt("supportStartMinutes");
        b.supportEndMinutes = o.optInt("supportEndMinutes");
        b.supportPhone = o.optString("supportPhone", "");
        // A missing or JSON-null SMS number stays null, while the other strings fall back to empty
        // text.
        b.smsCenterNumber = o.isNull("smsCenterNumber") ? null : o.optString("smsCenterNumber");
        return b;
    }

    public String getWebsite() {
        return website;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isMandatoryUpdate() {
        return mandatoryUpdate;
    }

    /** Support hours as text, e.g. "08:00 تا 16:00". */
    public String getSupportTime() {
        // Locale.US keeps Latin digits whatever the device locale; 930 minutes formats as 15:30.
        return String.format(Locale.US, "%02d:%02d تا %02d:%02d", supportStartMinutes / 60, supportStartMinutes % 60,
                supportEndMinutes / 60, supportEndMinutes % 60);
    }

    /** True when the local time lies within the support hours. */
    public boolean isSupportActive() {
        // Uses the device clock and its default time zone.
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The end is exclusive: with 480 and 960, 16:00 is already outside. A start equal to or
        // after the end is never active, so a range across midnight never matches.
        return minutes >= supportStartMinutes && minutes < supportEndMinutes;
    }

    public int getSupportStartMinutes() {
        return supportStartMinutes;
    }

    public int getSupportEndMinutes() {
        return supportEndMinutes;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSmsCenterNumber() {
        return smsCenterNumber;
    }
}
