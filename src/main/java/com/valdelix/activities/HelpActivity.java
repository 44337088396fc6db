/*
 * Shows the help screen: a list of help services, the total seconds spent in help dialogs, a
 * tutorial count and five stars drawn from the usage score. initState loads the saved time and
 * score before initViews fills the labels, so onCreate must call them in that order. Picking a
 * service opens one BasicDialogFragment and starts timeTicker on handler. onDismissed stops the
 * ticker and refreshes the labels and stars. onDestroy stops it and writes timeSpent back to the
 * same preferences key, so the total keeps growing across visits.
 */
package com.valdelix.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.components.StarView;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ReleaseNotesFragment;
import com.valdelix.fragment.SimpleNotesFragment;
import com.valdelix.fragment.TransferHelpFragment;
import com.valdelix.models.AccountRepository;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.UsageStats;
import com.fahalang.mobilebank.R;

import app.loan.ui.ServiceListAdapter;
import app.loan.core.NavigationHelper;

public class HelpActivity extends BaseActivity implements View.OnClickListener,
        ServiceListAdapter.ServiceListener, BasicDialogFragment.DismissListener {
    private TextView timeLabel;

    private TextView tutorialCountLabel;

    private DrawerLayout drawerLayout;

    private StarView star1, star2, star3, star4, star5;

    /**
     * Seconds counted by timeTicker, seeded from preferences in initState and saved in onDestroy;
     * initViews and onDismissed display it.
     */
    private long timeSpent;

    /**
     * Score from UsageStats that updateStars spreads over the stars; it is read at start and again
     * after each dialog closes.
     */
    private int usageScore;

    private Handler handler;

    // Each star stands for 20 points of the usage score; the last one is filled partially.
    private void updateStars() {
        // With a score of 47 the loop fills stars 1 and 2 and stops with i at 2 and 7 left, so
        // star 3 gets (7 / 20) * 100 = 35; a score of 40 fills two stars and skips the partial
        // step because nothing remains.
        StarView[] stars = {star1, star2, star3, star4, star5};
        int i, score;
        score = this.usageScore;
        for (i = 0; score >= 20; i++) {
            stars[i].setValue(100);
            score -= 20;
        }
        if (score > 0) {
            // Multiplying by 1.0 keeps the division in floating point, so a remainder under 20
            // isn't truncated to 0 before scaling.
            stars[i].setValue((int) (((score * 1.0) / 20) * 100));
        }
    }

    // Counts the seconds spent while a help dialog is open.
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            timeSpent++;
            // Re-posts itself every second until onDismissed or onDestroy removes the callback, so
            // the count only grows while a dialog is showing.
            handler.postDelayed(this, 1000);
        }
    };

    private void initState() {
        // Any exception is only printed, so a failure leaves later fields such as handler at their
        // defaults.
        try {
            new NavigationHelper(HelpActivity.this);
            // The key matches the one onDestroy writes, so the time total carries over from the
            // last visit; it starts at 0 when nothing has been saved.
            timeSpent = getSharedPreferences("com.fahalang.mobilebank", Context.MODE_PRIVATE)
                    .getLong("time_spent", 0);
            usageScore = UsageStats.getUsageScore(HelpActivity.this);
            // The no-argument Handler binds to the looper of the thread running onCreate, so the
            // ticker's runs are delivered on that thread.
            handler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageButton backButton = findViewById(R.id.action_back);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        timeLabel = findViewById(R.id.lbl_help_time);
        tutorialCountLabel = findViewById(R.id.lbl_tutorial_count);
        drawerLayout = findViewById(R.id.drawer_layout);
        star1 = findViewById(R.id.star_view_1);
        star2 = findViewById(R.id.star_view_2);
        star3 = findViewById(R.id.star_view_3);
        star4 = findViewById(R.id.star_view_4);
        star5 = findViewById(R.id.star_view_5);

        toolbarTitle.setText(getString(R.string.title_activity_help));
        backButton.setOnClickListener(this);

        // The activity is both this adapter's listener and the dialogs' dismiss listener, so taps
        // arrive in onServiceSelected and closings in onDismissed.
        ServiceListAdapter adapter = new ServiceListAdapter(this,
                AccountRepository.getServices(this));
        adapter.setServiceListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        timeLabel.setText(AppUtils.formatDuration(this.timeSpent, true));
        // Concatenating with an empty string turns the count into text; passing the int straight
        // to setText would be read as a string resource id.
        tutorialCountLabel.setText("" + UsageStats.getTutorialCount(HelpActivity.this));

        updateStars();
    }

    @Override
    public void onServiceSelected(int type) {
        // Returns while a dialog under this tag is already showing, so quick repeated taps neither
        // open a second dialog nor post a second ticker that would count double.
        if (getSupportFragmentManager().findFragmentByTag(
                BasicDialogFragment.TAG) != null)
            return;

        BasicDialogFragment dialog = new BasicDialogFragment();
        Fragment fragment = null;
        Bundle args = new Bundle();

        dialog.setDismissListener(this);
        // Types 50, 51 and 53 each pick a content fragment and a title passed as "dialog_title";
        // type 52 returns before any dialog is shown or the timer started.
        switch (type) {
            case 51:
                fragment = new TransferHelpFragment();
                args.putString("dialog_title", getString(R.string.help_service_transfer));
                break;

            case 50:
                fragment = new SimpleNotesFragment();
                args.putString("dialog_title", getString(R.string.help_service_simple_notes));
                break;

            case 53:
                fragment = new ReleaseNotesFragment();
                args.putString("dialog_title", getString(R.string.help_service_release_notes));
                break;

            case 52:
                return;
        }
        dialog.setContentFragment(fragment);
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);

        // The ticker starts after show, so the first second is added one second after the dialog
        // opens.
        handler.postDelayed(timeTicker, 1000);
    }

    @Override
    public void onDismissed() {
        // When the base class reports a timeout, handling passes to its onDismissed and the labels
        // here are not refreshed.
        if (super.isTimedOut())
            super.onDismissed();
        else {
            // Stopping the ticker first fixes timeSpent before it is shown.
            handler.removeCallbacks(timeTicker);

            timeLabel.setText(AppUtils.formatDuration(this.timeSpent, true));

            // The score is fetched again so the stars show its value as it stands after the dialog
            // closed.
            usageScore = UsageStats.getUsageScore(this);

            tutorialCountLabel.setText("" + UsageStats.getTutorialCount(HelpActivity.this));

            updateStars();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it call
        // AppUtils.restart and play the left slide animation.
        if(this.drawerLayout.isDrawerOpen(GravityCompat.START))
            this.drawerLayout.closeDrawer(GravityCompat.START);
        else {
            AppUtils.restart(HelpActivity.this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar button toggles the navigation drawer instead of leaving the screen;
            // leaving is handled in onBackPressed.
            case R.id.action_back:
                if(this.drawerLayout.isDrawerOpen(GravityCompat.START))
                    this.drawerLayout.closeDrawer(GravityCompat.START);
                else
                    this.drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        setContentView(R.layout.activity_help);

        // State comes first because initViews reads timeSpent and usageScore to fill the labels
        // and stars.
        initState();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the ticker from re-posting after the activity is gone; the
        // null check covers an initState that failed before handler was set.
        if (handler != null)
            handler.removeCallbacks(timeTicker);

        // apply writes in the background; the saved total is what the next initState reads back.
        getSharedPreferences("com.fahalang.mobilebank", Context.MODE_PRIVATE)
                .edit()
                .putLong("time_spent", timeSpent)
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.applyScreenSecurity(this);
    }
}
