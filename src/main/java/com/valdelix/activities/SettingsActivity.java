/*
 * Builds the settings screen: a navigation drawer, the installed version and update status, and a
 * list of settings services. Taps on the list arrive at onServiceSelected. Most taps open a
 * content fragment inside a BasicDialogFragment tagged TAG; one starts ApkDownloadTask instead.
 * The task fetches an APK from the account's download URL, following one redirect by hand, and
 * writes it under the external download folder. It reports progress to the ProgressDialog that
 * onCreateDialog builds for id 1. onPostExecute installs the file only when hasMatchingSignature
 * finds the same package name and signer set as the installed app; otherwise it deletes the file
 * and shows an error.
 */
package com.valdelix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ChangePasswordFragment;
import com.valdelix.fragment.ChangeUserNameFragment;
import com.valdelix.fragment.GeneralSettingsFragment;
import com.valdelix.models.AccountRepository;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.ui.ServiceListAdapter;
import app.loan.core.AppLogger;
import app.loan.core.DialogHelper;
import app.loan.core.NavigationHelper;
import app.loan.core.SecureSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Listens to taps in the service list, and to dialog dismissal so it can react when a settings
 * dialog closes.
 */
public class SettingsActivity extends BaseActivity implements ServiceListAdapter.ServiceListener, BasicDialogFragment.DismissListener {
    public static final String TAG = SettingsActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreateDialog for id 1 and updated from onProgressUpdate; onPreExecute calls
     * showDialog(1), so the dialog exists before any progress is published.
     */
    private ProgressDialog progressDialog;

    /**
     * Registers with NavigationHelper and marks the settings button as selected; any exception is
     * printed and ignored so the screen still opens.
     */
    private void setupNavigation() {
        try {
            new NavigationHelper(this);
            NavigationHelper.setSelectedId(R.id.btnSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads the activity_settings layout.
     */
    private void initViews() {
        TextView lblActivityTitle = findViewById(R.id.toolbarTitle);
        TextView lblCurrentVersion = findViewById(R.id.lbl_current_version);
        TextView lblUpdate = findViewById(R.id.lbl_update);
        ImageButton btnShare = findViewById(R.id.action_share);
        ImageButton btnBack = findViewById(R.id.action_back);
        ImageButton btnSettings = findViewById(R.id.btnSettings);
        RecyclerView rv = findViewById(R.id.recycler_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        lblActivityTitle.setText(getString(R.string.settings_activity_title));
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns a bar only after setSupportActionBar above; the built-in
        // title is hidden because toolbarTitle shows it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);
        // On this screen the back button opens or closes the drawer rather than leaving.
        btnBack.setOnClickListener(this::toggleDrawer);
        btnSettings.setImageResource(R.drawable.ic_setting_n);
        btnSettings.setBackgroundResource(R.drawable.shape_circle_selected);

        // With no account loaded, the version label keeps its layout text.
        if (AppSession.account != null)
            lblCurrentVersion.setText(AppUtils.getInstalledVersion());

        // Index 3 is the entry disabled below when there is no update, so the list must hold at
        // least four items or get(3) throws IndexOutOfBoundsException.
        ArrayList<AccountRepository> servicesList = AccountRepository.getSettingsServices(this);
        if (AppSession.account != null) {
            // One of two fixed labels is shown; the update entry stays enabled only when
            // isNewerVersion returns true for the installed version and the account's version.
            if (AppUtils.isNewerVersion(AppUtils.getInstalledVersion(), AppSession.account.getVersion())) {
                lblUpdate.setText("موجود است");
            } else {
                lblUpdate.setText("موجود نیست");
                servicesList.get(3).setEnabled(false);
            }
        } else {
            // Without the app info there is no update to download.
            servicesList.get(3).setEnabled(false);
        }

        // The instance is not kept; any effect lies in the SecureSettings constructor, run here
        // before the adapter is built.
        new SecureSettings(this.getApplicationContext());
        ServiceListAdapter adapter = new ServiceListAdapter(this, servicesList);
        adapter.setServiceListener(this);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Takes a View so it can serve as a click listener through a method reference.
     */
    private void toggleDrawer(View v) {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onServiceSelected(int serviceId) {
        // Every dialog from this screen shares TAG, so while any one is showing, further taps are
        // ignored.
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null) {// To prevent showing duplicate dialog
            return;
        }
        BasicDialogFragment dialogFragment = new BasicDialogFragment();
        dialogFragment.setDismissListener(this);
        Bundle bundle;
        // Ids 30, 31 and 33 each show a titled dialog, 32 starts the download, and any other id
        // does nothing.
        switch (serviceId) {
            case 30:
                GeneralSettingsFragment generalSettingsFragment = new GeneralSettingsFragment();
                bundle = new Bundle();
                bundle.putString("dialog_title", getString(R.string.settings_service_general));
                dialogFragment.setContentFragment(generalSettingsFragment);
                // Arguments are set before show(), because a fragment's arguments cannot be set
                // once it is added and its state saved.
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), TAG);
                return;
            case 31:
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                bundle = new Bundle();
                bundle.putString("dialog_title", getString(R.string.service_settings_change_password));
                dialogFragment.setContentFragment(changePasswordFragment);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), TAG);
                return;
            case 32:
                // Reads the URL from AppSession.account, which must be non-null when this entry is
                // tapped.
                new ApkDownloadTask().execute(AppSession.account.getDownloadUrl());
                return;
            case 33:
                ChangeUserNameFragment changeUserNameFragment = new ChangeUserNameFragment();
                bundle = new Bundle();
                bundle.putString("dialog_title", getString(R.string.service_settings_change_user_name));
                dialogFragment.setContentFragment(changeUserNameFragment);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), TAG);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDismissed() {
        if (super.isTimedOut()) {
            super.onDismissed();
        } else {
            AppUtils.applyScreenSecurity(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        AppUtils.restart(this, false);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation for this screen; onBackPressed uses the reversed pair when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_settings);
        // Navigation setup comes first; initViews then restyles the settings button as selected.
        setupNavigation();
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return null;
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("در حال دانلود فایل بروزرسانی برنامه");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(true);
        // The dialog is shown here and also returned to the managed-dialog machinery that
        // dismissDialog(1) later acts on.
        this.progressDialog.show();
        return this.progressDialog;
    }

    @Override
    protected void onResume() {
        // Screen security is reapplied each time the activity returns to the foreground.
        super.onResume();
        AppUtils.applyScreenSecurity(this);
    }

    /**
     * Returns true only when four conditions hold: the archive parses, both sides report at least
     * one signature, the archive's package name equals this app's, and the two signer sets are
     * equal. Any exception, such as an unreadable file, is logged and gives false.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            // Set comparison ignores order and duplicates, so {A,B} matches {B,A}, but {A} does
            // not match {A,B}.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
            return false;
        }
    }

    /**
     * Runs onPreExecute (shows dialog 1), then doInBackground (download), onProgressUpdate
     * (percent strings), and onPostExecute (dismiss, verify, install). The Boolean result is true
     * only when the whole body was written.
     */
    class ApkDownloadTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpURLConnection urlConnection = null;
                Boolean redirect;
                URL url;
                URL url2 = new URL(strings[0]);
                HttpURLConnection urlConnection2 = (HttpURLConnection) url2.openConnection();
                urlConnection2.setRequestMethod("GET");
                // Asks for an uncompressed body so the content length matches the bytes read and
                // the percentage stays right.
                urlConnection2.setRequestProperty("Accept-Encoding", "identity");
                // Redirects are not followed automatically; the code below takes exactly one hop
                // by hand.
                urlConnection2.setInstanceFollowRedirects(false);
                urlConnection2.connect();
                int responseCode = urlConnection2.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Only 302, 301 and 303 count as redirects; any other non-200 code falls
                    // through and fails at the status check below.
                    redirect = responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
                } else {
                    redirect = false;
                }
                if (redirect) {
                    // If the header is absent, new URL(null) below throws MalformedURLException,
                    // which the outer catch turns into false.
                    String newUrl = urlConnection2.getHeaderField("Location");
                    urlConnection2.getHeaderField("Set-Cookie");
                    // open the new connection again
                    urlConnection2.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    urlConnection.connect();
                    // The body is read later through url.openStream(), a fresh request to this
                    // address. urlConnection supplies only the status code and content length.
                    url = new URL(newUrl);
                } else {
                    url = url2;
                    urlConnection = urlConnection2;
                }
                // The final response must be 200 before any file is created.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // This is -1 when the server sends no length, a case the read loop handles.
                int fileLength = urlConnection.getContentLength();
                // download the file
                String targetSDCard = Environment.getExternalStorageDirectory() + "/download/";
                File targetFile = new File(targetSDCard);
                // If the folder cannot be created, the FileOutputStream below throws and the task
                // returns false.
                targetFile.mkdirs();
                String sdCardFileName = "bankapp";
                // The name comes from the account version; for example, version 3.2 gives
                // bankapp-3.2.apk. onPostExecute rebuilds the same path to find the file.
                targetFile = new File(targetFile, String.format(new Locale("en-US"), "/%s-%s.apk", sdCardFileName, AppSession.account.getVersion()));
                // try-with-resources closes both streams, also when a read or write fails.
                try (FileOutputStream output = new FileOutputStream(targetFile);
                     InputStream input = new BufferedInputStream(url.openStream())) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    // Example: with fileLength 4096, after three 1024-byte reads total is 3072 and
                    // the published value is 3072*100/4096 = 75; total is a long, so the
                    // multiplication cannot overflow int.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Without a known length (-1) there is no percentage to show.
                        if (fileLength > 0)
                            publishProgress("" + (int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (SecurityException se) {
                // Missing storage permission: shows a message, requests WRITE_EXTERNAL_STORAGE
                // with request code 0, and reports failure.
                se.printStackTrace();
                DialogHelper.showToast(SettingsActivity.this, "شما به برنامه اجازه دسترسی به حافظه را نداده اید", false);
                ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return false;
            } catch (Exception e) {
                AppLogger.log(e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);
            SettingsActivity.this.dismissDialog(1);
            if (succeed) {
                String targetSDCard = Environment.getExternalStorageDirectory() + "/download/";
                // Must match the path written in doInBackground; both build it from
                // AppSession.account.getVersion().
                File targetFile = new File(targetSDCard + String.format(new Locale("en-US"), "/%s-%s.apk", "bankapp", AppSession.account.getVersion()));
                // A file whose package or signers differ from this app's is deleted rather than
                // installed.
                if (SettingsActivity.this.hasMatchingSignature(targetFile)) {
                    AppUtils.installApk(SettingsActivity.this.getApplicationContext(), targetFile, 0);
                } else {
                    targetFile.delete();
                    DialogHelper.showError(SettingsActivity.this, "دانلود فایل با مشکل مواجه شد.");
                }
            } else {
                DialogHelper.showError(SettingsActivity.this, "دانلود فایل با مشکل مواجه شد.");
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // doInBackground only publishes integer strings, so parseInt here receives a valid
            // number.
            SettingsActivity.this.progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows dialog 1 on the UI thread before the background work starts, so progressDialog
            // is set when updates arrive.
            SettingsActivity.this.showDialog(1);
        }
    }
}
