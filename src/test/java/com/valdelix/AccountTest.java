/*
 * Drives AccountActivity against the test BankServer under Robolectric: each test logs in, opens
 * the first cached account and works its pager and service list, then checks screen text, toasts
 * and server balances. Results that arrive asynchronously are awaited with waitFor. The account
 * starts at 25,000,000 rials, and later amounts are derived from that.
 */
package com.valdelix;

import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.AccountActivity;
import com.valdelix.activities.ShetabActivity;
import com.valdelix.fragment.AccountStatementFragment;
import com.valdelix.models.ConfigValue;
import com.valdelix.models.StartPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import app.loan.core.AppCache;
import app.loan.core.ConfigStore;
import app.loan.ui.AccountPagerAdapter;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AccountActivity a;

    /**
     * Order matters: the server must be up before login, and the activity is built only once
     * AppCache has accounts, since its intent carries accounts.get(0).
     */
    @Before
    public void setUp() throws Exception {
        startServer();
        Intent i = new Intent(login("ali", "Ali@1234"), AccountActivity.class);
        waitFor(() -> AppCache.getAccounts() != null);
        a = Robolectric.buildActivity(AccountActivity.class, i.putExtra("account", AppCache.getAccounts().get(0))).setup().get();
        waitFor(() -> ((ViewPager) a.findViewById(R.id.pagerAccountInfo)).getAdapter() != null);
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    /**
     * Reads the "value" argument the adapter gave page i's fragment, so pager content is checked
     * without rendering it.
     */
    private String page(int i) {
        AccountPagerAdapter p = (AccountPagerAdapter) ((ViewPager) a.findViewById(R.id.pagerAccountInfo)).getAdapter();
        return p.getItem(i).getArguments().getString("value");
    }

    /**
     * Service ids start at 10 and map to list position id - 10. The row is scrolled into view and
     * awaited because RecyclerView binds holders only near visible positions. Service 10 is
     * checked through the dialog's own view, the others through the fragment shown inside the
     * dialog.
     */
    private View service(int id) {
        RecyclerView list = a.findViewById(R.id.RecyclerViewAccountService);
        list.scrollToPosition(id - 10);
        waitFor(() -> list.findViewHolderForAdapterPosition(id - 10) != null);
        click(list.findViewHolderForAdapterPosition(id - 10).itemView);
        return id == 10 ? dialog(a, AccountActivity.TAG).getView() : dialogContent(a, AccountActivity.TAG).getView();
    }

    /**
     * Returns -1 while the list has no adapter yet, so waitFor keeps polling instead of failing on
     * null.
     */
    private static int rows(View v) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) v.findViewById(R.id.recyclerView)).getAdapter();
        return ad == null ? -1 : ad.getItemCount();
    }

    private void pay(View v, String amount) {
        ((EditText) v.findViewById(R.id.txtAmount)).setText(amount);
        click(v.findViewById(R.id.btnPay));
    }

    @Test
    public void pagerShowsAccountAndShareWhileDragged() {
        assertEquals("25,000,000 ریال", page(0));
        assertEquals("100100011", page(3));
        assertEquals("IR120170000000010010001001", page(4));
        // Share shows only while the pager is dragged; the started activity is the system chooser,
        // so the send intent is read from its EXTRA_INTENT.
        a.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        View share = a.findViewById(R.id.action_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        click(share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("10010001") && text.contains("100100011"));
        a.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, share.getVisibility());
    }

    @Test
    public void detailsShowAccountPages() {
        ViewPager p = service(10).findViewById(R.id.detailFragmentsPager);
        assertEquals(4, p.getAdapter().getCount());
        assertEquals("علی رضایی", ((FragmentStatePagerAdapter) p.getAdapter()).getItem(1).getArguments().getString("value"));
    }

    @Test
    public void recentStatementsListRows() {
        View v = service(13);
        waitFor(() -> rows(v) == 3);
    }

    @Test
    public void statementsByFilterListAndBackReturnsToFilter() {
        View v = service(14);
        EditText from = v.findViewById(R.id.txtFromDate);
        String monthAgo = from.getText().toString();
        // Month 13 fails the format check; 1499/01/01 is a valid date but out of order with the
        // other date, giving the order error.
        from.setText("1404/13/01");
        click(v.findViewById(R.id.btnShowStatement));
        assertEquals(a.getString(R.string.fa_error_date_format), lastToast());
        from.setText("1499/01/01");
        click(v.findViewById(R.id.btnShowStatement));
        assertEquals(a.getString(R.string.fa_error_date_order), lastToast());
        // Restoring the month-ago default lists 2 rows; Back must return to the same filter
        // fragment, whose last-10 choice then lists 3.
        from.setText(monthAgo);
        click(v.findViewById(R.id.btnShowStatement));
        View list = dialogContent(a, AccountActivity.TAG).getView();
        waitFor(() -> rows(list) == 2);
        click(dialog(a, AccountActivity.TAG).getView().findViewById(R.id.btnBack));
        Fragment filter = dialogContent(a, AccountActivity.TAG);
        assertTrue(filter instanceof AccountStatementFragment);
        click(filter.getView().findViewById(R.id.rbLast10));
        click(filter.getView().findViewById(R.id.btnShowStatement));
        View last = dialogContent(a, AccountActivity.TAG).getView();
        waitFor(() -> rows(last) == 3);
    }

    @Test
    public void settlementByCardOpensGatewayWhoseReturnPays() throws Exception {
        View v = service(12);
        pay(v, "");
        assertEquals(a.getString(R.string.fa_error_null_amount), lastToast());
        pay(v, "300000");
        ShetabActivity s = next(a, ShetabActivity.class);
        String url = ((StartPayment) s.getIntent().getSerializableExtra("start_payment")).getBankUrl();
        // The WebView gets generated page data aimed at /gateway, not the bank URL; the rebuild
        // with BankPageRequestMethod get and BuiltInWebview 1 at the end checks a direct load of
        // that URL instead.
        assertTrue(shadowOf((WebView) s.findViewById(R.id.web_view)).getLastLoadData().data.contains("/gateway"));
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("name=\"pay\""));
        // Acts as the user submitting the pay form: POST pay=1 to the gateway's pay endpoint; the
        // reply redirects with url=intent:..., which the regex cuts out.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("gateway?", "gateway/pay?")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("pay=1".getBytes());
        String back = new String(c.getInputStream().readAllBytes(), "UTF-8").replaceAll("(?s).*url=(intent:[^\"]*).*", "$1");
        WebView w = s.findViewById(R.id.web_view);
        // Passing the intent: URL to the WebViewClient, as the WebView would, makes ShetabActivity
        // start an activity for result; a second ShetabActivity built from that intent produces
        // the result handed back to s.
        shadowOf(w).getWebViewClient().onPageStarted(w, back, null);
        Intent r = shadowOf(s).getNextStartedActivityForResult().intent;
        ShetabActivity b = Robolectric.buildActivity(ShetabActivity.class, new Intent(r)).create().get();
        shadowOf(s).receiveResult(r, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertTrue(s.isFinishing());
        // Returning the result to AccountActivity refreshes the balance: 25,000,000 + 300,000 =
        // 25,300,000.
        shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        waitFor(() -> page(0).equals("25,300,000 ریال"));
        ConfigStore.setConfigs(Arrays.asList(new ConfigValue("BankPageRequestMethod", "get"), new ConfigValue("BuiltInWebview", "1")));
        s = Robolectric.buildActivity(ShetabActivity.class, s.getIntent()).setup().get();
        assertEquals(url, shadowOf((WebView) s.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void loanInstallmentFromAccountDebitsAndRefreshes() {
        View v = service(15);
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinner)).getAdapter() != null);
        assertTrue(((TextView) v.findViewById(R.id.lblInsAmount)).getText().toString().contains("5,000,000"));
        pay(v, "");
        assertEquals(a.getString(R.string.fa_error_null_amount), lastToast());
        // The available amount reads 19,500,000 after paying 5,000,000, i.e. 24,500,000 before, so
        // 24,500,001 is one rial over.
        pay(v, "24500001");
        assertEquals(a.getString(R.string.fa_error_amount_over_balance), lastToast());
        pay(v, "5000000");
        // The installment is debited from the account: the loan remainder drops to 85,000,000 and
        // the balance to 25,000,000 - 5,000,000 = 20,000,000, which the pager, the balance service
        // and the available figure must all show.
        waitFor(() -> BankServer.loanRemain("20010001") == 85000000);
        assertEquals(20000000, BankServer.balance("10010001"));
        waitFor(() -> page(0).equals("20,000,000 ریال"));
        assertTrue(((TextView) service(11).findViewById(R.id.lblBalance)).getText().toString().contains("20,000,000"));
        click(dialog(a, AccountActivity.TAG).getView().findViewById(R.id.btnBack));
        assertTrue(((TextView) service(15).findViewById(R.id.lblAvailable)).getText().toString().contains("19,500,000"));
    }
}
