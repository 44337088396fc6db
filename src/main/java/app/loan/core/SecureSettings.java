package app.loan.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings on this device (session timeout, fingerprint login, remembered user name,
 * first run); every instance shares one preferences file, so a change is seen by all screens.
 */
public class SecureSettings {

    private final SharedPreferences prefs;

    public SecureSettings(Context context) {
        // The application context keeps this object from holding on to a screen.
        prefs = context.getApplicationContext().getSharedPreferences("com.fahalang.mobilebank.settings", Context.MODE_PRIVATE);
    }

    /** Seconds since the app was last paused, 0 when it never was. */
    public long getIdleTime() {
        long pauseTime = prefs.getLong("pause_time", 0);
        // Whole seconds, rounded down: a pause 90,500 ms ago gives 90.
        return pauseTime == 0 ? 0 : (System.currentTimeMillis() - pauseTime) / 1000;
    }

    public void markPaused() {
        // apply writes in the background; commit in save writes before returning.
        prefs.edit().putLong("pause_time", System.currentTimeMillis()).apply();
    }

    /** Records the pause and writes at once, as the process may be ended in the background. */
    public void persistState() {
        markPaused();
        save();
    }

    public void save() {
        prefs.edit().commit();
    }

    public int getTimeoutSeconds() {
        // Defaults to 300 seconds, five minutes, until the user picks another value.
        return prefs.getInt("timeout_seconds", 300);
    }

    public void setTimeoutSeconds(int seconds) {
        prefs.edit().putInt("timeout_seconds", seconds).apply();
    }

    public boolean isTimeoutEnabled() {
        // The timeout starts enabled on a new install.
        return prefs.getBoolean("timeout_enabled", true);
    }

    public void setTimeoutEnabled(boolean enabled) {
        prefs.edit().putBoolean("timeout_enabled", enabled).apply();
    }

    public boolean isFingerprintEnabled() {
        return prefs.getBoolean("fingerprint_enabled", false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        prefs.edit().putBoolean("fingerprint_enabled", enabled).apply();
    }

    public String getSavedUserName() {
        return prefs.getString("saved_user_name", null);
    }

    public String getSavedPassword() {
        return prefs.getString("saved_password", null);
    }

    /** Keeps the credentials a fingerprint login fills in. */
    public void setSavedCredentials(String userName, String password) {
        // Both values are written in one edit, so they are stored together.
        prefs.edit().putString("saved_user_name", userName).putString("saved_password", password).apply();
    }

    public boolean isRememberUserName() {
        return prefs.getBoolean("remember_user_name", false);
    }

    public void setRememberUserName(boolean remember) {
        prefs.edit().putBoolean("remember_user_name", remember).apply();
    }

    public boolean isFirstRun() {
        // True until setFirstRun(false) is stored.
        return prefs.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean("first_run", firstRun).apply();
    }
}
