/*
 * Shows support hours and status from the loaded account, an analog clock marking the support
 * window, and a list of support services for dialing, messaging and lost-card reporting. The
 * open_type extra selects the mode. In mode 1, the default, this is a top-level drawer screen that
 * hides service 42 and restarts the app when left. In mode 0, the drawer is locked, the back
 * button just closes, and the notify button is hidden. readOpenType must run before initViews,
 * because initViews reads openType.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.components.AnalogClock;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.LostCardFragment;
import com.valdelix.models.AccountRepository;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.ui.ServiceListAdapter;
import app.loan.core.AppLogger;
import app.loan.core.NavigationHelper;

import java.util.List;

public class SupportActivity extends BaseActivity implements ServiceListAdapter.ServiceListener {
    public static final String TAG = TransferActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    /**
     * 1 means a top-level screen with the drawer; any other value makes back and the back button
     * finish instead, and only 0 also changes the toolbar.
     */
    private int openType;

    /**
     * Mode 1 restarts the app, as the settings screen does; other modes just finish. Both leave
     * with the reverse slide animation.
     */
    private void closeScreen() {
        if (this.openType == 1) {
            AppUtils.restart(this, false);
        } else {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void readOpenType() {
        try {
            Bundle extras = getIntent().getExtras();
            // Default 1 applies both with no extras and when open_type is absent.
            this.openType = 1;
            if (extras != null) {
                this.openType = extras.getInt("open_type", 1);
            }
            // Only the top-level mode registers with the navigation drawer.
            if (this.openType == 1) {
                new NavigationHelper(this);
                NavigationHelper.setSelectedId(R.id.btnSupport);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        RecyclerView rvServices = findViewById(R.id.recyclerView);
        TextView tvToolbarTitle = findViewById(R.id.toolbarTitle);
        TextView tvSupportTime = findViewById(R.id.lbl_support_time);
        TextView tvSupportStatus = findViewById(R.id.lbl_support_status);
        ImageButton btnShare = findViewById(R.id.action_share);
        ImageButton btnBack = findViewById(R.id.action_back);
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton btnNotify = findViewById(R.id.action_notify);
        AnalogClock analogClock = findViewById(R.id.analog_clock);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);

        tvToolbarTitle.setText(getString(R.string.title_activity_support));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);

        // Only 0 changes these views; a value such as 2 keeps the drawer icon even though back
        // still finishes.
        if (this.openType == 0) {
            btnBack.setImageResource(R.drawable.ic_back);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            btnNotify.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SupportActivity.this.openType == 1) {
                    if (SupportActivity.this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        SupportActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        SupportActivity.this.drawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    SupportActivity.this.finish();
                }
            }
        });

        final List<AccountRepository> servicesList = AccountRepository.getSupportServices(this);
        // In the top-level mode, the entry with id 42 is removed from the list before the adapter
        // sees it.
        if (this.openType == 1) {
            AppUtils.forEach(servicesList, item -> {
                if (item.getId() == 42) {
                    servicesList.remove(item);
                }
            });
        }

        ServiceListAdapter adapter = new ServiceListAdapter(this, servicesList);
        adapter.setServiceListener(this);
        rvServices.setAdapter(adapter);
        rvServices.setLayoutManager(new LinearLayoutManager(this));

        btnSupport.setImageResource(R.drawable.ic_support_n);
        btnSupport.setBackgroundResource(R.drawable.shape_circle_selected);

        // Without an account, the hours, status and clock keep their layout defaults.
        if (AppSession.account == null) {
            return;
        }

        tvSupportTime.setText(AppSession.account.getSupportTime());
        final boolean isActive = AppSession.account.isSupportActive();
        String connectionStatus = isActive ? "فعال" : "غیر فعال";
        tvSupportStatus.setText(connectionStatus);
        tvSupportStatus.setTextColor(getResources().getColor(isActive ? R.color.turquoise : R.color.sun));
        // The minute values are divided by 60 to give clock hours; for example, 540 gives 9.
        analogClock.setActiveRangeStart(AppSession.account.getSupportStartMinutes() / 60);
        analogClock.setActiveRangeEnd(AppSession.account.getSupportEndMinutes() / 60);
    }

    @Override
    public void onServiceSelected(int serviceId) {
        Intent callIntent;
        switch (serviceId) {
            case 40:
                try {
                    // ACTION_DIAL only prefills the dialer, so no call is placed without the user.
                    callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + AppSession.account.getSupportPhone()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                } catch (Exception e) {
                    AppLogger.log(e.getMessage());
                }
                return;
            case 41:
                if (AppSession.account != null && AppSession.account.getSmsCenterNumber() != null) {
                    try {
                        // Reads the default SMS app's package from secure settings; the SMS screen
                        // opens only when that package has a launch intent, otherwise nothing
                        // happens.
                        String packageName = Settings.Secure.getString(getContentResolver(), "sms_default_application");
                        PackageManager packageManager = getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            // The launch intent serves only as a check and is replaced by an sms:
                            // view intent addressed to the center number.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", AppSession.account.getSmsCenterNumber(), null));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        AppLogger.log(e.getMessage());
                    }
                } else {
                    Toast.makeText(this, "شماره مرکز پیامک صندوق یافت نشد.", Toast.LENGTH_SHORT).show();
                }
                return;
            case 42:
                BasicDialogFragment dialogFragment = new BasicDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("dialog_title", getString(R.string.service_support_lost_card));
                // The title goes in the arguments before show(), which fragments require.
                dialogFragment.setArguments(bundle);
                dialogFragment.setContentFragment(new LostCardFragment());
                dialogFragment.show(getSupportFragmentManager(), TAG);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            closeScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; closeScreen uses the reversed pair when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_support);
        readOpenType();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyScreenSecurity(this);
    }
}
