/*
 * Robolectric tests for the main screen. Each test starts the in-process bank server, resets
 * NavigationHelper's selected id to 0, and logs in, waiting until AppCache holds both accounts and
 * loans. Helpers find a view inside the first attached fragment of a given class, switch pager
 * pages, and swipe the pager with synthetic touch events. Tests cover the account and loan lists
 * and summaries, refresh, opening items, the drawer, back and welcome handling, timeout, and empty
 * or failed loads.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static com.valdelix.utilities.AppUtils.formatAmount;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;
import com.valdelix.fragment.*;
import com.valdelix.models.Account;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.loan.core.*;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        startServer();
        NavigationHelper.setSelectedId(0);
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    private void login() {
        main = TestSupport.login("ali", "Ali@1234");
        waitFor(() -> AppCache.getAccounts() != null && AppCache.getLoans() != null);
    }

    private View view(Class<?> type, int id) {
        // Returns the view from the first fragment that is an instance of the type, or null when
        // none is attached. In the null case text() and list() fail on the cast or the getText()
        // call.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView().findViewById(id);
        return null;
    }

    private String text(Class<?> type, int id) {
        return ((TextView) view(type, id)).getText().toString();
    }

    private RecyclerView list(Class<?> type) {
        return (RecyclerView) view(type, R.id.recyclerView);
    }

    private void page(int index) {
        main.goToPage(index);
        // The condition is already true, so this call is made only for what waitFor does before
        // checking, which lets the page change settle before the next read.
        waitFor(() -> true);
    }

    /** A finger swipe from right to left across the pager, as the touch screen sends it. */
    private void swipe() {
        View pager = main.findViewById(R.id.main_list_viewPager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart, at half the pager's height. The first is DOWN at 90% of the
        // width, each following MOVE is 8% further left, and the last (i = 10) is UP at 0.9 - 0.8
        // = 10%. Positions are offset by the pager's window location.
        for (int i = 0; i <= 10; i++)
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    at[0] + pager.getWidth() * (0.9f - i * 0.08f), at[1] + pager.getHeight() / 2f, 0));
        // Idling one second of looper time lets the pager finish settling onto page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsAndSummariesShowServerData() {
        login();
        assertEquals(2, list(AccountListFragment.class).getAdapter().getItemCount());
        // 33,000,000 is the formatted total balance shown for the two seeded accounts.
        assertEquals(formatAmount(33000000, true), text(AccountSummaryFragment.class, R.id.lblTotalBalance));
        swipe();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_list_viewPager)).getCurrentItem());
        assertEquals(2, list(LoanListFragment.class).getAdapter().getItemCount());
        assertEquals(formatAmount(90000000, true), text(LoanSummaryFragment.class, R.id.lblTotalRemain));
    }

    @Test
    public void refreshReloadsCurrentPage() throws Exception {
        login();
        // Raising the second account's debit to 9,000,000 is expected to lift the total from
        // 33,000,000 to 34,000,000. Lowering the first loan's remain to 80,000,000 is expected to
        // show 80,000,000 as the loan total.
        BankServer.state().getJSONArray("accounts").getJSONObject(1).put("debit", 9000000);
        BankServer.state().getJSONArray("loans").getJSONObject(0).put("remain", 80000000);
        click(main.findViewById(R.id.action_refresh));
        waitFor(() -> text(AccountSummaryFragment.class, R.id.lblTotalBalance).equals(formatAmount(34000000, true)));
        // Refresh works on the current page, so the loan total is checked only after switching to
        // page 1 and refreshing again.
        page(1);
        click(main.findViewById(R.id.action_refresh));
        waitFor(() -> text(LoanSummaryFragment.class, R.id.lblTotalRemain).equals(formatAmount(80000000, true)));
    }

    @Test
    public void opensAccountAndLoan() {
        login();
        click(list(AccountListFragment.class).findViewHolderForAdapterPosition(1).itemView);
        assertEquals("10010002", ((Account) next(main, AccountActivity.class).getIntent().getSerializableExtra("account")).getAccountNo());
        page(1);
        click(list(LoanListFragment.class).findViewHolderForAdapterPosition(0).itemView);
        Intent loan = next(main, LoanActivity.class).getIntent();
        // The loan number and owner extras are concatenated so one assertion checks both.
        assertEquals("20010001علی رضایی", loan.getStringExtra("loan_no") + loan.getStringExtra("loan_owner"));
    }

    @Test
    public void drawerReachesEveryScreen() {
        login();
        TextView title = main.findViewById(R.id.toolbarTitle);
        click(main.findViewById(R.id.btnLoan));
        assertEquals(main.getString(R.string.loan_title), title.getText().toString());
        click(main.findViewById(R.id.btnAccount));
        assertEquals(main.getString(R.string.account_title), title.getText().toString());
        // The first 3 screens open from direct drawer buttons, the last 2 from menu rows 0 and 1,
        // matched by index to the screens list.
        int[] buttons = {R.id.btnContacts, R.id.btnSettings, R.id.btnSupport};
        var screens = java.util.List.of(ContactsActivity.class, SettingsActivity.class,
                SupportActivity.class, TransferActivity.class, HelpActivity.class);
        RecyclerView menu = main.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < 5; i++) {
            click(i < 3 ? main.findViewById(buttons[i]) : menu.getChildAt(i - 3).findViewById(R.id.btn_icon));
            next(main, screens.get(i));
        }
    }

    @Test
    public void backAsksBeforeExitAndWelcomeShowsOnce() {
        login();
        // Pressing start on the welcome dialog clears the first-run flag. After exiting through
        // the back-press confirmation, a newly built MainActivity finishes itself immediately.
        click(dialog(main, WelcomeDialogFragment.TAG).getView().findViewById(R.id.btnStart));
        assertFalse(new SecureSettings(main).isFirstRun());
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
        click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void timeoutClosesScreensBackToLogin() throws Exception {
        login();
        // The timeout is set to 1 second and the support screen stays paused for 1100 ms, so
        // resuming it shows a dialog. After that dialog is dismissed, pausing finds the screen
        // finishing, and resuming main then starts LoginActivity.
        new SecureSettings(main).setTimeoutSeconds(1);
        click(main.findViewById(R.id.btnSupport));
        var support = Robolectric.buildActivity(SupportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().pause();
        Thread.sleep(1100);
        support.resume();
        dialog(support.get(), BasicDialogFragment.TAG).dismiss();
        assertTrue(support.pause().get().isFinishing());
        new Instrumentation().callActivityOnResume(main);
        next(main, LoginActivity.class);
    }

    @Test
    public void emptyListsAndFailedLoad() throws Exception {
        // JSONObject.put returns the object, so both lists are emptied in one chain, and each page
        // shows its empty-list text.
        BankServer.state().put("accounts", new JSONArray()).put("loans", new JSONArray());
        login();
        assertEquals(main.getString(R.string.fa_no_accounts), text(AccountListFragment.class, R.id.txtEmpty));
        page(1);
        assertEquals(main.getString(R.string.fa_no_loans), text(LoanListFragment.class, R.id.txtEmpty));
        // With the server stopped, refresh must end in an alert whose message contains the
        // connection-error word.
        BankServer.stop();
        click(main.findViewById(R.id.action_refresh));
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("ارتباط"));
    }
}
