/*
 * Base for the app's screens that ends the session after too long in the background. onPause
 * records a static pause time and persists the SecureSettings state. onResume compares the elapsed
 * time with getTimeoutSeconds and, on any screen but LoginActivity, shows a warning dialog.
 * Dismissing that dialog marks the SessionManager session expired and finishes the screen. Every
 * other screen sees the flag in its own onResume and finishes: MainActivity restarts the app and
 * LoginActivity clears the flag.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.UpdateFragment;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.AppLogger;
import app.loan.core.DialogHelper;
import app.loan.core.SecureSettings;
import app.loan.core.SessionManager;
import app.loan.listeners.RefreshListener;

public class BaseActivity extends AppCompatActivity implements BasicDialogFragment.DismissListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static so a single SecureSettings serves all screens; the first onCreate to run creates it.
     */
    public static SecureSettings sessionTimer;
    /**
     * Static so the pause of one screen and the resume of the next compare against the same
     * moment; 0 means no pause has happened yet and counts as no idle time.
     */
    private static long lastPauseTime = 0;
    /**
     * True while the time-up warning is showing, so a subclass that overrides onDismissed, such as
     * ContactsActivity, can tell that dismissal apart from its own dialogs.
     */
    private boolean timedOut;

    private void showTimeUpDialog() {
        timedOut = true;
        BasicDialogFragment dialog = new BasicDialogFragment();
        Fragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        Bundle fragmentArgs = new Bundle();
        args.putString("dialog_title", "اخطار");
        fragmentArgs.putString("message", getString(R.string.warning_time_up));
        fragmentArgs.putInt("image_id", R.raw.warning);
        dialog.setArguments(args);
        fragment.setArguments(fragmentArgs);
        dialog.setContentFragment(fragment);
        dialog.setDismissListener(this);
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public void onDismissed() {
        timedOut = false;
        SessionManager.getInstance().setExpired(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sessionTimer == null) {
            sessionTimer = new SecureSettings(this);
        }
        AppUtils.initWindow(this);
        timedOut = false;
    }

    /** A screen that started an activity for a result (e.g. a card payment) reloads when it comes back. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this instanceof RefreshListener)
            ((RefreshListener) this).onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSession.inBackground = true;
        lastPauseTime = System.currentTimeMillis();
        sessionTimer.persistState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.inBackground = false;
        if (AppSession.loginRequired) {
            DialogHelper.showLoginRequired(this);
        }
        AppUtils.applyScreenSecurity(this);

        // Seconds are turned into milliseconds: with 300 seconds the limit is 300000 ms, so a
        // 301000 ms pause times out and a 299000 ms pause does not.
        long timeout = sessionTimer.getTimeoutSeconds() * 1000;
        long idleTime = 0;

        if (lastPauseTime != 0) {
            idleTime = System.currentTimeMillis() - lastPauseTime;
        }
        AppLogger.log(TAG, "Application is idle for " + idleTime + " miliseconds");

        // Only a strict excess counts, the login screen never times out, and nothing happens when
        // the timeout is disabled.
        boolean sessionTimedOut = sessionTimer.isTimeoutEnabled() && !(this instanceof LoginActivity) && idleTime > timeout;

        if (sessionTimedOut) {
            showTimeUpDialog();
        } else if (SessionManager.getInstance().isExpired()) {
            boolean isLoginScreen = (this instanceof LoginActivity);
            if (isLoginScreen) {
                SessionManager.getInstance().setExpired(false);
            }
            if (this instanceof MainActivity) {
                AppUtils.restart(this, true);
            }

            if (!isLoginScreen) {
                finish();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppUtils.applyScreenSecurity(this);
    }
}
