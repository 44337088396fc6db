/*
 * Robolectric tests for the loan screen. Each test logs in against the in-process bank server,
 * waits until the session accounts are loaded, and opens LoanActivity with one loan number and
 * owner in the intent. remain() finds the statement fragment's remaining-amount label and returns
 * null until that fragment exists, which setUp waits on. service(id) asks the activity to show one
 * service dialog and returns its view, and pay() optionally types an amount and presses pay. Tests
 * cover the loan fields, installment and card-gateway payments, amount checks and the transaction
 * list.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static com.valdelix.utilities.AppUtils.formatAmount;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;
import com.valdelix.fragment.*;
import com.valdelix.models.StartPayment;
import com.valdelix.utilities.AppSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoanTest {
    private LoanActivity loan;

    @Before
    public void setUp() throws Exception {
        startServer();
        login("ali", "Ali@1234");
        waitFor(() -> AppSession.accounts != null);
        loan = Robolectric.buildActivity(LoanActivity.class, new Intent().putExtra("loan_no", "20010001")
                .putExtra("loan_owner", "علی رضایی")).setup().get();
        waitFor(() -> remain() != null);
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    private String remain() {
        for (Fragment f : loan.getSupportFragmentManager().getFragments())
            if (f instanceof LoanStatementFragment)
                return ((TextView) f.getView().findViewById(R.id.lblRemainAmount)).getText().toString();
        return null;
    }

    private View service(int id) {
        // The id goes straight to onServiceSelected, and the dialog it opens is found by
        // LoanServiceDialogFragment.TAG.
        loan.onServiceSelected(id);
        return ((Fragment) dialogContent(loan, LoanServiceDialogFragment.TAG)).getView();
    }

    private EditText pay(View service, String amount) {
        EditText text = service.findViewById(R.id.txtAmount);
        // A null amount keeps whatever the dialog prefilled;
        // installmentPaymentMovesMoneyAndRefreshes relies on this.
        if (amount != null)
            text.setText(amount);
        click(service.findViewById(R.id.btnPay));
        return text;
    }

    @Test
    public void pagesShowLoan() {
        // The remaining 90,000,000 is compared through the same formatAmount call the app uses, so
        // the test does not depend on the digit or grouping format. The field list has 8 rows for
        // this loan.
        assertEquals(formatAmount(90000000, true), remain());
        assertEquals(8, ((ListView) loan.findViewById(R.id.fieldList)).getCount());
    }

    @Test
    public void insuranceCutByStopLoadsOnReturn() {
        // While the second activity is created, this executor discards every AsyncTask submitted,
        // so its loads never run before it is paused and stopped. Clearing the override afterwards
        // lets the loads started on restart and resume actually run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<LoanActivity> c = Robolectric.buildActivity(LoanActivity.class, loan.getIntent()).setup();
        c.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        loan = c.restart().resume().get();
        // insuranceAmount is private and read by reflection. Once the load that runs on return
        // makes it positive, the service dialog prefills 5000000.
        waitFor(() -> ReflectionHelpers.<Long>getField(loan, "insuranceAmount") > 0);
        assertEquals("5000000", ((EditText) service(20).findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void installmentPaymentMovesMoneyAndRefreshes() {
        // The prefilled 5000000 is paid unchanged. The remaining amount drops from 90,000,000 to
        // 85,000,000, and the server balance of account 10010001 ends at 20,000,000.
        assertEquals("5000000", pay(service(20), null).getText().toString());
        waitFor(() -> formatAmount(85000000, true).equals(remain()));
        assertEquals(20000000, BankServer.balance("10010001"));
    }

    @Test
    public void emptyOrExcessiveAmountIsRefused() {
        View service = service(20);
        // An empty amount and an over-balance amount each produce their own toast. The balance is
        // 25,000,000 (paying 5,000,000 leaves 20,000,000 in the installment test), so 30,000,000
        // exceeds it.
        pay(service, "");
        assertEquals(loan.getString(R.string.fa_error_null_amount), lastToast());
        pay(service, "30000000");
        assertEquals(loan.getString(R.string.fa_error_amount_over_balance), lastToast());
    }

    @Test
    public void insurancePaymentOpensCardGateway() {
        pay(service(21), "350000");
        next(loan, ShetabActivity.class);
    }

    private boolean closedAfterCardPayment(String amount) throws Exception {
        // The ShetabActivity intent carries a StartPayment. Its bank URL is rewritten from
        // gateway? to gateway/pay? and fetched directly, which completes the card payment on the
        // server. The server state then reports whether the first loan is closed.
        pay(service(21), amount);
        String url = ((StartPayment) next(loan, ShetabActivity.class).getIntent().getSerializableExtra("start_payment")).getBankUrl();
        new URL(url.replace("gateway?", "gateway/pay?")).openStream().readAllBytes();
        return BankServer.state().getJSONArray("loans").getJSONObject(0).getBoolean("closed");
    }

    @Test
    public void partPaymentLeavesLoanOpenAndTheRestClosesIt() throws Exception {
        // With 90,000,000 remaining, the first 45,000,000 leaves 45,000,000 open and the second
        // payment closes the loan.
        assertFalse(closedAfterCardPayment("45000000"));
        assertTrue(closedAfterCardPayment("45000000"));
    }

    @Test
    public void transactionsGroupedByDateAndShared() {
        RecyclerView list = service(22).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getItemCount());
        // Position 1 holds a row with a share button. Clicking it starts a chooser whose wrapped
        // EXTRA_INTENT carries text that includes the loan number.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnShare));
        Intent share = shadowOf(loan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("20010001"));
    }
}
