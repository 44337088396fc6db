package com.valdelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.BaseActivity;
import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.fragment.AuthenticationFragment;
import com.valdelix.utilities.AppSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.loan.core.SessionManager;
import bankserver.BankServer;

/**
 * Shared steps of the tests: a fresh bank server stand-in on the port of R.string.url, the app's
 * static session cleared, waiting for background requests, and the login as a user does it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Stops first so that a server left running by an earlier test frees the port before it is
     * bound again.
     */
    public static void startServer() throws Exception {
        BankServer.stop();
        BankServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort());
        // The session fields are static, so they outlive a test; without these resets one test's
        // login, expiry or timer would carry into the next.
        AppSession.clear();
        AppSession.account = null;
        SessionManager.getInstance().setExpired(false);
        BaseActivity.sessionTimer = null;
    }

    /** Runs the main looper until the condition holds (requests run on real background threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Waits at most 15 s. The main looper is idled each round because the answers of
        // background requests are posted to it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // Gives the request threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the deadline, so a condition that became true at the last moment
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        view.performClick();
        // Runs the work the click posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content fragment of the BasicDialogFragment shown under tag, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T dialogContent(FragmentActivity activity, String tag) {
        // Waits for the content fragment as well as the dialog, because the child is added in a
        // later transaction than the dialog.
        waitFor(() -> {
            Fragment d = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null;
        });
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The next activity that the given one started, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only the head of the started queue is checked. If another activity was started first,
        // this times out.
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        // getNextStartedActivity takes the intent off the queue, so the next call sees the
        // following one.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The device verification form, once shown (the release notes dialog may share its tag). */
    private static Fragment verification(FragmentActivity login) {
        // Searched by type and view rather than by tag. A form whose view is not yet created is
        // skipped.
        for (Fragment dialog : login.getSupportFragmentManager().getFragments())
            for (Fragment content : dialog.getChildFragmentManager().getFragments())
                if (content instanceof AuthenticationFragment && content.getView() != null)
                    return content;
        return null;
    }

    public static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen fills AppSession.account from its startup requests. Activities it
        // started are cleared so that next() later sees only the one started by logging in.
        waitFor(() -> AppSession.account != null);
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    /** Logs in from the login screen, verifying the device on the way, and opens the main screen. */
    public static MainActivity login(String userName, String password) {
        LoginActivity login = startLogin();
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        login.btnLogin_Click(null);
        // Device verification may or may not be asked for, so this waits for either the form or a
        // started activity.
        waitFor(() -> verification(login) != null || shadowOf(login).peekNextStartedActivity() != null);
        Fragment auth = verification(login);
        if (auth != null) {
            ((EditText) auth.getView().findViewById(R.id.txtAuthPassword)).setText(password);
            click(auth.getView().findViewById(R.id.btnVerify));
        }
        MainActivity main = next(login, MainActivity.class);
        // Lets the main screen's posted startup work run before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
