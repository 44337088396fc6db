/*
 * Hosts the main screen: a swipeable pager with an account list page and a loan list page, and
 * above it a summary container whose fragment is swapped to match the current page. onCreate
 * builds both fragment lists and then the views. Each page index maps to the same index in both
 * lists, so index 0 is accounts and 1 is loans everywhere. Page changes update the toolbar title
 * and the id stored through NavigationHelper, which onStart reads to return to the last page. List
 * pages report changes through listener callbacks that refresh the matching summary, and the
 * toolbar buttons toggle the drawer or forward a refresh to the current page.
 */
package com.valdelix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.valdelix.fragment.AccountListFragment;
import com.valdelix.fragment.AccountSummaryFragment;
import com.valdelix.fragment.LoanListFragment;
import com.valdelix.fragment.LoanSummaryFragment;
import com.valdelix.fragment.WelcomeDialogFragment;
import com.valdelix.models.Account;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;
import com.rd.PageIndicatorView;

import app.loan.core.ApiTasks;
import app.loan.core.AppCache;
import app.loan.core.NavigationHelper;
import app.loan.core.SecureSettings;
import app.loan.event.Refreshable;
import app.loan.ui.TabsAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements ApiTasks.AccountsListener, ViewPager.OnPageChangeListener, AccountListFragment.Listener,
        LoanListFragment.Listener, View.OnClickListener {

    /**
     * Set true during setup and false once instance state is saved; setupFragments only commits
     * the welcome dialog while it is true.
     */
    private boolean isActive;

    private PageIndicatorView pageIndicator;

    private TextView titleView;

    private ImageButton shareButton = null;

    private ImageButton backButton = null;

    private ImageButton refreshButton = null;

    private ViewPager viewPager;

    private SecureSettings settings;

    /**
     * Pager pages: index 0 is the account list, index 1 the loan list.
     */
    private List<Fragment> fragments;

    /**
     * Summary fragments, indexed like fragments so that showFragment(position) matches the
     * selected page. The casts in onAccountListChanged and onLoanListChanged rely on this order.
     */
    private List<Fragment> tabFragments;

    private DrawerLayout drawerLayout;

    /**
     * Both exit-dialog buttons share this listener. onExitConfirmed acts only on the positive
     * button, so the negative one just dismisses.
     */
    DialogInterface.OnClickListener dialogClickListener = this::onExitConfirmed;

    /**
     * Must run before setupViews, which hands fragments to the pager adapter and shows
     * tabFragments.get(0). Any exception is printed and swallowed, and later steps run with
     * whatever lists were built.
     */
    private void setupFragments() {
        try {
            // init main fragments
            fragments = new ArrayList<>(2);
            AccountListFragment accountFragment = new AccountListFragment();
            LoanListFragment loanFragment = new LoanListFragment();
            accountFragment.setListener(this);
            loanFragment.setListener(this);
            fragments.add(accountFragment);
            fragments.add(loanFragment);

            // init tab fragment
            tabFragments = new ArrayList<>(2);
            AccountSummaryFragment accountTabFragment = new AccountSummaryFragment();
            LoanSummaryFragment loanTabFragment = new LoanSummaryFragment();
            tabFragments.add(accountTabFragment);
            tabFragments.add(loanTabFragment);

            new NavigationHelper(this);
            // Clears AppCache each time the main screen is created.
            AppCache.reset();

            isActive = true;
            settings = new SecureSettings(this);

            // show welcome screen
            if (isActive && settings.isFirstRun()) {
                WelcomeDialogFragment welcomeDialogFragment = new WelcomeDialogFragment();
                // The dialog fragment is added by tag with no container. It appears only while
                // first run is set, which NewPassWordActivity sets again after a password reset.
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(welcomeDialogFragment, WelcomeDialogFragment.TAG);
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the toolbar, drawer, pager and indicator, then starts the account fetch, whose result
     * arrives in onAccountsLoaded. It also shows the account summary for the initial page 0.
     */
    private void setupViews() {
        titleView = findViewById(R.id.toolbarTitle);
        titleView.setText(getString(R.string.account_title));

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The built-in title is hidden so that titleView can show the page title instead.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        shareButton = findViewById(R.id.action_share);
        shareButton.setVisibility(View.INVISIBLE);

        backButton = findViewById(R.id.action_back);

        refreshButton = findViewById(R.id.action_refresh);

        drawerLayout = findViewById(R.id.drawer_layout);

        TabsAdapter mainAdapter = new TabsAdapter(this.getSupportFragmentManager(), this.fragments);
        viewPager = findViewById(R.id.main_list_viewPager);
        viewPager.setAdapter(mainAdapter);

        pageIndicator = findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(this);
        // Runs asynchronously; onAccountsLoaded stores the list in AppSession.
        new ApiTasks.GetAccountsTask(this).execute();

        showFragment(0);
        backButton.setOnClickListener(this::toggleDrawer);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this::onClick);
    }

    private void toggleDrawer(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                AppUtils.exitApp(this, true);
                break;
        }
    }

    /**
     * Replaces the summary container with the summary at index. Index 0 uses the left slide
     * animations and any other index the right ones. index must be 0 or 1, within the size of
     * tabFragments.
     */
    private void showFragment(int index) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        if (index == 0)
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        else
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.summary_fragment_container, tabFragments.get(index));
        fragmentTransaction.commit();
    }

    /**
     * Animated page change. When the page actually changes, ViewPager calls onPageSelected, which
     * updates the title and the summary.
     */
    public void goToPage(int index) {
        viewPager.setCurrentItem(index,true);
    }

    @Override
    public void onLoanListChanged() {
        LoanSummaryFragment loanTabFragment = (LoanSummaryFragment)tabFragments.get(1);
        loanTabFragment.refresh();
    }

    @Override
    public void onAccountsLoaded(List<Account> accounts) {
        AppSession.accounts = accounts;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Keeps the title, the stored navigation id and the summary in step with the page. The stored
     * id is what onStart later uses to restore this page.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                titleView.setText(getString(R.string.account_title));
                NavigationHelper.setSelectedId(R.id.btnAccount);
                break;
            case 1:
                titleView.setText(getString(R.string.loan_title));
                NavigationHelper.setSelectedId(R.id.btnLoan);
                break;
        }
        showFragment(position);
    }

    @Override
    public void onAccountListChanged() {
        AccountSummaryFragment accountTabFragment = (AccountSummaryFragment)tabFragments.get(0);
        accountTabFragment.refresh();
    }

    /**
     * An open drawer is closed first; only when it is already closed does back ask whether to
     * exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            new AlertDialog.Builder(this).
                    setMessage(getString(R.string.exit_message)).
                    setPositiveButton(getString(R.string.yes), dialogClickListener).
                    setNegativeButton(R.string.no, dialogClickListener).
                    show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_refresh: {
                // Only a page that implements Refreshable gets the refresh action.
                Fragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment instanceof Refreshable)
                    ((Refreshable)fragment).onAction("action_refresh");
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a session id of zero or less, exitApp is called before any layout is set.
        if (AppSession.getSessionId() <= 0)
            AppUtils.exitApp(this, true);
        setContentView(R.layout.activity_main);
        setupFragments();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, not only on first creation.
        AppUtils.applyScreenSecurity(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // setupFragments checks this flag before committing the welcome dialog, so no commit is
        // made after state has been saved.
        this.isActive = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stored id of 0 means no page has been recorded yet, so it falls back to accounts. Any
        // other unrecognised id leaves the pager where it is.
        if (NavigationHelper.getSelectedId() == R.id.btnAccount || NavigationHelper.getSelectedId() == 0) {
            goToPage(0);
            NavigationHelper.setSelectedId(R.id.btnAccount);
        } else if (NavigationHelper.getSelectedId() == R.id.btnLoan) {
            goToPage(1);
            NavigationHelper.setSelectedId(R.id.btnLoan);
        }
    }
}
