/*
 * Drives the login screen. On start it fetches branch info when none is cached in AppSession, then
 * shows the branch website as a link and compares the installed version with the branch's,
 * offering an update download or, after a version change, release notes. A login attempt validates
 * the fields, encodes the user name, encrypts the password and sends them through ApiTasks. The
 * reply callbacks check the user against the pair stored under verified_user in shared preferences
 * and ask for authentication when it differs, then load client info and permissions before opening
 * MainActivity. State passes between callbacks mostly through the static AppSession fields and the
 * user field.
 */
package com.valdelix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valdelix.fragment.AuthenticationFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ReleaseNotesFragment;
import com.valdelix.fragment.UpdateFragment;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.PermissionManager;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.User;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import core.shared.dialog.FingerprintDialog;
import app.loan.core.AnimationFactory;
import core.shared.util.ApiConfig;
import app.loan.core.ApiTasks;
import app.loan.core.AppLogger;
import app.loan.core.DialogHelper;
import app.loan.core.NavigationHelper;
import app.loan.core.SecureSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Login screen of the app.
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener
        , ApiTasks.BranchInfoListener, ApiTasks.ClientInfoListener, ApiTasks.PermissionsListener, AuthenticationFragment.AuthenticationListener, ApiTasks.LoginListener, TextWatcher, UpdateFragment.UpdateListener, PermissionManager.PermissionListener, ApiTasks.ReleaseNotesListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Bank user info
     */
    private User user;

    /**
     * UI elements
     */
    private EditText txtUserName;
    private EditText txtPassword;
    private TextView lblAddress;
    private CheckBox chkRemember;
    /**
     * Created only by onCreateDialog for id 1 and updated from UpdateDownloadTask's progress
     * callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * True between onResume and onPause; onRequestStarted only shows its progress dialog while it
     * is set.
     */
    private boolean resumed;
    /**
     * Created in initSettings, which onCreate runs before bindViews, so it is ready when bindViews
     * reads the fingerprint and remember flags.
     */
    private SecureSettings sessionSettings;
    private AnimationFactory animations;


/**************************************************************************************************************************************
 * Public methods
 **************************************************************************************************************************************/

    @Override
    public void onClick(View v) {
        // Only the support and about buttons set an intent; the fingerprint branch shows its own
        // dialog, and any other id leaves intent null so nothing starts.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_finger:

                // The fingerprint dialog is only built on API 23 and later; on older devices the
                // tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintDialog fDialog = new FingerprintDialog(this);
                    // When the fingerprint is accepted, the saved credentials are filled in and
                    // the normal login path runs.
                    fDialog.setOnVerified(() -> onFingerprintVerified(fDialog));
                    fDialog.show();
                }
                break;
            case R.id.btnSupport:
                // Support needs the branch info loaded by FetchBranchInfoTask; until it arrives a
                // waiting message is shown instead.
                if (AppSession.account != null) {
                    intent = new Intent(this, SupportActivity.class);
                    intent.putExtra("open_type", 0);
                } else
                    Toast.makeText(this, getString(R.string.waiting_branch_info), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnAbout:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("open_type", 0);
                break;
        }
        if (intent != null)
            startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.init();
        setContentView(R.layout.activity_login);
        // initSettings must run before bindViews, because bindViews reads sessionSettings and its
        // listeners use animations, both created in initSettings.
        initSettings();
        bindViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the managed dialog that UpdateDownloadTask opens with showDialog(1) and closes
        // with dismissDialog(1); it is a horizontal bar from 0 to 100 fed with the download
        // percentage. Any other id gets no dialog.
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("در حال دانلود فایل بروزرسانی برنامه");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause in the secure settings; resumed is also cleared so later request
        // callbacks skip the progress dialog.
        sessionSettings.markPaused();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs each permission's grant result; nothing else in this screen depends on whether
        // the permissions were granted.
        for (int i = 0; i < permissions.length; i++) {
            AppLogger.log(TAG, permissions[i] + "-->" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "YES" : "NO"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Branch info may already be cached from an earlier visit, so the website link is rebuilt
        // on every resume; LinkMovementMethod makes the anchor tappable.
        if (AppSession.account != null) {
            String siteNm = "<a href=\"" + AppSession.account.getWebsite() + "\">" + AppSession.account.getWebsite() + "</a> ";
            lblAddress.setText(Html.fromHtml(siteNm));
            lblAddress.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The password field is cleared each time the screen becomes visible, so coming back here
        // means typing it again.
        txtPassword.setText(null);
        // Branch info is fetched only when none is in AppSession yet; its result arrives in
        // onBranchInfoLoaded.
        if (AppSession.account == null) {
            new ApiTasks.FetchBranchInfoTask(this).execute();
        }
        // The rest of this method only logs the idle time and the display metrics.
        SecureSettings settings = new SecureSettings(getApplicationContext());
        AppLogger.log(TAG, "Application Idle time is: " + settings.getIdleTime() + " seconds");

        AppLogger.log("Display", "Density DPI:" + getResources().getDisplayMetrics().densityDpi);
        AppLogger.log("Display", "X DPI:" + getResources().getDisplayMetrics().xdpi);
        AppLogger.log("Display", "Y DPI:" + getResources().getDisplayMetrics().ydpi);
        AppLogger.log("Display", "Size:" + getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time the window regains focus.
        if (hasFocus) {
            AppUtils.setImmersiveMode(this);

        }
    }

    @Override
    public void onUserPermissionsLoaded() {
        // Reached through the PermissionManager listener registered in onLoginResult. Both branch
        // and user permissions must be present; a missing set is raised as an exception so the
        // single catch shows its message, and the progress dialog is only hidden once both checks
        // pass.
        try {
            if (!PermissionManager.getInstance().hasBranchPermissions()) {
                throw new Exception(getString(R.string.error_loading_branch_permissions));
            }
            if (!PermissionManager.getInstance().hasUserPermissions()) {
                throw new Exception(getString(R.string.error_loading_user_permissions));
            }
            DialogHelper.hideProgress(this);
            Intent i = new Intent(this, MainActivity.class);
            // The account tab is selected in NavigationHelper before startActivity, so the
            // selection is already set when MainActivity starts.
            NavigationHelper.setSelectedId(R.id.btnAccount);
            startActivity(i);
        } catch (Exception e) {

            DialogHelper.showError(this, e.getMessage(), false);
        }
    }


    @Override
    public void onUserInfoLoaded(ApiResponse response, User user) {
        // On success the returned user is kept in the user field, which onVerified,
        // onUserInfoError and authenticateUser later read, and its credentials go to
        // authenticateUser.
        DialogHelper.hideProgress(this);
        if (response.isSuccess()) {
            this.user = user;
            authenticateUser(user.getUserName(), user.getPassword(), user.getCustomerId());
        } else {
            DialogHelper.showApiError(this, response);
            // Only error code -2 also shakes both input fields; other errors just show the API
            // error.
            if (response.getErrorCode() == -2) {
                animations.shake(txtUserName);
                animations.shake(txtPassword);
            }
        }
    }


    /**
     * Shows a waiting message while the client info is loaded
     */
    @Override
    public void onLoadingStarted() {
        DialogHelper.showProgress(this, getString(R.string.waiting_get_client_info), ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Shows a waiting dialog if the activity is in the foreground
     */
    @Override
    public void onRequestStarted() {
        // While the activity is paused the request still runs, but no dialog is shown.
        if (resumed) {
            DialogHelper.showProgress(this, null, ProgressDialog.STYLE_SPINNER);
        }
    }

    /**
     * After getting contacts from server
     *
     * @param contacts List of contacts
     */
    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null list leaves any previously stored contacts in place, but the progress dialog is
        // hidden either way.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
        DialogHelper.hideProgress(this);
    }

    /**
     * After user info verification against local device
     *
     * @param verified Is user verified or not
     */
    @Override
    public void onVerified(boolean verified) {
        // A successful check stores user name and customer id joined by a comma under
        // verified_user, for example "u1,42"; bindViews and authenticateUser later split that
        // value on the comma. Session credentials, token and user id are then copied from the user
        // field and client info is requested. A failed check does nothing here.
        if (verified) {
            getSharedPreferences("com.fahalang.mobilebank", MODE_PRIVATE).edit().putString("verified_user", user.getUserName() + "," + user.getCustomerId()).apply();
            //Set back user and password
            AppSession.userName = user.getUserName();
            AppSession.password = user.getPassword();
            AppSession.setToken(user.getToken());
            AppSession.setUserId(user.getUserId());
            loadClientInfo(user.getUserId());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The remember checkbox is hidden while the user name is empty and shown again once any
        // text is typed.
        if (s == null || s.toString().equals("")) {
            chkRemember.setVisibility(View.GONE);
        } else {
            chkRemember.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also called with a null view from onFingerprintVerified, so the view argument is never used.
     */
    public void btnLogin_Click(View view) {
        tryLogin();
    }

    public void btnRecovery_Click(View view) {
        Intent intent = new Intent(this, RecoveryPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onDialogCancelled() {

    }

    /**
     * On success stores the client info and loads the permissions.
     *
     * @param response   Api response
     * @param clientInfo Client info
     */
    @Override
    public void onLoginResult(ApiResponse response, ClientInfo clientInfo) {
        // On success the client info goes into AppSession, permissions for its branch are
        // requested, and this activity registers with PermissionManager to receive
        // onUserPermissionsLoaded. The progress message only appears when AppSession.waiting is
        // set. On failure the progress dialog is hidden before the error is shown.
        if (response.isSuccess()) {
            AppSession.setClientInfo(clientInfo);
            new ApiTasks.LoadPermissionsTask(this, clientInfo.getBranchId()).execute();
            // Registration comes before reset and load, so a callback raised while loading reaches
            // this activity.
            PermissionManager.getInstance().registerListener(this);
            if (AppSession.waiting) {
                DialogHelper.showProgress(this, getString(R.string.waiting_user_permissions), ProgressDialog.STYLE_SPINNER);
            }
            PermissionManager.getInstance().reset();
            PermissionManager.getInstance().load();

        } else {
            DialogHelper.hideProgress(this);
            DialogHelper.showApiError(this, response);
        }
    }


    @Override
    public void onUserInfoError(ApiResponse response) {
        DialogHelper.hideProgress(this);
        // A successful response here continues like onVerified but sets no token and writes no
        // verified_user entry; it reads the user field set in onUserInfoLoaded.
        if (response.isSuccess()) {
            //Set back user and password
            AppSession.userName = user.getUserName();
            AppSession.password = user.getPassword();
            AppSession.setUserId(user.getUserId());
            loadClientInfo(user.getUserId());
        } else {
            DialogHelper.showApiError(this, response);
        }
    }

    /**
     * After branch client info request by the client. Then, its information is loaded to UI.
     *
     * @param response Api response
     * @param account  BranchClient info
     */
    @Override
    public void onBranchInfoLoaded(ApiResponse response, BranchInfo account) {
        // On success the branch info is cached in AppSession, which tryLogin, onResume, the
        // support button and the update code all read, and the version check then runs.
        if (!response.isSuccess()) {
            DialogHelper.showApiError(this, response);
        } else {
            AppSession.account = account;
            String siteNm = "<a href=\"" + AppSession.account.getWebsite() + "\">" + account.getWebsite() + "</a> ";
            lblAddress.setText(Html.fromHtml(siteNm));
            lblAddress.setMovementMethod(LinkMovementMethod.getInstance());
            checkAppVersion();
        }
    }

/****************************************************************************
 * Private methods
 **************************************************************************/

    /**
     * Starts the login, or shows the update dialog when a mandatory update exists
     */
    private void tryLogin() {
        // Only a newer branch version flagged as mandatory blocks login with the update dialog; a
        // newer optional version still lets the login go ahead. Without branch info no login is
        // tried: the fetch starts again and the user must tap login once more after it arrives.
        if (AppSession.account != null) {
            if (AppUtils.isNewerVersion(AppUtils.getInstalledVersion(), AppSession.account.getVersion()) && AppSession.account.isMandatoryUpdate()) {
                showUpdateDialog();
            } else {
                loginWithCredentials();
            }
        } else {
            new ApiTasks.FetchBranchInfoTask(this).execute();
        }
    }


    /**
     * Checking app version
     *
     */
    private void checkAppVersion() {
        // Unlike tryLogin, any newer version shows the update dialog here, mandatory or not;
        // release notes are only considered when the installed version is current.
        if (AppSession.account != null) {
            if (AppUtils.isNewerVersion(AppUtils.getInstalledVersion(), AppSession.account.getVersion())) {
                showUpdateDialog();
            } else {
                fetchReleaseNotes();
            }
        }
    }

    /**
     * Initializations
     */
    private void initSettings() {
        // The API base URL comes from a string resource and is set before any request is started
        // from this screen.
        ApiConfig.setBaseUrl(getString(R.string.url));
        // Request code 10; the results only reach onRequestPermissionsResult, which logs them.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        }, 10);

        // When a package with the given name is installed, NewFeaturesActivity is launched on top
        // of the login screen.
        if (AppUtils.isPackageInstalled(this, "com.fahalang.mobilebank")) {
            Intent i = new Intent(this, NewFeaturesActivity.class);
            startActivity(i);
        }

        setTitle(R.string.login_action_sign_in);
        animations = new AnimationFactory(getApplicationContext());
        sessionSettings = new SecureSettings(getApplicationContext());

    }

    /**
     * Data-bind
     */
    private void bindViews() {
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton btnAbout = findViewById(R.id.btnAbout);
        ImageButton btnFinger = findViewById(R.id.btn_finger);

        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        chkRemember = findViewById(R.id.chk_remember);
        lblAddress = findViewById(R.id.lblAddress);
        TextView txtBuild = findViewById(R.id.txtBuildVersion);
        ImageView imgView = findViewById(R.id.back);

        txtUserName.setOnFocusChangeListener(new FocusAnimationListener());
        txtUserName.addTextChangedListener(this);
        txtBuild.setText(AppUtils.getInstalledVersion());
        // Any editor action on the password field starts a login; returning false lets the default
        // action handling go on.
        txtPassword.setOnEditorActionListener((v, actionId, event) -> {
            tryLogin();
            return false;
        });
        txtPassword.setOnFocusChangeListener(new FocusAnimationListener());
        btnSupport.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        // The fingerprint button is hidden, with no listener attached, unless fingerprint login is
        // enabled in the secure settings.
        if (!sessionSettings.isFingerprintEnabled()) {
            btnFinger.setVisibility(View.GONE);
        } else {
            btnFinger.setOnClickListener(this);
        }

        // The listener is attached before setChecked, so restoring the saved flag also runs
        // onRememberChanged and sets the checkbox text and colour.
        chkRemember.setOnCheckedChangeListener(this::onRememberChanged);
        chkRemember.setChecked(sessionSettings.isRememberUserName());
        if (sessionSettings.isRememberUserName()) {
            // Only the part before the first comma of verified_user, the user name, is filled in;
            // focus then moves to the password.
            String verifiedUser = getSharedPreferences("com.fahalang.mobilebank", MODE_PRIVATE).getString("verified_user", null);
            if (verifiedUser != null) {
                String[] chunks = verifiedUser.split(",");
                txtUserName.setText(chunks[0]);
            }
            txtPassword.requestFocus();
        } else {
            // Stays hidden until afterTextChanged sees text in the user name field.
            chkRemember.setVisibility(View.GONE);
        }

        Button btnInstall = findViewById(R.id.btnInstall);
        // The install button installs an update file that was already downloaded; it does not
        // start a download.
        btnInstall.setOnClickListener(this::installUpdate);

        imgView.setVisibility(View.GONE);
    }

    private void installUpdate(View v) {
        // Until the branch info has loaded there is no version, so no downloaded file to install.
        if (AppSession.account == null)
            return;
        // The path is rebuilt from the branch version the same way UpdateDownloadTask names the
        // file; a version of 2.0 gives a name ending in -2.0.apk under the download folder.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        String fileTemplate = String.format(new Locale("en-US"), "/%s-%s.apk", "examplebank", AppSession.account.getVersion());

        File f = new File(root + fileTemplate);
        AppUtils.installApk(getApplicationContext(), f, 0L);


    }




    private void onRememberChanged(CompoundButton compoundButton, boolean isChecked) {
        // Saves the remember flag and switches the label text and colour between the checked and
        // unchecked states.
        sessionSettings.setRememberUserName(isChecked);
        if (isChecked) {
            chkRemember.setTextColor(getResources().getColor(R.color.colorAccent));
            chkRemember.setText("نام کاربری را به یاد دارم");
        } else {
            chkRemember.setTextColor(getResources().getColor(R.color.lcGray));
            chkRemember.setText("نام کاربری را به یاد بسپار");
        }
    }





    private void onFingerprintVerified(FingerprintDialog dialog) {
        // The credentials come from the secure settings rather than from typing, then pass through
        // the same validation and encoding as a typed login; the dialog is dismissed after the
        // login has been started.
        txtUserName.setText(sessionSettings.getSavedUserName());
        txtPassword.setText(sessionSettings.getSavedPassword());
        btnLogin_Click(null);
        dialog.dismiss();
    }


    private void loginWithCredentials() {
        // Nothing is sent when validation fails. The password is encrypted together with the
        // encoded user name, so the encoded name is computed first and reused.
        if (!validateInputs())
            return;

        //User name must be encoded before trying to login.
        String userName = AppUtils.encode(this.txtUserName.getText().toString().trim());
        User user = new User();
        user.setUserName(userName);
        user.setPassword(AppUtils.encryptPassword(userName, AppUtils.encode(txtPassword.getText().toString())));
        new ApiTasks.LoginTask(this, user).execute();
    }


    /**
     * Downloads the update APK from the URL given to execute, which downloadUpdate sets to the
     * branch download URL, reports percent progress to the managed dialog 1 and installs the file
     * once the download succeeds. doInBackground returns TRUE only after the whole body is
     * written; any exception is logged and yields FALSE.
     */
    class UpdateDownloadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // result first records whether the reply is a redirect, and later whether the download
            // finished.
            Boolean result = Boolean.FALSE;
            try {


                URL myUrl = new URL(strings[0]);

                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                conn.setRequestMethod("GET");

                // normally, 3xx is redirect
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Redirects are followed by hand below, so exactly one 301, 302 or 303 hop is
                // taken; a second redirect then fails the 200 check.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                int resCode = conn.getResponseCode();
                if (resCode != HttpURLConnection.HTTP_OK) {
                    if (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_SEE_OTHER)
                        result = Boolean.TRUE;
                }

                // Follows the Location header once with a fresh connection; myUrl is updated too
                // because the body is later read from myUrl.openStream(), not from conn.
                if (result) {
                    String location = conn.getHeaderField("Location");
                    conn.getHeaderField("Set-Cookie");

                    // open the new connection again
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(location).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    conn.connect();
                    myUrl = new URL(location);
                }


                // Any non-200 answer at this point, including a second redirect, returns false and
                // leads to the failure message.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                // Content length is -1 when the server sends none; the progress step below checks
                // for that case.
                int fileSize = conn.getContentLength();
                String targetDir = Environment.getExternalStorageDirectory() + "/download/";
                File fileDir = new File(targetDir);
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the task returns FALSE.
                fileDir.mkdirs();

                // This name must match the one rebuilt in onPostExecute and installUpdate, or the
                // installer is pointed at a file that does not exist.
                String fileTemplate = String.format(new Locale("en-US"), "/%s-%s.apk", "examplebank", AppSession.account.getVersion());

                File file = new File(fileDir,fileTemplate);

                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     BufferedInputStream input = new BufferedInputStream(myUrl.openStream())) {
                    byte[] dataBuffer = new byte[1024];
                    int readBytes = 0;
                    long totalBytes = 0;

                    // With fileSize 2,000,000 and 500,000 bytes read so far, 500000*100/2000000
                    // gives 25. totalBytes is a long, so the multiplication by 100 does not
                    // overflow for large files.
                    while ((readBytes = input.read(dataBuffer)) != -1) {
                        totalBytes += readBytes;
                        // Without a known length (-1) there is no percentage to show.
                        if (fileSize > 0)
                            publishProgress("" + (int) (totalBytes * 100 / fileSize));
                        fileOutputStream.write(dataBuffer, 0, readBytes);

                    }
                    fileOutputStream.flush();
                }
                // Reached only after the try-with-resources has written everything and closed both
                // streams.
                result = Boolean.TRUE;

            } catch (Exception ex) {
                AppLogger.error(ex.getMessage());
                return Boolean.FALSE;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            // Closes the managed dialog 1 opened in onPreExecute whatever the outcome.
            dismissDialog(1);
            if (downloaded) {
                String targetDir = Environment.getExternalStorageDirectory() + "/download/";

                String fileTemplate = String.format(new Locale("en-US"), "/%s-%s.apk", "examplebank", AppSession.account.getVersion());

                File file = new File(targetDir+fileTemplate);
                AppUtils.installApk(getApplicationContext(), file, 0L);
            } else {
                DialogHelper.showMessage(LoginActivity.this, "دانلود فایل با مشکل مواجه شد.");
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Values arrive as decimal strings from publishProgress, so parseInt turns them back
            // into the 0 to 100 percentage.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(1) makes onCreateDialog build the horizontal progress dialog before the
            // download starts on a background thread.
            showDialog(1);
        }
    }

    private void fetchReleaseNotes() {
        // Skipped while AppSession.waiting is set. device_last_version defaults to no_version, so
        // a first run or a version change fetches the notes; onReleaseNotesLoaded stores the
        // installed version so they are not fetched again for it.
        if (AppSession.waiting)
            return;
        SharedPreferences preferences = getSharedPreferences("com.fahalang.mobilebank", MODE_PRIVATE);
        String lastVersion = preferences.getString("device_last_version", "no_version");
        if (!lastVersion.equals(AppUtils.getInstalledVersion())) {
            new ApiTasks.FetchReleaseNotesTask(this).execute();
        }

    }

    private void showUpdateDialog() {
        // The link targets the branch download URL and is passed to the update fragment as its
        // link argument; the fragment's UpdateListener callback, downloadUpdate, starts
        // UpdateDownloadTask.
        String url = "<a href=\"" + AppSession.account.getDownloadUrl() + "\">اینجا</a> ";
        String message = String.format(new Locale("IR-fa"), "نسخه شما: %s \n نسخه موجود:%s \n", AppUtils.getInstalledVersion(), AppSession.account.getVersion());
        message += getString(R.string.login_update_message);
        message += "\n" + getString(R.string.login_update_url_message);
        // The title dialog hosts the update fragment as its content, with the title and the
        // message in separate argument bundles.
        final BasicDialogFragment tFragment = new BasicDialogFragment();
        final UpdateFragment cFragment = new UpdateFragment();
        final Bundle tBundle = new Bundle();
        final Bundle cBundle = new Bundle();
        tBundle.putString("dialog_title", getString(R.string.login_update_title));
        cBundle.putString("message", message);
        cBundle.putString("link", url);
        cBundle.putInt("image_id", R.raw.update_warn);
        tFragment.setArguments(tBundle);
        cFragment.setArguments(cBundle);
        tFragment.setContentFragment(cFragment);
        cFragment.setUpdateListener(this);
        tFragment.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    /**
     * Load client info of current user
     *
     * @param userId User id
     */
    private void loadClientInfo(long userId) {
        new ApiTasks.LoadClientInfoTask(LoginActivity.this, userId).execute();
    }

    /**
     * Validation of entered user name and password
     *
     * @return true if both user name and password are entered
     */
    private boolean validateInputs() {
        // The user name is checked first and returns at once, so at most one toast and one shake
        // appear; whitespace-only input counts as empty in both fields, while the password itself
        // is sent untrimmed.
        String errorMessage = null;
        View errorView = null;
        if (txtUserName.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_user_name);
            errorView = txtUserName;
        }
        if (errorMessage != null) {
            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            animations.shake(errorView);
            return false;
        } else {
            errorMessage = null;
        }
        if (txtPassword.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_password);
            errorView = txtPassword;
        }
        if (errorMessage != null) {
            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            animations.shake(errorView);
            return false;
        }
        return true;

    }

    /**
     * Authenticating of current user against existing user on local device
     * If there is a user verified, user authenticated to
     * Else user must be verified
     *
     * @param userName Current user name
     * @param password Current password
     * @param customId Current customer id
     */
    private void authenticateUser(String userName, String password, String customId) {
        // verified_user holds the name and customer id joined by a comma. If it is absent or
        // either part differs, the user is marked unverified and the authentication dialog is
        // shown with the credentials, and its answer comes back to onVerified. Otherwise the user
        // is marked verified, the token is taken from the user field rather than the parameters,
        // and user info is loaded.
        String lastVerifiedUser = getSharedPreferences("com.fahalang.mobilebank", MODE_PRIVATE).getString("verified_user", null);
        // The null check comes first so split never runs on null; the stored value is expected to
        // contain a comma, as onVerified writes it.
        if (lastVerifiedUser == null || !lastVerifiedUser.split(",")[0].equals(userName) || !lastVerifiedUser.split(",")[1].equals(customId)) {
            AppSession.userVerified = false;
            final BasicDialogFragment tFragment = new BasicDialogFragment();
            final AuthenticationFragment cFragment = new AuthenticationFragment();
            final Bundle tBundle = new Bundle();
            final Bundle cBundle = new Bundle();
            tBundle.putString("dialog_title", getString(R.string.title_authenticate));
            cBundle.putString("user_name", userName);
            cBundle.putString("password", password);
            cFragment.setAuthenticationListener(this);
            tFragment.setArguments(tBundle);
            cFragment.setArguments(cBundle);
            tFragment.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
            tFragment.setContentFragment(cFragment);
        } else {
            AppSession.userVerified = true;
            AppSession.setToken(user.getToken());
            new ApiTasks.LoadUserInfoTask(LoginActivity.this, user).execute();
        }
    }


    @Override
    public void downloadUpdate() {
        // Called back by UpdateFragment's UpdateListener; it needs branch info in AppSession,
        // since both the URL and the file name come from it.
        new UpdateDownloadTask().execute(AppSession.account.getDownloadUrl());
    }



// ============================================================================================================
// Helper classes
// ============================================================================================================

    /**
     * Property animation listener
     */
    public class FocusAnimationListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Plays the focus-in or focus-out animation from the shared AnimationFactory on
            // whichever field changed focus; bindViews attaches it to both the user name and
            // password fields.
            if (hasFocus) {
                v.startAnimation(animations.getFocusInAnimation());
            } else {
                v.startAnimation(animations.getFocusOutAnimation());
            }
        }
    }

    @Override
    public void onReleaseNotesLoaded(List<ReleaseNote> notes) {
        // Null or empty notes show nothing and leave device_last_version unchanged, so they are
        // fetched again next time.
        if (notes == null || notes.size() == 0)
            return;
        SharedPreferences prefs = getSharedPreferences("com.fahalang.mobilebank", MODE_PRIVATE);

        BasicDialogFragment tFragment = new BasicDialogFragment();
        Fragment cFragment = new ReleaseNotesFragment();
        Bundle tArgs = new Bundle();
        Bundle cArgs = new Bundle();
        tArgs.putString("dialog_title", "تازه های نسخه 1.71.4000813.1");

        cArgs.putBoolean("show_this_version", true);
        cArgs.putParcelableArrayList("release_notes", new ArrayList<>(notes));
        cFragment.setArguments(cArgs);
        tFragment.setContentFragment(cFragment);
        tFragment.setArguments(tArgs);
        // The installed version is saved before the dialog appears, so these notes are shown once
        // per installed version.
        prefs.edit().putString("device_last_version", AppUtils.getInstalledVersion()).apply();
        tFragment.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }
}
