package app.loan.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings on this device: session timeout, fingerprint login, remembered user name
 * and first run. Every instance reads and writes the same preferences, so a change made on the
 * settings screen is seen by all screens at once.
 */
public class SecureSettings {

    private static final String PREFS = "com.fahalang.mobilebank.settings";
    private static final String PAUSE_TIME = "pause_time";
    private static final String TIMEOUT_ENABLED = "timeout_enabled";
    private static final String TIMEOUT_SECONDS = "timeout_seconds";
    private static final String FINGERPRINT = "fingerprint_enabled";
    private static final String SAVED_USER_NAME = "saved_user_name";
    private static final String SAVED_PASSWORD = "saved_password";
    private static final String REMEMBER_USER_NAME = "remember_user_name";
    private static final String FIRST_RUN = "first_run";

    private final SharedPreferences prefs;

    public SecureSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return seconds since the app was last paused, 0 when it never was
     */
    public long getIdleTime() {
        long pauseTime = prefs.getLong(PAUSE_TIME, 0);
        return pauseTime == 0 ? 0 : (System.currentTimeMillis() - pauseTime) / 1000;
    }

    /**
     * Records now as the moment the app went to the background.
     */
    public void markPaused() {
        prefs.edit().putLong(PAUSE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Records the pause and writes everything at once, as the process may be ended in the
     * background.
     */
    public void persistState() {
        markPaused();
        save();
    }

    /**
     * Writes the settings to storage now.
     */
    public void save() {
        prefs.edit().commit();
    }

    public int getTimeoutSeconds() {
        return prefs.getInt(TIMEOUT_SECONDS, 300);
    }

    public void setTimeoutSeconds(int seconds) {
        prefs.edit().putInt(TIMEOUT_SECONDS, seconds).apply();
    }

    public boolean isTimeoutEnabled() {
        return prefs.getBoolean(TIMEOUT_ENABLED, true);
    }

    public void setTimeoutEnabled(boolean enabled) {
        prefs.edit().putBoolean(TIMEOUT_ENABLED, enabled).apply();
    }

    public boolean isFingerprintEnabled() {
        return prefs.getBoolean(FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        prefs.edit().putBoolean(FINGERPRINT, enabled).apply();
    }

    public String getSavedUserName() {
        return prefs.getString(SAVED_USER_NAME, null);
    }

    public String getSavedPassword() {
        return prefs.getString(SAVED_PASSWORD, null);
    }

    /**
     * Keeps the credentials a fingerprint login fills in.
     */
    public void setSavedCredentials(String userName, String password) {
        prefs.edit().putString(SAVED_USER_NAME, userName).putString(SAVED_PASSWORD, password).apply();
    }

    public boolean isRememberUserName() {
        return prefs.getBoolean(REMEMBER_USER_NAME, false);
    }

    public void setRememberUserName(boolean remember) {
        prefs.edit().putBoolean(REMEMBER_USER_NAME, remember).apply();
    }

    public boolean isFirstRun() {
        return prefs.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }
}
