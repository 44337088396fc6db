/*
 * Robolectric tests of the money transfer flows, run against a BankServer restarted and logged in
 * as ali before each test and stopped after it. Each test reaches a transfer form either through
 * an account's service 11 or through the drawer's transfer screen. It fills and confirms the form
 * with the shared helpers, then checks the receipt dialog, the server's balances, contacts and
 * filed requests, and the app's refreshed state. The helpers keep the current dialog host and tag
 * in fields, so fromAccount or fromDrawer must run before content, fill or receipt.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;
import com.valdelix.fragment.*;
import com.valdelix.models.ConfigValue;
import com.valdelix.utilities.AppSession;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import app.loan.core.ConfigStore;
import app.loan.ui.AccountPagerAdapter;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * SRC is the account these transfers debit; its balance page shows 25,000,000 at the start of
     * each test, and SHEBA is the full sheba used wherever a valid destination is needed.
     */
    private static final String SHEBA = "IR820540102680020817909002", SRC = "10010001";
    private MainActivity main;
    /**
     * host and tag name the activity and the dialog tag whose content fragment content() reads;
     * fromAccount and fromDrawer set them.
     */
    private FragmentActivity host;
    private String tag;
    /**
     * The field list of the last success receipt, set by receipt() and left null after an error
     * receipt.
     */
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        startServer();
        main = login("ali", "Ali@1234");
        // The account list loads after the main screen opens, and fromAccount reads its first
        // entry.
        waitFor(() -> AppSession.accounts != null);
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    /** Service 11 of account 10010001, then the kind picked on its balance page. */
    private View fromAccount(int kind) {
        Intent i = new Intent(main, AccountActivity.class).putExtra("account", AppSession.accounts.get(0));
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, i).setup().get();
        host = a;
        tag = AccountActivity.TAG;
        a.onServiceSelected(11);
        View balance = content().getView();
        assertEquals("موجودی: 25,000,000 ریال", text(balance, R.id.lblBalance));
        ListView kinds = balance.findViewById(R.id.lstTransferTypes);
        // The position picks the transfer kind: the tests use 0 for own account, 1 for
        // inter-branch, 2 for the sheba form and 3 for the card form.
        kinds.performItemClick(null, kind, 0);
        // The chosen form replaces the balance page in the same dialog, so the test waits until
        // the balance page is gone before reading the form.
        waitFor(() -> !(content() instanceof AccountBalanceFragment));
        return content().getView();
    }

    private TransferActivity fromDrawer(int row) {
        RecyclerView menu = main.findViewById(R.id.nav_menu_list);
        // The first drawer item opens TransferActivity; onServiceClick then picks the form by row,
        // with 2 for sheba and 3 for card in these tests.
        click(menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_icon));
        TransferActivity t = next(main, TransferActivity.class);
        host = t;
        tag = TransferActivity.TAG;
        t.onServiceClick(row);
        return t;
    }

    private Fragment content() {
        return dialogContent(host, tag);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the form and continues; returns the summary's confirm button. */
    private View fill(View f, String destination, String amount) {
        ((EditText) f.findViewById(R.id.txtDestination)).setText(destination);
        ((EditText) f.findViewById(R.id.txtAmount)).setText(amount);
        // Only some forms have an owner name field, so it is filled only when present.
        if (f.findViewById(R.id.txtOwnerName) != null)
            ((EditText) f.findViewById(R.id.txtOwnerName)).setText("مینا");
        click(f.findViewById(R.id.btnContinue));
        // Continue replaces the form with a summary in the same dialog, and that summary's confirm
        // button sends the transfer.
        waitFor(() -> content() instanceof TransferSummaryFragment);
        return content().getView().findViewById(R.id.btnConfirm);
    }

    /** The receipt dialog's title and the number of SuccessDialogFragment rows (-1 on error). */
    private String receipt() {
        waitFor(() -> dialog(host, ResultDialogFragment.TAG) != null);
        DialogFragment r = dialog(host, ResultDialogFragment.TAG);
        Fragment s = r.getChildFragmentManager().findFragmentByTag(SuccessDialogFragment.TAG);
        rows = s == null ? null : s.getView().findViewById(R.id.fieldList);
        // The title and the row count are joined so that one assertion checks both. A success with
        // nine rows gives the title followed by 9, and an error receipt without rows ends in -1.
        String title = text(r.getView(), R.id.lblTitle) + (rows == null ? -1 : rows.getCount());
        click(r.getView().findViewById(R.id.btnClose));
        return title;
    }

    @Test
    public void ownAccountFromAccount() throws Exception {
        View f = fromAccount(0);
        ((CheckBox) f.findViewById(R.id.chkSaveContact)).setChecked(true);
        // 1,000,000 takes the source from 25,000,000 to 24,000,000, and it brings 10010002 to
        // 9,000,000.
        click(fill(f, "10010002", "1000000"));
        assertEquals("رسید انتقال وجه9", receipt());
        assertEquals("مینا", text(rows.getAdapter().getView(4, null, rows), R.id.lblFieldValue));
        // Saving the contact reaches the server and reloads the list, which grows from two entries
        // to three.
        waitFor(() -> AppSession.contacts.size() == 3);
        assertTrue(BankServer.contacts(11).toString().matches(".*\"name\":\"مینا\".*\"value\":\"10010002\".*"));
        assertEquals(24000000, BankServer.balance(SRC));
        assertEquals(9000000, BankServer.balance("10010002"));
        ViewPager pager = host.findViewById(R.id.pagerAccountInfo);
        // The account pager refreshes after the transfer, and its first page then shows the new
        // balance. Reopening the balance page shows the same balance.
        waitFor(() -> ((AccountPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("value").equals("24,000,000 ریال"));
        ((AccountActivity) host).onServiceSelected(11);
        assertEquals("موجودی: 24,000,000 ریال", text(content().getView(), R.id.lblBalance));
    }

    @Test
    public void interBranchFromAccount() throws Exception {
        View f = fromAccount(1);
        click(f.findViewById(R.id.btnPickContact));
        // Picking the first saved contact fills in the account number and both owner names.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("10020001 سارا محمدی", text(f, R.id.txtDestination) + " " + text(f, R.id.txtOwnerName) + " " + text(f, R.id.txtOwnerFamily));
        ((CheckBox) f.findViewById(R.id.chkSaveContact)).setChecked(true);
        click(fill(f, "10020001", "2000000"));
        assertEquals("رسید انتقال وجه آنلاین10", receipt());
        assertEquals(23000000, BankServer.balance(SRC));
        assertEquals(14000000, BankServer.balance("10020001"));
        waitFor(() -> AppSession.contacts.size() == 3);
        JSONArray saved = BankServer.contacts(11);
        // The new third contact keeps the account number with type 0.
        assertEquals(0, saved.getJSONObject(2).getJSONArray("contactInfoList").getJSONObject(0).getInt("type"));
    }

    @Test
    public void shebaFromDrawer() {
        fromDrawer(2);
        click(fill(content().getView(), SHEBA, "3000000"));
        // 3,000,000 leaves 22,000,000 on the source.
        assertEquals("رسید انتقال وجه آنلاین10", receipt());
        assertEquals(22000000, BankServer.balance(SRC));
    }

    @Test
    public void cardFromDrawerAndTotals() {
        TransferActivity t = fromDrawer(3);
        // Before any transfer, the totals show the 20,000,000 maximum and nothing used today.
        assertEquals("20,000,000 ریال", text(t.findViewById(android.R.id.content), R.id.lbl_online_transfer_max_amount));
        assertEquals("0 ریال", text(t.findViewById(android.R.id.content), R.id.lbl_total_online_transfer));
        click(fill(content().getView(), "6037-9976-5432-1098", "1000000"));
        assertEquals("رسید انتقال وجه آنلاین10", receipt());
        assertEquals(13000000, BankServer.balance("10020001"));
        // onRetry reloads the totals, which then count the 1,000,000 card transfer.
        t.onRetry();
        waitFor(() -> text(t.findViewById(android.R.id.content), R.id.lbl_total_online_transfer).equals("1,000,000 ریال"));
        // The chart keeps its values in a private field, so the test reads them by reflection.
        long[] values = ReflectionHelpers.getField(t.findViewById(R.id.circle_chart), "values");
        assertArrayEquals(new long[]{29000000, 1000000}, values);
    }

    @Test
    public void saveContactReloadsContacts() throws Exception {
        View f = fromAccount(3);
        ((CheckBox) f.findViewById(R.id.chkSaveContact)).setChecked(true);
        // Only continue is pressed, so the contact is saved at that step, before any confirmation.
        fill(f, "6037111122223333", "1000");
        waitFor(() -> AppSession.contacts.size() == 3);
        assertTrue(BankServer.contacts(11).toString().contains("\"type\":3,\"value\":\"6037111122223333\""));
    }

    private void config(String value) {
        // Replaces all app configs with the single online transfer request flag.
        ConfigStore.setConfigs(Arrays.asList(new ConfigValue("ActiveOnlineTransferRequest", value)));
    }

    @Test
    public void overLimitFollowsConfig() {
        fromDrawer(2);
        // 21,000,000 is above the 20,000,000 online maximum, and none of the outcomes below moves
        // money.
        View confirm = fill(content().getView(), SHEBA, "21000000");
        // With no config at all, confirming files a request at once and shows a nine-row request
        // receipt.
        ConfigStore.setConfigs(null);
        click(confirm);
        assertEquals("درخواست انتقال وجه9", receipt());
        assertEquals(1, BankServer.transferRequests().length());
        // The click runs without idling, and the config changes right after it. The two cases that
        // follow show that the app acts on the later value: 0 ends in an error receipt.
        config("2");
        confirm.performClick();
        config("0");
        assertEquals("خطا-1", receipt());
        ((TransferActivity) host).onServiceClick(2);
        confirm = fill(content().getView(), SHEBA, "21000000");
        config("2");
        confirm.performClick();
        // With 1, the app first asks in an alert, and accepting it files a second request.
        config("1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("درخواست انتقال وجه9", receipt());
        assertEquals(2, BankServer.transferRequests().length());
        // Filed requests move no money, so the source keeps its 25,000,000.
        assertEquals(25000000, BankServer.balance(SRC));
        ((TransferActivity) host).onServiceClick(2);
        confirm = fill(content().getView(), SHEBA, "21000000");
        config("2");
        // A value of 2 on its own also ends in an error receipt.
        click(confirm);
        assertEquals("خطا-1", receipt());
    }

    @Test
    public void stoppedTotalsStopTheDots() {
        // A no-op executor means the totals request never runs, so the label stays in its loading
        // state.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<TransferActivity> c = Robolectric.buildActivity(TransferActivity.class).setup();
        // After the stop, one more second of looper time must leave the label unchanged.
        c.pause().stop();
        TextView total = c.get().findViewById(R.id.lbl_total_online_transfer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String dots = total.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dots, total.getText().toString());
    }

    @Test
    public void wrongInputsAreRefused() {
        View f = fromAccount(2);
        // Every field is still empty at this point.
        click(f.findViewById(R.id.btnContinue));
        assertEquals(main.getString(R.string.transfer_error_empty), lastToast());
        ((EditText) f.findViewById(R.id.txtAmount)).setText("30000000");
        ((EditText) f.findViewById(R.id.txtDestination)).setText(SHEBA);
        ((EditText) f.findViewById(R.id.txtOwnerName)).setText("مینا");
        // The destination and owner are valid here, so the refusal comes from the 30,000,000
        // amount.
        click(f.findViewById(R.id.btnContinue));
        assertEquals(main.getString(R.string.transfer_error_amount), lastToast());
        ((EditText) f.findViewById(R.id.txtAmount)).setText("1000");
        ((EditText) f.findViewById(R.id.txtDestination)).setText("IR12");
        // The amount is now small, so the four-character sheba is what gets refused.
        click(f.findViewById(R.id.btnContinue));
        assertEquals(main.getString(R.string.transfer_error_sheba), lastToast());
        ((AccountTransferDialogFragment) dialog(host, tag)).onTypeSelected(3);
        waitFor(() -> content() instanceof ShetabTransferFragment);
        f = content().getView();
        ((EditText) f.findViewById(R.id.txtOwnerName)).setText("مینا");
        ((EditText) f.findViewById(R.id.txtAmount)).setText("1000");
        ((EditText) f.findViewById(R.id.txtDestination)).setText("6037");
        // A four-digit card number is refused.
        click(f.findViewById(R.id.btnContinue));
        assertEquals(main.getString(R.string.transfer_error_card), lastToast());
    }
}
