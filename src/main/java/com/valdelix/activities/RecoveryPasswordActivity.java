/*
 * First step of password recovery. It collects a national code and a mobile number, checks that
 * both are non-empty, and requests an OTP. On a successful request it opens NewPassWordActivity
 * with the inputs, the returned user name, the OTP id and its lifetime in minutes, under the extra
 * keys that activity reads; the result dialog is shown either way.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.valdelix.models.User;
import com.fahalang.mobilebank.R;

import app.loan.core.AnimationFactory;
import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;

public class RecoveryPasswordActivity extends AppCompatActivity implements ApiTasks.OtpRequestListener {

    private EditText nationalCodeInput;

    private EditText mobileInput;

    private AnimationFactory formValidator;

    /**
     * Copied from its input when OK is pressed and forwarded as the national_No extra.
     */
    private String nationalCode;

    /**
     * Copied from its input when OK is pressed and forwarded as the mobile_no extra.
     */
    private String mobileNo;

    private void initValidator() {
        formValidator = new AnimationFactory(getApplicationContext());
    }

    /**
     * The OK button is looked up only to be handed to the mobile field's editor action, which
     * submits as OK would.
     */
    private void bindViews() {
        Button buttonOk = findViewById(R.id.btnOK);
        nationalCodeInput = findViewById(R.id.txtNationalcode);
        mobileInput = findViewById(R.id.txtMobileNo);
        nationalCodeInput.requestFocus();
        mobileInput.setOnEditorActionListener((v, actionId, event) -> onMobileEditorAction(buttonOk, v, actionId, event));
        ImageView backView = findViewById(R.id.back);
        backView.setVisibility(View.GONE);
    }

    /**
     * Returning false keeps the default editor handling.
     */
    private boolean onMobileEditorAction(Button okButton, TextView v, int actionId, KeyEvent event){
        btnOk_continue(okButton);
        return false;
    }

    /**
     * The national code is checked before the mobile number, and each must have non-space text. A
     * valid national code is marked valid, while the mobile field is marked only when invalid.
     */
    private boolean validateInputs() {
        String errorMessage = null;
        if (nationalCodeInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_national_code);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(nationalCodeInput);
            return false;
        } else {
            formValidator.markValid(nationalCodeInput);
        }

        if (mobileInput.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.error_null_mobile_no);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            formValidator.markInvalid(mobileInput);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        setContentView(R.layout.activity_recovery_password);
        initValidator();
        bindViews();
    }

    /**
     * Has the public void(View) form that a layout onClick attribute binds to. The inputs are
     * copied into the fields before validation, so they hold the last submitted values even when
     * validation fails.
     */
    public void btnOk_continue(View view) {
        nationalCode = nationalCodeInput.getText().toString();
        mobileNo = mobileInput.getText().toString();
        if (validateInputs())
        {
            new ApiTasks.RequestOtpTask(this, nationalCode, mobileNo).execute();
        }
    }

    @Override
    public void onOtpRequested(ApiResponse response, User user, OtpInfo otpInfo) {
        // The extra keys and units must match NewPassWordActivity.readExtras, which multiplies
        // life_time_minute by 60.
        if (response.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("national_No", nationalCode);
            bundle.putString("mobile_no", mobileNo);
            bundle.putString("user_name", user.getUserName());
            bundle.putLong("otp_id", otpInfo.getId());
            bundle.putInt("life_time_minute", otpInfo.getLifeTimeMinute());

            Intent intent = new Intent(this, NewPassWordActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        // Shown on both success and failure; on success the next screen has already been started.
        DialogHelper.showResult(this, response);
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(this, getString(R.string.authenticate_requesting));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }
}
