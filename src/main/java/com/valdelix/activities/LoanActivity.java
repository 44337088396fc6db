/*
 * Shows one loan: its details in a ViewPager with a page indicator, and a list of loan services
 * that open dialogs. The loan number and owner arrive as intent extras. readIntentData builds the
 * insurance and loan-details tasks, onStart runs them, and their results come back through
 * onInsuranceLoaded and onLoanLoaded. The insurance amount from a successful load goes into each
 * service dialog, and onRefresh reloads the details once the last load has finished.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.InsurancePaymentFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.fragment.MyBlurDialogFragment;
import com.valdelix.models.AccountRepository;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.InsuranceInfo;
import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;
import com.rd.PageIndicatorView;

import app.loan.ui.LoanPagerAdapter;
import app.loan.ui.ServiceListAdapter;
import app.loan.core.ApiTasks;
import app.loan.listeners.RefreshListener;

public class LoanActivity extends BaseActivity implements ServiceListAdapter.ServiceListener, View.OnClickListener,
        ApiTasks.InsuranceListener, ApiTasks.LoanListener, RefreshListener {
    /**
     * Insurance info task; onStart replaces it with a new one when onStop has cancelled it.
     */
    private ApiTasks.InsuranceInfoTask insuranceLoader;

    private ViewPager pager;

    private PageIndicatorView pageIndicatorView;

    /**
     * Read from the intent; loanNo keys both loads and the toolbar title, and both values go into
     * each service dialog's arguments.
     */
    private String loanNo, loanOwner;

    private LoanDetails loanDetails;

    /**
     * Loan details task; only onRefresh replaces it, and only after it has finished.
     */
    private ApiTasks.LoanDetailsTask loanInfoLoader;

    /**
     * Stays 0 until onInsuranceLoaded gets a successful response, so a service opened before then
     * passes 0 as "loan_ins_amount".
     */
    private long insuranceAmount;

    public LoanActivity() {
        insuranceAmount = 0;
    }

    private void readIntentData() {
        Intent intent = getIntent();

        loanNo = intent.getStringExtra("loan_no");
        loanOwner = intent.getStringExtra("loan_owner");

        // The tasks are only built here; onStart is what executes them.
        insuranceLoader = new ApiTasks.InsuranceInfoTask(this, loanNo, 1);
        loanInfoLoader = new ApiTasks.LoanDetailsTask(this, loanNo);
    }

    private void initViews() {
        ImageButton backButton = findViewById(R.id.action_back);
        ImageButton shareButton = findViewById(R.id.action_share);
        pager = findViewById(R.id.pagerLoanInfo);
        pageIndicatorView = findViewById(R.id.pager_indicator);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        RecyclerView recyclerView = findViewById(R.id.recyclerLoanService);

        toolbarTitle.setText(AppUtils.getLoanTitle(loanNo));
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setOnClickListener(this);
        // The share action is hidden but keeps its layout space, since INVISIBLE, unlike GONE,
        // still takes part in layout.
        shareButton.setVisibility(View.INVISIBLE);

        ServiceListAdapter adapter = new ServiceListAdapter(LoanActivity.this,
                AccountRepository.getLoanServices(LoanActivity.this));
        adapter.setServiceListener(LoanActivity.this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(LoanActivity.this));
    }

    @Override
    public void onRefresh() {
        // A load still pending or running is left alone, so overlapping refresh requests start at
        // most one new task; a fresh instance is needed because an AsyncTask can execute only
        // once.
        if (loanInfoLoader.getStatus() == AsyncTask.Status.FINISHED) {
            loanInfoLoader = new ApiTasks.LoanDetailsTask(this, loanNo);
            loanInfoLoader.execute();
        }
    }

    @Override
    public void onServiceSelected(int type) {
        // Both dialog kinds below are shown under this same tag, so this check blocks a second
        // dialog of either kind.
        if (getSupportFragmentManager().findFragmentByTag(
                LoanServiceDialogFragment.TAG) != null)
            return;

        Bundle args = new Bundle();
        MyBlurDialogFragment dialog = new LoanServiceDialogFragment();

        args.putString("loan_no", loanNo);
        args.putString("loan_owner", loanOwner);
        args.putLong("loan_ins_amount", insuranceAmount);
        // Type 20 opens the loan service dialog with service 0 and open type 1, and type 22 with
        // service 1; type 21 swaps in a BasicDialogFragment holding an insurance payment page.
        switch (type) {
            case 20:
                args.putInt("loan_service", 0);
                args.putInt("open_type", 1);
                break;

            case 22:
                args.putInt("loan_service", 1);
                break;

            case 21:
                // The assignment compiles because BasicDialogFragment is a MyBlurDialogFragment;
                // the loan extras already in args stay there next to the dialog title.
                BasicDialogFragment basicDialog = new BasicDialogFragment();
                dialog = basicDialog;
                Fragment fragment = new InsurancePaymentFragment();
                Bundle serviceArgs = new Bundle();

                // The payment page gets the loan number as "account_no" with "is_account" false,
                // in its own bundle apart from the dialog's.
                serviceArgs.putString("account_no", loanNo);
                serviceArgs.putBoolean("is_account", false);

                args.putString("dialog_title", getString(R.string.shetab_service_ins_payment));
                basicDialog.setContentFragment(fragment);
                fragment.setArguments(serviceArgs);
                break;
        }

        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(),
                LoanServiceDialogFragment.TAG);
    }

    @Override
    public void onInsuranceLoaded(ApiResponse response, InsuranceInfo result) {
        // A failed response leaves insuranceAmount at its last value, which is 0 if no load has
        // succeeded yet.
        if (response.isSuccess())
            insuranceAmount = result.getAmount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                // The back arrow closes this screen directly.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        // Intent data must be read first, as initViews uses loanNo for the toolbar title.
        readIntentData();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after each onStop. Checking PENDING starts each task only once, as a
        // task that already ran can't be executed again; an insurance load that onStop cut off is
        // built again.
        if (insuranceLoader.isCancelled())
            insuranceLoader = new ApiTasks.InsuranceInfoTask(this, loanNo, 1);
        if (insuranceLoader.getStatus() == AsyncTask.Status.PENDING)
            insuranceLoader.execute();
        if (loanInfoLoader.getStatus() == AsyncTask.Status.PENDING)
            loanInfoLoader.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the insurance task is cancelled here, while it is still loading.
        if (insuranceLoader.getStatus() != AsyncTask.Status.FINISHED)
            ApiTasks.cancelTask(insuranceLoader);
    }

    @Override
    public void onLoanLoaded(ApiResponse response, LoanDetails loanDetails) {
        // On failure nothing changes, so the pager keeps whatever adapter it had before.
        if (response.isSuccess()) {
            this.loanDetails = loanDetails;

            // Each successful load builds a new adapter over the fresh details and replaces the
            // old one, so a refresh shows the new pages.
            LoanPagerAdapter adapter = new LoanPagerAdapter(getSupportFragmentManager(),
                    LoanActivity.this.loanDetails);

            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);
            // The indicator is linked after setAdapter, so it follows the pager once it holds the
            // new pages.
            pageIndicatorView.setViewPager(pager);
        }
    }
}
