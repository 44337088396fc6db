/*
 * Shows the transfer screen: a list of transfer services that each open a dialog, the account's
 * two transfer limits, the amount already transferred, and a chart comparing them. Two background
 * tasks are built in initTasks, started in onStart and cancelled in onStop. They report through
 * onLimitsLoaded and onTotalsLoaded, and each of those sets its flag and calls updateChart, so the
 * replies may arrive in either order. While the totals load, onLoading starts a handler loop that
 * cycles dots on the total label until the totals arrive.
 */
package com.valdelix.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.components.CircleChart;
import com.valdelix.fragment.AccountTransferFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.SatnaTransferFragment;
import com.valdelix.fragment.ShetabTransferFragment;
import com.valdelix.models.AccountLimits;
import com.valdelix.models.AccountRepository;
import com.valdelix.models.TransferTotals;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.ui.ServiceListAdapter;
import app.loan.core.ApiTasks;
import app.loan.core.NavigationHelper;
import app.loan.listeners.OnActionListener;

public class TransferActivity extends BaseActivity
        implements ServiceListAdapter.OnServiceClickListener,
        BasicDialogFragment.DismissListener,
        ApiTasks.TotalsCallback, ApiTasks.LimitsCallback, OnActionListener {

    /**
     * Used as the tag of the service dialog, which onServiceClick checks so that it does not open
     * a second dialog.
     */
    public static final String TAG = TransferActivity.class.getSimpleName();
    private TextView onlineMaxLabel, shaparakMaxLabel, totalOnlineLabel;
    private CircleChart circleChart;
    private ApiTasks.LimitsTask limitsTask;
    private ApiTasks.TotalsTask totalsTask;
    private DrawerLayout drawerLayout;
    private Handler handler;
    /**
     * Goes from "" to ".", "..", "..." and back to "", one step for each advanceDots call.
     */
    private String loadingDots = "";
    // Animates trailing dots on the total label while the totals are loading
    private Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            advanceDots();
            // Reposts itself every 500 ms while the totals task runs: the totals' arrival removes
            // the callbacks, and a failed or cancelled task ends the reposting.
            if (totalsTask.getStatus() == AsyncTask.Status.RUNNING && !totalsTask.isCancelled())
                handler.postDelayed(this, 500);
        }
    };
    /**
     * Sum of the online and shaparak limits, set by onLimitsLoaded; updateChart uses it as the
     * whole of the chart.
     */
    private long maxTotal;
    /**
     * This flag and limitsLoaded are set only by the matching callbacks, and updateChart draws
     * nothing until both are true.
     */
    private boolean totalsLoaded;
    private boolean limitsLoaded;
    /**
     * Holds the online plus shaparak total from onTotalsLoaded, not just the online part.
     */
    private long totalOnline;

    /**
     * The tasks are only built here, and onStart executes them. Both get the current session id
     * cast to int. Any exception is printed and not rethrown.
     */
    private void initTasks() {
        try {
            new NavigationHelper(this);
            NavigationHelper.setSelectedId(NavigationHelper.NAV_TRANSFER);
            totalsTask = new ApiTasks.TotalsTask(this,
                    (int) AppSession.getSessionId());
            limitsTask = new ApiTasks.LimitsTask(this,
                    (int) AppSession.getSessionId());
            handler = new Handler();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        RecyclerView transferServiceList = findViewById(R.id.recyclerView);

        TextView title = findViewById(R.id.toolbarTitle);
        ImageButton shareButton = findViewById(R.id.action_share);
        ImageButton backButton = findViewById(R.id.action_back);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);

        onlineMaxLabel = findViewById(R.id.lbl_online_transfer_max_amount);
        shaparakMaxLabel = findViewById(R.id.lbl_shaparak_transfer_max_amount);
        totalOnlineLabel = findViewById(R.id.lbl_total_online_transfer);
        circleChart = findViewById(R.id.circle_chart);
        LinearLayout shaparakLayout = findViewById(R.id.shaparak_layout);
        // The shaparak limit row is made visible only when the session brand contains the given
        // substring. Otherwise it keeps the visibility set in the layout.
        if (AppSession.brand.contains("fahalang"))
            shaparakLayout.setVisibility(View.VISIBLE);

        title.setText(getString(R.string.account_transfer));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        shareButton.setVisibility(View.INVISIBLE);
        // The toolbar's back button toggles the drawer instead of leaving the screen.
        backButton.setOnClickListener(this::toggleDrawer);

        ServiceListAdapter adapter = new ServiceListAdapter(this, AccountRepository.getAccounts(this));
        adapter.setOnServiceClickListener(this);
        transferServiceList.setAdapter(adapter);
        transferServiceList.setLayoutManager(new LinearLayoutManager(this));

        // The labels show 0 until the tasks report.
        onlineMaxLabel.setText("0");
        shaparakMaxLabel.setText("0");
        totalOnlineLabel.setText("0");
    }

    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else drawerLayout.openDrawer(GravityCompat.START);
    }

    private void showDots() {
        totalOnlineLabel.setText(loadingDots);
    }

    // Shows the remaining and the used transfer amount once both values are loaded
    private void updateChart() {
        if (totalsLoaded && limitsLoaded) {
            circleChart.setColors(new int[]{
                    getResources().getColor(R.color.turquoise),
                    getResources().getColor(R.color.lipstick)
            });
            // Remaining is the sum of both limits minus what was used, e.g. 5000000 limits and
            // 1200000 used gives 3800000 and 1200000; a total above the limits gives a negative
            // remainder, which the chart draws as no slice.
            circleChart.setValues(new long[]{
                    maxTotal - totalOnline, totalOnline
            });
            circleChart.animate(this);
        }
    }

    @Override
    public void onLimitsError() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it call
        // AppUtils.restart and play the left slide.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            AppUtils.restart(this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_transfer);
        initTasks();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, and again by onDismissed after a dialog closes.
        AppUtils.applyScreenSecurity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a task that has never run is executed, because an AsyncTask can be executed once.
        // This keeps a return from onStop from executing a cancelled task again.
        if (totalsTask.getStatus() == AsyncTask.Status.PENDING) {
            totalsTask.execute();
            limitsLoaded = false;
        }

        if (limitsTask.getStatus() == AsyncTask.Status.PENDING) {
            limitsTask.execute();
            totalsLoaded = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this the tasks are no longer PENDING, so onStart will not run them again.
        ApiTasks.cancelTask(totalsTask);
        ApiTasks.cancelTask(limitsTask);
    }

    @Override
    public void onLoading() {
        handler.postDelayed(dotsRunnable, 500);
    }

    private void advanceDots() {
        // With four steps the label never shows more than three dots. runOnUiThread makes the
        // label change happen on the UI thread, whichever thread calls this.
        if (loadingDots.equals("...")) loadingDots = "";
        else loadingDots += ".";
        runOnUiThread(this::showDots);
    }

    @Override
    public void onRetry() {
        // Only the totals task is retried, and only once it has FINISHED. A finished AsyncTask
        // cannot run again, so a new instance with the same session id is executed.
        if (totalsTask.getStatus() == AsyncTask.Status.FINISHED) {
            totalsTask = new ApiTasks.TotalsTask(this,
                    (int) AppSession.getSessionId());
            totalsTask.execute();
        }
    }

    @Override
    public void onServiceClick(int position) {
        // A second tap while the dialog is shown does nothing.
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null) return;
        BasicDialogFragment basicDialogFragment = new BasicDialogFragment();
        Fragment fragment = null;
        Bundle basicArgs = new Bundle();
        Bundle contentArgs = new Bundle();
        basicDialogFragment.setDismissListener(this);
        // Positions 0 and 1 both open AccountTransferFragment and differ only in is_inter_branch
        // and the title. Positions 2 and 3 open the other two forms, with only a title.
        switch (position) {
            case 0: {
                fragment = new AccountTransferFragment();
                contentArgs.putBoolean("is_inter_branch", false);
                basicArgs.putString("dialog_title",
                        getString(R.string.self_account_transfer));
                break;
            }
            case 1: {
                fragment = new AccountTransferFragment();
                contentArgs.putBoolean("is_inter_branch", true);
                basicArgs.putString("dialog_title",
                        getString(R.string.inter_branch_transfer));
                break;
            }
            case 2: {
                fragment = new SatnaTransferFragment();
                basicArgs.putString("dialog_title",
                        getString(R.string.satna_paya_transfer));
                break;
            }
            case 3: {
                fragment = new ShetabTransferFragment();
                basicArgs.putString("dialog_title",
                        getString(R.string.shetab_service_transfer_to_shetab_card));
                break;
            }
        }
        // The title goes to the dialog and the content arguments go to the inner fragment. The
        // content is set before show because BasicDialogFragment attaches it in onAttach.
        basicDialogFragment.setArguments(basicArgs);
        fragment.setArguments(contentArgs);
        basicDialogFragment.setContentFragment(fragment);
        basicDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDismissed() {
        // After a timeout the base class's handling runs. Otherwise screen security is applied
        // again once the dialog has closed.
        if (isTimedOut()) {
            super.onDismissed();
        } else {
            AppUtils.applyScreenSecurity(this);
        }
    }

    @Override
    public void onLimitsLoaded(Long id, AccountLimits accountLimits) {
        onlineMaxLabel.setText(AppUtils.formatAmount(accountLimits.getOnlineMax(), true));
        shaparakMaxLabel.setText(AppUtils.formatAmount(accountLimits.getShaparakMax(), true));
        // For example, 3000000 online and 2000000 shaparak give a chart total of 5000000.
        maxTotal = accountLimits.getShaparakMax() + accountLimits.getOnlineMax();
        AppSession.accountLimits = accountLimits;
        limitsLoaded = true;
        updateChart();
    }

    @Override
    public void onTotalsLoaded(Long accountNo, TransferTotals transferTotals) {
        // Stops the dot loop first. Without this, a run that is already posted could put dots over
        // the amount just set.
        handler.removeCallbacks(dotsRunnable);
        // For example, 700000 online and 500000 shaparak give a shown total of 1200000.
        Long total = transferTotals.getOnline() + transferTotals.getShaparak();
        totalOnlineLabel.setText(AppUtils.formatAmount(total, true));
        totalOnline = total;
        totalsLoaded = true;
        updateChart();
    }
}
