/*
 * One release-note entry, parsed from JSON or rebuilt from a Parcel. writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.valdelix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One change listed for an app version. Parcelable, as lists of notes travel in bundles.
 */
public class ReleaseNote implements Parcelable {
    private String version;
    private String title;
    private String description;

    /**
     * Android looks up this field, by this exact name, to recreate notes from a Parcel.
     */
    public static final Creator<ReleaseNote> CREATOR = new Creator<ReleaseNote>() {
        @Override
        public ReleaseNote createFromParcel(Parcel in) {
            // Reads version, title and description in the order writeToParcel writes them.
            // Reordering either side would swap the fields.
            ReleaseNote n = new ReleaseNote();
            n.version = in.readString();
            n.title = in.readString();
            n.description = in.readString();
            return n;
        }

        @Override
        public ReleaseNote[] newArray(int size) {
            return new ReleaseNote[size];
        }
    };

    /**
     * Missing keys read as empty strings.
     */
    public static ReleaseNote fromJson(JSONObject o) {
        ReleaseNote n = new ReleaseNote();
        n.version = o.optString("version", "");
        n.title = o.optString("title", "");
        n.description = o.optString("description", "");
        return n;
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(title);
        dest.writeString(description);
    }
}
