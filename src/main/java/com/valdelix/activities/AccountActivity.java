/*
 * Shows one account, taken from the launching intent's serializable "account" extra, and lists
 * services that each open a dialog for it. onCreate must call initAccount before initViews,
 * because the views read the account and the refresh task is built from its number. onStart runs
 * the first pending AccountInfoTask, onRefresh starts a new one, and onStop cancels any in flight.
 * BaseActivity also calls onRefresh after an activity result. A successful load in onAccountLoaded
 * swaps the new account into the session lists and rebuilds the pager. The pager's scroll state
 * shows and hides the share button.
 */
package com.valdelix.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdelix.fragment.AccountDetailsDialogFragment;
import com.valdelix.fragment.AccountRecentStatementDialogFragment;
import com.valdelix.fragment.AccountStatementDialogFragment;
import com.valdelix.fragment.AccountTransferDialogFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.InsurancePaymentFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.fragment.MyBlurDialogFragment;
import com.valdelix.models.Account;
import com.valdelix.models.AccountRepository;
import com.valdelix.models.ApiResponse;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;
import com.rd.PageIndicatorView;

import app.loan.core.AnimationFactory;
import app.loan.core.ApiTasks;
import app.loan.core.AppCache;
import app.loan.listeners.RefreshListener;
import app.loan.ui.AccountPagerAdapter;
import app.loan.ui.ServiceListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountActivity extends BaseActivity implements ServiceListAdapter.ServiceListener, View.OnClickListener, ViewPager.OnPageChangeListener, ApiTasks.AccountListener, RefreshListener {

    public static final String TAG = AccountActivity.class.getSimpleName();
    /**
     * Replaced on each successful load; the service dialogs and the share action read this field
     * when invoked, so they use the copy most recently loaded.
     */
    private Account account;
    private ImageButton shareButton;
    private AccountPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    /**
     * An AsyncTask instance can execute only once, so onRefresh builds a new one instead of
     * re-executing this; onStart executes it only while it is still PENDING.
     */
    private ApiTasks.AccountInfoTask refreshTask;
    private AnimationFactory animationHelper;

    /**
     * Shared by the toolbar back button and the system back key so both leave with the same slide
     * animation; the transition is set after finish so it applies to this exit.
     */
    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void initAccount() {
        account = (Account) getIntent().getSerializableExtra("account");
        animationHelper = new AnimationFactory(this);
        // Built here but not executed; onStart starts it, so the first load begins once the screen
        // is visible.
        refreshTask = new ApiTasks.AccountInfoTask(this, account.getAccountNo());
    }

    private void initViews() {
        TextView txtTitle = findViewById(R.id.toolbarTitle);
        shareButton = findViewById(R.id.action_share);
        ImageButton btnBack = findViewById(R.id.action_back);
        viewPager = findViewById(R.id.pagerAccountInfo);
        pageIndicator = findViewById(R.id.pager_indicator);

        RecyclerView serviceList = findViewById(R.id.RecyclerViewAccountService);

        txtTitle.setText(account.getTitle());
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Rows come from AccountRepository.getServiceList; a tap comes back through
        // onServiceSelected with the row's service type.
        ServiceListAdapter adapter = new ServiceListAdapter(this, AccountRepository.getServiceList(this));
        adapter.setServiceListener(this);
        serviceList.setAdapter(adapter);
        serviceList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onRefresh() {
        // A load already in flight is left alone, so repeated refreshes do not stack; a PENDING or
        // FINISHED task is replaced by a fresh instance.
        if (refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            refreshTask = new ApiTasks.AccountInfoTask(this, account.getAccountNo());
            refreshTask.execute();
        }
    }

    @Override
    public void onAccountLoaded(ApiResponse response, Account account) {
        // On failure nothing changes: the previous account stays, and before any success the pager
        // has no adapter at all.
        if (response.isSuccess()) {
            this.account = account;
            // The session's copy of this account takes the new figures too.
            for (List<Account> list : Arrays.asList(AppSession.accounts, AppCache.getAccounts()))
                if (list != null)
                    list.replaceAll(a -> a.getAccountNo().equals(account.getAccountNo()) ? account : a);
            // A new adapter is made on every successful load instead of updating the old one, and
            // the indicator is bound again afterwards. The loops above match entries by account
            // number: a list holding accounts A1 and A2, loaded A2, keeps A1 and gets the new A2.
            pagerAdapter = new AccountPagerAdapter(getSupportFragmentManager(), this.account);
            pagerAdapter.init();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
            pageIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onServiceSelected(int serviceType) {
        final FragmentManager fm = getSupportFragmentManager();
        // Only one service dialog can be open at a time, since all of them share TAG. Repeated
        // taps are ignored while one is showing.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }

        MyBlurDialogFragment dialog;
        Bundle dialogArgs = new Bundle();

        // Service types other than 10 to 15 match no case and open nothing; each case fills only
        // the bundle keys its own dialog reads and shows it under TAG so the check above can find
        // it.
        switch (serviceType) {
            case 10:
                dialog = new AccountDetailsDialogFragment();

                dialogArgs.putSerializable("account", account);
                dialog.setArguments(dialogArgs);
                dialog.show(fm, TAG);

                break;

            case 11:
                dialog = new AccountTransferDialogFragment();

                dialogArgs.putString("account_no", account.getAccountNo());
                dialogArgs.putLong("account_debit", account.getDebit());
                dialogArgs.putLong("account_amount_for_take", account.getAmountForTake());
                dialog.setArguments(dialogArgs);
                dialog.show(fm, TAG);

                break;

            case 12:
                // This service uses the generic BasicDialogFragment as a frame: the title goes in
                // the dialog's arguments and the account number in the inner fragment's own
                // arguments; the cast is needed because dialog is declared as
                // MyBlurDialogFragment.
                dialog = new BasicDialogFragment();
                Fragment fragment = new InsurancePaymentFragment();
                Bundle fragmentParams = new Bundle();

                dialogArgs.putString("dialog_title", getString(R.string.shetab_service_acc_settle));
                fragmentParams.putString("account_no", account.getAccountNo());
                fragment.setArguments(fragmentParams);
                dialog.setArguments(dialogArgs);
                ((BasicDialogFragment) dialog).setContentFragment(fragment);
                dialog.show(fm, TAG);

                break;

            case 13:
                dialog = new AccountRecentStatementDialogFragment();

                dialogArgs.putString("account_no", account.getAccountNo());
                dialog.setArguments(dialogArgs);
                dialog.show(fm, TAG);

                break;

            case 14:
                dialog = new AccountStatementDialogFragment();

                dialogArgs.putString("account_no", account.getAccountNo());
                dialog.setArguments(dialogArgs);
                dialog.show(fm, TAG);

                break;

            case 15:
                dialog = new LoanServiceDialogFragment();

                dialogArgs.putInt("loan_service", 0);
                dialogArgs.putString("account_no", account.getAccountNo());
                dialogArgs.putInt("open_type", 2);
                dialog.setArguments(dialogArgs);
                dialog.show(fm, TAG);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                closeScreen();
                break;

            case R.id.action_share:
                // onPageScrollStateChanged shows this button while the pager is dragged and hides
                // it when the pager goes idle; a click is acted on only while it is visible.
                if (shareButton.getVisibility() == View.VISIBLE) {
                    List<ShareItem> items = new ArrayList<>();
                    items.add(new ShareItem(account.getAccountNo(), getString(R.string.account_no)));
                    items.add(new ShareItem(account.getPaymentId(), getString(R.string.account_payment_id)));
                    // Shares the account number and payment id, each paired with its label string.
                    AppUtils.shareItems(this, items);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the entering slide, the reverse of the exit animation in closeScreen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_account);

        initAccount();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (refreshTask.getStatus() == AsyncTask.Status.PENDING) {
            refreshTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any load still running once the screen is no longer visible.
        ApiTasks.cancelTask(refreshTask);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppUtils.applyScreenSecurity(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // SCROLL_STATE_SETTLING matches no case, so the button keeps whatever state dragging gave
        // it until the pager reaches idle.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                shareButton.startAnimation(animationHelper.createShowAnimation());
                shareButton.setVisibility(View.VISIBLE);
                break;

            case ViewPager.SCROLL_STATE_IDLE:
                shareButton.startAnimation(animationHelper.createHideAnimation());
                shareButton.setVisibility(View.GONE);
                break;
        }
    }
}
