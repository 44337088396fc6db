/*
 * Robolectric tests for the settings, support and help screens, plus static helpers that
 * ContactsTest also imports. open() logs in and presses a main-screen button; row() returns the
 * item view at an adapter position, using recycler_view for settings and recyclerView elsewhere;
 * service() clicks a row and returns the tagged dialog's view. save() fills view-id/text pairs and
 * then presses a button, and alert() waits for a non-progress alert and returns its message. Tests
 * cover general settings, password and user-name changes, update checks, support dial and SMS,
 * card blocking, help stars and the timeout ticker.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;
import com.valdelix.components.StarView;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.utilities.AppSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.loan.core.SecureSettings;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    static <T extends Activity> T open(int button, Class<T> type) {
        MainActivity main = login("ali", "Ali@1234");
        click(main.findViewById(button));
        return next(main, type);
    }

    static View row(View list, int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for an off-screen row fails with a NullPointerException.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
    }

    static View row(Activity a, int i) {
        return row(a.findViewById(a instanceof SettingsActivity ? R.id.recycler_view : R.id.recyclerView), i);
    }

    static View service(FragmentActivity a, int i, String tag) {
        click(row(a, i));
        return dialogContent(a, tag).getView();
    }

    static void save(View v, int button, Object... fields) {
        // fields alternates view id and text. An odd count fails on fields[i + 1], and an empty
        // list only presses the button.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) v.findViewById((int) fields[i])).setText((String) fields[i + 1]);
        click(v.findViewById(button));
    }

    static String alert() {
        // ProgressDialog is a subclass of AlertDialog, so it is skipped to make sure the message
        // read is the result dialog's.
        waitFor(() -> latest() != null && !(latest() instanceof ProgressDialog));
        return shadowOf(latest()).getMessage().toString();
    }

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void check(View v, int id, boolean on) {
        ((CompoundButton) v.findViewById(id)).setChecked(on);
    }

    @Test
    public void generalSettings() {
        SettingsActivity s = open(R.id.btnSettings, SettingsActivity.class);
        // Row 3, the update entry, starts disabled here.
        assertFalse(row(s, 3).isEnabled());
        View v = service(s, 0, SettingsActivity.TAG);
        // A timeout of 0 is refused. With fingerprint on, the password "bad" fails the password
        // check, and the real password then saves the 90-second timeout together with the
        // credentials.
        save(v, R.id.btnSave, R.id.txtTimeoutSeconds, "0");
        assertEquals(s.getString(R.string.settings_error_timeout), lastToast());
        check(v, R.id.swFingerprint, true);
        save(v, R.id.btnSave, R.id.txtTimeoutSeconds, "90", R.id.txtPassword, "bad");
        assertEquals(s.getString(R.string.settings_error_password), lastToast());
        save(v, R.id.btnSave, R.id.txtPassword, "Ali@1234");
        SecureSettings set = new SecureSettings(s);
        assertEquals("90 ali Ali@1234", set.getTimeoutSeconds() + " " + set.getSavedUserName() + " " + set.getSavedPassword());
        waitFor(() -> dialog(s, SettingsActivity.TAG) == null);
        // Reopening the dialog and turning both switches off disables both settings and sets the
        // saved password to null.
        v = service(s, 0, SettingsActivity.TAG);
        check(v, R.id.swTimeout, false);
        check(v, R.id.swFingerprint, false);
        save(v, R.id.btnSave);
        assertEquals("false false null", set.isTimeoutEnabled() + " " + set.isFingerprintEnabled() + " " + set.getSavedPassword());
    }

    @Test
    public void changePasswordThenUserName() {
        SettingsActivity s = open(R.id.btnSettings, SettingsActivity.class);
        View v = service(s, 1, SettingsActivity.TAG);
        // Leaving the current password empty gives the empty-field toast first. The server rejects
        // a wrong current password, and a mismatched repeat is caught locally.
        save(v, R.id.btnSave, R.id.txtNewPassword, "New@1234", R.id.txtRepeatPassword, "New@1234");
        assertEquals(s.getString(R.string.password_error_empty), lastToast());
        save(v, R.id.btnSave, R.id.txtCurrentPassword, "Bad@1234");
        assertEquals("کلمه عبور فعلی صحیح نیست", alert());
        save(v, R.id.btnSave, R.id.txtCurrentPassword, "Ali@1234", R.id.txtRepeatPassword, "New@123");
        assertEquals(s.getString(R.string.password_error_repeat), lastToast());
        save(v, R.id.btnSave, R.id.txtRepeatPassword, "New@1234");
        waitFor(() -> dialog(s, SettingsActivity.TAG) == null);
        v = service(s, 2, SettingsActivity.TAG);
        // The user-name dialog refuses the old password, which shows the new one is in force. The
        // final login uses both new values.
        save(v, R.id.btnSave, R.id.txtCurrentPassword, "Ali@1234", R.id.txtNewUserName, "ali2", R.id.txtRepeatUserName, "ali2");
        assertEquals("کلمه عبور صحیح نیست", alert());
        save(v, R.id.btnSave, R.id.txtCurrentPassword, "New@1234", R.id.txtRepeatUserName, "ali3");
        assertEquals(s.getString(R.string.user_name_error_repeat), lastToast());
        save(v, R.id.btnSave, R.id.txtRepeatUserName, "ali2");
        waitFor(() -> dialog(s, SettingsActivity.TAG) == null);
        login("ali2", "New@1234");
    }

    @Test
    public void updateFailsSignatureCheck() throws Exception {
        // A server version of 1.72 makes the update row clickable, and the failed download is
        // reported in an alert.
        BankServer.state().getJSONObject("branchInfo").put("version", "1.72");
        click(row(open(R.id.btnSettings, SettingsActivity.class), 3));
        assertEquals("دانلود فایل با مشکل مواجه شد.", alert());
    }

    @Test
    public void updateWithoutAppInfoIsOff() {
        MainActivity main = login("ali", "Ali@1234");
        // With the session account cleared before settings opens, the update row stays disabled
        // even after a click.
        AppSession.account = null;
        click(main.findViewById(R.id.btnSettings));
        SettingsActivity s = next(main, SettingsActivity.class);
        click(row(s, 3));
        assertFalse(row(s, 3).isEnabled());
    }

    @Test
    public void dialSmsAndHours() {
        SupportActivity s = open(R.id.btnSupport, SupportActivity.class);
        assertEquals(2, ((ViewGroup) s.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals("08:00 تا 16:00", ((TextView) s.findViewById(R.id.lbl_support_time)).getText());
        click(row(s, 0));
        var i = shadowOf(s).getNextStartedActivity();
        assertEquals("android.intent.action.DIAL tel:02188776655", i.getAction() + " " + i.getData());
        // This secure setting names the app's own package as the default SMS application before
        // the SMS row is clicked. The started intent then carries an sms: URI with the center
        // number.
        Settings.Secure.putString(s.getContentResolver(), "sms_default_application", s.getPackageName());
        click(row(s, 1));
        assertEquals("sms:30001234", shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void lostCardFromLogin() throws Exception {
        // Without smsCenterNumber, the SMS row gives a not-found toast. Row 2 opens the lost-card
        // dialog, where a 12-digit number is refused and a 16-digit one is blocked.
        BankServer.state().getJSONObject("branchInfo").remove("smsCenterNumber");
        LoginActivity login = startLogin();
        click(login.findViewById(R.id.btnSupport));
        SupportActivity s = next(login, SupportActivity.class);
        click(row(s, 1));
        assertEquals("شماره مرکز پیامک صندوق یافت نشد.", lastToast());
        View v = service(s, 2, SupportActivity.TAG);
        save(v, R.id.btnSubmit, R.id.txtCardNo, "603799123456");
        assertEquals(s.getString(R.string.transfer_error_card), lastToast());
        save(v, R.id.btnSubmit, R.id.txtCardNo, "6037991234567890");
        assertEquals("کارت 6037991234567890 مسدود شد", alert());
    }

    @Test
    public void helpCountsTutorialsAndStars() {
        MainActivity main = login("ali", "Ali@1234");
        // With time_spent stored as 600, star_view_3 reads 50.
        main.getSharedPreferences("com.fahalang.mobilebank", 0).edit().putLong("time_spent", 600).apply();
        click(row(main.findViewById(R.id.nav_menu_list), 1).findViewById(R.id.btn_icon));
        HelpActivity h = next(main, HelpActivity.class);
        assertEquals(50, ((StarView) h.findViewById(R.id.star_view_3)).getValue());
        // Counts down so that row 1 opens before row 0. Each dialog is dismissed and waited out
        // before the next row is clicked; afterwards star_view_4 reads 50.
        for (int i = 1; i >= 0; i--) {
            service(h, i, BasicDialogFragment.TAG);
            dialog(h, BasicDialogFragment.TAG).dismiss();
            waitFor(() -> dialog(h, BasicDialogFragment.TAG) == null);
        }
        assertEquals(50, ((StarView) h.findViewById(R.id.star_view_4)).getValue());
        View notes = service(h, 3, BasicDialogFragment.TAG);
        waitFor(() -> ((LinearLayout) notes.findViewById(R.id.notesContainer)).getChildCount() == 2);
    }

    @Test
    public void timeoutWithHelpOpenStopsTheTicker() throws Exception {
        MainActivity main = login("ali", "Ali@1234");
        // A 1-second timeout and 1100 ms paused mean resuming shows a dialog. Dismissing it and
        // idling finishes the activity.
        new SecureSettings(main).setTimeoutSeconds(1);
        click(row(main.findViewById(R.id.nav_menu_list), 1).findViewById(R.id.btn_icon));
        HelpActivity h = next(main, HelpActivity.class);
        service(h, 0, BasicDialogFragment.TAG);
        Instrumentation i = new Instrumentation();
        i.callActivityOnPause(h);
        Thread.sleep(1100);
        i.callActivityOnResume(h);
        dialog(h, BasicDialogFragment.TAG).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.isFinishing());
        i.callActivityOnDestroy(h);
        // After destroy, the stored time_spent must still equal the private timeSpent field after
        // 3 more seconds, which shows the ticker no longer advances.
        long saved = h.getSharedPreferences("com.fahalang.mobilebank", 0).getLong("time_spent", -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(saved, (long) ReflectionHelpers.getField(h, "timeSpent"));
    }
}
