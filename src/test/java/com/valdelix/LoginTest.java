/*
 * Robolectric tests for the login screen and the screens opened from it, each run against a
 * freshly started in-process bank server that is stopped afterwards. Static helpers, which
 * RecoveryTest also imports, read a TextView's text from an activity's decor view or a fragment's
 * view, return the message of the latest alert dialog if it is still showing, and expose the main
 * looper's shadow for stepping queued tasks. Tests cover release notes and version info, field
 * validation and the wrong-password shake, remembered credentials and fingerprint login, mandatory
 * updates, the info screens and expired sessions.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;
import com.valdelix.fragment.*;
import com.valdelix.utilities.AppSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import app.loan.core.SecureSettings;
import app.loan.ui.TabsAdapter;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Release notes and update prompts are both found as the BasicDialogFragment dialog by this
     * tag.
     */
    static final String TAG = BasicDialogFragment.TAG;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : ((Fragment) in).getView();
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when there is no dialog or the latest one was dismissed, so the
        // contains() checks used in loops never hit null.
        return d != null && d.isShowing() ? "" + shadowOf(d).getMessage() : "";
    }

    static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    @Test
    public void startShowsFieldsWebsiteVersionAndNewReleaseNotes() throws Exception {
        // Appends a note for version 1.70, below the 1.71 build version asserted next, before the
        // screen starts. The notes dialog is still expected to hold exactly 2 entries.
        BankServer.state().getJSONArray("releaseNotes").put(new org.json.JSONObject().put("version", "1.70").put("title", "old"));
        LoginActivity login = startLogin();
        for (int id : new int[]{R.id.txtUserName, R.id.txtPassword, R.id.btnSupport, R.id.btnAbout, R.id.btnInstall})
            assertTrue(login.findViewById(id).isShown());
        assertEquals("1.71.4000813.1", text(login, R.id.txtBuildVersion));
        assertTrue(text(login, R.id.lblAddress).contains("fahalang"));
        Fragment notes = dialogContent(login, TAG);
        assertEquals("انتقال وجه آنلاین", text(notes, R.id.lblNoteTitle));
        assertEquals(2, ((ViewGroup) notes.getView().findViewById(R.id.notesContainer)).getChildCount());
        // With the session account cleared, a second start shows no notes dialog after the looper
        // idles.
        AppSession.account = null;
        LoginActivity again = startLogin();
        looper().idle();
        assertNull(dialog(again, TAG));
        // With the server stopped and no account, the install button is pressed only to check that
        // it does not throw.
        BankServer.stop();
        AppSession.account = null;
        click(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnInstall));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = startLogin();
        login.btnLogin_Click(null);
        assertEquals(login.getString(R.string.error_null_user_name), lastToast());
        type(login, R.id.txtUserName, "ali");
        login.btnLogin_Click(null);
        assertEquals(login.getString(R.string.error_null_password), lastToast());
        type(login, R.id.txtPassword, "Ali@9999");
        View password = login.findViewById(R.id.txtPassword);
        // Clearing any earlier animation means the non-null getAnimation() at the end can only
        // come from the wrong-password attempt.
        password.clearAnimation();
        login.btnLogin_Click(null);
        // one task at a time: idle() would run the shake to its end
        while (!alert().contains("اشتباه"))
            looper().runOneTask();
        assertNotNull(password.getAnimation());
    }

    @Test
    public void loginVerifiesDeviceThenRemembersUserAndUsesFingerprint() {
        LoginActivity login = startLogin();
        ((CheckBox) login.findViewById(R.id.chk_remember)).setChecked(true);
        login("ali", "Ali@1234");
        // A login with remember checked must leave a positive session id, loaded contacts and
        // AppSession.waiting false.
        assertTrue(AppSession.getSessionId() > 0 && AppSession.contacts != null && !AppSession.waiting);
        // Credentials and the fingerprint flag are written straight into SecureSettings. The
        // shadow fingerprint manager reports hardware and one enrolled print, so the next login
        // screen prefills the user name and the finger button can complete the login.
        SecureSettings settings = new SecureSettings(login);
        settings.setFingerprintEnabled(true);
        settings.setSavedCredentials("ali", "Ali@1234");
        ShadowFingerprintManager sensor = Shadow.extract(login.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        login = startLogin();
        assertEquals("ali", text(login, R.id.txtUserName));
        click(login.findViewById(R.id.btn_finger));
        // The simulated successful scan must lead on to MainActivity.
        sensor.authenticationSucceeds();
        next(login, MainActivity.class);
    }

    @Test
    public void mandatoryUpdateBlocksLoginAndDownloadGoesToInstaller() throws Exception {
        // The server advertises 1.72 as a mandatory update. The dialog names that version, and a
        // login attempt leaves AppSession.waiting false.
        BankServer.state().getJSONObject("branchInfo").put("version", "1.72").put("mandatoryUpdate", true);
        LoginActivity login = startLogin();
        Fragment update = dialogContent(login, TAG);
        assertTrue(text(update, R.id.txtMessage).contains("1.72"));
        type(login, R.id.txtUserName, "ali");
        type(login, R.id.txtPassword, "Ali@1234");
        login.btnLogin_Click(null);
        assertFalse(AppSession.waiting);
        // Download starts the installer with a content URI whose path ends in 1.72.apk and a MIME
        // type ending in archive. The login screen's install button later opens that same URI.
        click(update.getView().findViewById(R.id.btnDownload));
        ShadowApplication app = shadowOf(login.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        assertTrue(install.getType().endsWith("archive") && install.getData().getPath().endsWith("1.72.apk"));
        assertEquals("content", install.getData().getScheme());
        click(login.findViewById(R.id.btnInstall));
        assertEquals(install.getData(), app.getNextStartedActivity().getData());
    }

    @Test
    public void opensNewFeaturesAboutAndSupport() {
        // Built directly, this login screen immediately starts NewFeaturesActivity, which next()
        // picks up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = next(login, NewFeaturesActivity.class).findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Moving to the last of the 5 pages and idling lets the pager create that fragment's view
        // before its title is read.
        pager.setCurrentItem(4);
        looper().idle();
        assertFalse(text(((TabsAdapter) pager.getAdapter()).getItem(4), R.id.txtTitle).isEmpty());
        click(login.findViewById(R.id.btnAbout));
        assertEquals("نسخه 1.71.4000813.1", text(next(login, AboutActivity.class), R.id.lbl_about_version));
        // The support check compares against the account data loaded from the server, so the test
        // waits for it first. The intent is read with a default of 1, so reading 0 shows the extra
        // was actually set.
        waitFor(() -> AppSession.account != null);
        click(login.findViewById(R.id.btnSupport));
        SupportActivity support = next(login, SupportActivity.class);
        assertEquals(0, support.getIntent().getIntExtra("open_type", 1));
        assertEquals(AppSession.account.getSupportTime(), text(support, R.id.lbl_support_time));
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        MainActivity main = login("ali", "Ali@1234");
        // Expiring sessions on the server makes the refresh set loginRequired. Settings, the next
        // screen opened, then shows the session alert, and confirming it leads to LoginActivity.
        BankServer.expireSessions();
        click(main.findViewById(R.id.action_refresh));
        waitFor(() -> AppSession.loginRequired);
        click(main.findViewById(R.id.btnSettings));
        SettingsActivity settings = next(main, SettingsActivity.class);
        waitFor(() -> alert().contains("نشست"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        next(settings, LoginActivity.class);
    }
}
