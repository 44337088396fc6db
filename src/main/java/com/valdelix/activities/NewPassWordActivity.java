/*
 * Second step of password recovery. It receives the national number, mobile number, user name, OTP
 * id and OTP lifetime from the previous screen, runs a countdown for the OTP, and submits a reset
 * with the OTP and a new password. The OTP can be typed in or filled by SmsReceiver through
 * onSmsReceived; either way it is padded to six digits and encoded into otpValue before the
 * request. When the countdown reaches zero the send button reappears so a new OTP can be
 * requested, and a successful request restarts the count with a new id. A successful reset updates
 * the stored verified user, sets first run and opens the login screen.
 */
package com.valdelix.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.models.ApiResponse;
import com.valdelix.models.OtpInfo;
import com.valdelix.models.ResetPasswordDTO;
import com.valdelix.models.User;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.SmsReceiver;
import com.fahalang.mobilebank.R;

import app.loan.core.AnimationFactory;
import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;
import app.loan.core.SecureSettings;
import app.loan.core.VerificationHelper;

import java.util.Locale;

public class NewPassWordActivity extends AppCompatActivity
                                 implements ApiTasks.OtpListener,
                                            SmsReceiver.SmsListener,
                                            View.OnClickListener,
                                            ApiTasks.OtpRequestListener {

    /**
     * Shown in the user name field; replaced by the name returned with a newly requested OTP.
     */
    private String userName;

    private String nationalNo;

    private String mobileNo;

    private EditText userNameInput;

    private EditText passwordInput;

    private EditText repeatPasswordInput;

    private TextView remainTimeView;

    private EditText otpInput;

    private Button sendOtpButton;

    private Button continueButton;

    /**
     * Encoded OTP sent with the reset; only onSmsReceived sets it.
     */
    private String otpValue;

    /**
     * Id of the OTP being verified; replaced whenever a new OTP is issued.
     */
    private long otpId;

    private AnimationFactory formValidator;

    private Handler timerHandler;

    /**
     * Seconds left on the current OTP. At 0 the OTP counts as expired: validation fails and the
     * send button is shown.
     */
    private int remainingSeconds = 0;

    /**
     * Reposts itself every second until onDestroy removes it, and the count stops at 0. For
     * example, 125 seconds shows as 2:05.
     */
    @SuppressLint("DefaultLocale")
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds > 0)
                --remainingSeconds;
            // Runs once per expiry, because the button is then visible and the check fails on
            // later ticks. The stale OTP is cleared at the same time.
            if (remainingSeconds == 0 && !(sendOtpButton.getVisibility() == View.VISIBLE)) {
                sendOtpButton.setVisibility(View.VISIBLE);
                otpInput.setText("");
                otpInput.requestFocus();
            }
            int min = remainingSeconds / 60;
            int sec = remainingSeconds % 60;
            Locale locale = new Locale("fa-IR");
            remainTimeView.setText(String.format(locale,"%d:%02d", min, sec));
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Also registers for SMS callbacks and creates timerHandler, which onCreate needs before
     * posting the countdown. The lifetime extra is in minutes, so 2 becomes 120 seconds. With no
     * extras every field keeps its default and remainingSeconds stays 0.
     */
    private void readExtras() {
        SmsReceiver.bindListener(this);
        timerHandler = new Handler();
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            userName = data.getString("user_name", "");
            nationalNo = data.getString("national_No");
            mobileNo = data.getString("mobile_no");
            remainingSeconds = data.getInt("life_time_minute") * 60;
            otpId = data.getLong("otp_id");
        }
        formValidator = new AnimationFactory(getApplicationContext());
    }

    /**
     * The send button is hidden only while an OTP is still live; with remainingSeconds at 0 it
     * stays visible for a new request.
     */
    private void bindViews() {
        continueButton = findViewById(R.id.btnContinue);
        sendOtpButton = findViewById(R.id.btnSendOtp);
        userNameInput = findViewById(R.id.txtUserName);
        passwordInput = findViewById(R.id.txtPassword);
        repeatPasswordInput = findViewById(R.id.txtRepeatPassword);
        remainTimeView = findViewById(R.id.otpRemainTime);
        otpInput = findViewById(R.id.txtOTP);
        sendOtpButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        userNameInput.setText(userName);
        repeatPasswordInput.setOnEditorActionListener(this::onRepeatPasswordEditorAction);
        otpInput.setSelection(0);
        otpInput.requestFocus();
        // Left blank until the first countdown tick, one second after onCreate.
        remainTimeView.setText(null);
        if (remainingSeconds > 0)
            sendOtpButton.setVisibility(View.GONE);
        ImageView backView = findViewById(R.id.back);
        backView.setVisibility(View.GONE);
    }

    /**
     * Any editor action on the last field submits as the continue button would; returning false
     * leaves the default handling in place.
     */
    private boolean onRepeatPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        onClick(continueButton);
        return false;
    }

    private void requestOtp() {
        new ApiTasks.RequestOtpTask(this, nationalNo, mobileNo).execute();
    }

    /**
     * Checks run in order: OTP present, OTP not expired, user name, password, then repeated
     * password. The first failure shows a toast and returns false, and the expiry failure marks no
     * field. Emptiness checks ignore surrounding spaces, but the repeat comparison uses the raw
     * text, so "abc " and "abc" do not match.
     */
    private boolean validateInputs() {
        String errorMessage = null;
        if (otpInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_otp);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(otpInput);
            return false;
        }

        if (remainingSeconds == 0) {
            Toast.makeText(this, getString(R.string.error_expire_otp), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userNameInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_user_name);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(userNameInput);
            return false;
        } else {
            formValidator.markValid(userNameInput);
        }

        if (passwordInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_password);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(passwordInput);
            return false;
        } else {
            formValidator.markValid(passwordInput);
        }

        if (repeatPasswordInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_repeat_password);
        } else if (!repeatPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
            errorMessage = "تکرار کلمه عبور صحیح نمی باشد.";
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(repeatPasswordInput);
            return false;
        } else {
            formValidator.markValid(repeatPasswordInput);
        }

        return true;
    }



    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        setContentView(R.layout.activity_new_pass_word);
        readExtras();
        // Posted after readExtras has created the handler; the first tick comes one second later.
        timerHandler.postDelayed(countdownTask, 1000);
        bindViews();
    }

    /**
     * Receives the reset result. On success the session user is updated before the login screen
     * opens; on failure only the result dialog is shown.
     */
    @Override
    public void onPasswordReset(ApiResponse response, User user) {
        if (response.isSuccess()) {
            SharedPreferences prefs = getSharedPreferences("com.fahalang.mobilebank", Context.MODE_PRIVATE);
            String verifiedUser = prefs.getString("verified_user", null);
            AppSession.userName = user.getUserName();
            AppSession.displayName = user.getDisplayName();
            // The stored value is expected as "name,identifier". The identifier is kept and the
            // name replaced, e.g. "old,123" becomes "new,123"; with none stored there is nothing to keep.
            if (verifiedUser != null) {
                String userIdentifier = verifiedUser.split(",")[1];
                String updatedVerifiedUser = AppSession.userName + "," + userIdentifier;
                prefs.edit().putString("verified_user", updatedVerifiedUser).apply();
            }
            SecureSettings settings = new SecureSettings(this);
            // With first run set, MainActivity shows its welcome dialog the next time it is
            // created.
            settings.setFirstRun(true);
            settings.save();
            DialogHelper.showResult(this, response);
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            Intent intent = new Intent(this, LoginActivity.class);
            // If a LoginActivity is already in the task, the activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            DialogHelper.showResult(this, response);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onSmsReceived(String message) {
        // Normalises the OTP: the parsed number is printed zero-padded to six digits, so 1234
        // becomes 001234, and the encoded form of that text is kept in otpValue.
        long number = AppUtils.parseLong(message, 0);
        otpInput.setText(String.format(new Locale("en-US"),"%06d", number));
        VerificationHelper.setOtpReceived(true);
        otpValue = AppUtils.encode(otpInput.getText().toString().trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting countdown so that it no longer runs once the activity is
        // destroyed.
        timerHandler.removeCallbacks(countdownTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                if (validateInputs()) {
                    // Sends the typed OTP through the same path as an SMS, so otpValue is padded
                    // and set before the request is built.
                    onSmsReceived(otpInput.getText().toString());
                    String userName = userNameInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    ResetPasswordDTO dto = new ResetPasswordDTO(otpId, otpValue, nationalNo, mobileNo, userName, password);
                    new ApiTasks.ResetPasswordTask(this, dto).execute();
                }
                break;

            case R.id.btnSendOtp:
                requestOtp();
                break;
        }
    }

    @Override
    public void onOtpRequested(ApiResponse response, User user, OtpInfo info) {
        if (response.isSuccess()) {
            // A new lifetime restarts the running countdown (2 minutes gives 120 seconds), and the
            // new id replaces the old one for the reset.
            remainingSeconds = info.getLifeTimeMinute() * 60;
            long otpId = info.getId();
            sendOtpButton.setVisibility(View.GONE);
            userName = user.getUserName();
            this.otpId = otpId;
        } else {
            // Clears the timer label; the countdown keeps running, so the next tick writes it
            // again.
            remainTimeView.setText(null);
        }
        DialogHelper.showResult(this, response);
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(this, getString(R.string.authenticate_requesting));
    }

    @Override
    public void onCancel() {

    }

}
