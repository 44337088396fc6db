package com.valdelix.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How much the user has used the help: seconds spent in help dialogs ("time_spent", saved by
 * HelpActivity) and tutorials opened ("tutorial_count").
 */
public class UsageStats {
    /**
     * The file name and keys must match those HelpActivity writes.
     */
    private static final String PREFS = "com.fahalang.mobilebank";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 0 to 100: up to 50 points for time (one per 12 seconds, full at 10 minutes) and up to 50
     * for tutorials (10 each, full at 5).
     */
    public static int getUsageScore(Context context) {
        // e.g. 300 seconds and 2 tutorials give 25 + 20 = 45.
        long seconds = prefs(context).getLong("time_spent", 0);
        int timePoints = (int) Math.min(50, seconds / 12);
        int tutorialPoints = Math.min(50, getTutorialCount(context) * 10);
        return timePoints + tutorialPoints;
    }

    public static int getTutorialCount(Context context) {
        return prefs(context).getInt("tutorial_count", 0);
    }

    /** Counts one tutorial opened. */
    public static void tutorialOpened(Context context) {
        // apply writes in the background but updates the in-memory value at once, so an immediate
        // read sees the new count.
        prefs(context).edit().putInt("tutorial_count", getTutorialCount(context) + 1).apply();
    }
}
