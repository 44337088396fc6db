/*
 * Robolectric tests for password recovery. The recovery button on the login screen opens
 * RecoveryPasswordActivity, where a national code and mobile number request an OTP and open
 * NewPassWordActivity; there the OTP, the user name and the twice-typed password are submitted.
 * Static helpers chain these steps and return the toast each submit leaves, and the server's
 * lastOtp supplies the code just issued. Tests cover field checks, filling the OTP from an
 * incoming SMS, the countdown, expiry and resend.
 */
package com.valdelix;

import static com.valdelix.LoginTest.*;
import static com.valdelix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.loan.core.VerificationHelper;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * NC with mobile 09121234567 is the pair the server accepts in these tests; with 09120000000
     * it is refused as not found.
     */
    static final String NC = "0012345678", PASS = "New@1234";

    @Before
    public void setUp() throws Exception {
        startServer(); // a fresh device: nobody verified here
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    static RecoveryPasswordActivity recovery() {
        LoginActivity login = startLogin();
        login.btnRecovery_Click(null);
        return next(login, RecoveryPasswordActivity.class);
    }

    static NewPassWordActivity requestOtp() {
        RecoveryPasswordActivity r = recovery();
        type(r, R.id.txtNationalcode, NC);
        type(r, R.id.txtMobileNo, "09121234567");
        r.btnOk_continue(null);
        return next(r, NewPassWordActivity.class);
    }

    /**
     * lastToast() is returned even after a successful step; callers that expect success ignore it
     * and check the next screen instead.
     */
    static String send(NewPassWordActivity p, String user, String password, String repeat) {
        type(p, R.id.txtUserName, user);
        type(p, R.id.txtPassword, password);
        type(p, R.id.txtRepeatPassword, repeat);
        click(p.findViewById(R.id.btnContinue));
        return lastToast();
    }

    @Test
    public void requestOtpRefusesEmptyFieldsAndUnknownPair() {
        RecoveryPasswordActivity r = recovery();
        r.btnOk_continue(null);
        assertEquals(r.getString(R.string.error_null_national_code), lastToast());
        type(r, R.id.txtNationalcode, NC);
        r.btnOk_continue(null);
        assertEquals(r.getString(R.string.error_null_mobile_no), lastToast());
        type(r, R.id.txtMobileNo, "09120000000");
        r.btnOk_continue(null);
        waitFor(() -> alert().contains("یافت نشد"));
    }

    @Test
    public void otpFromSmsSetsNewPasswordForLogin() throws Exception {
        NewPassWordActivity p = requestOtp();
        // The text is encoded as UTF-16BE to match the UCS2 encoding named in the header. Its byte
        // length is written into the last header byte, so the message must fit in one byte of
        // length.
        byte[] text = ("کد: " + BankServer.lastOtp(NC)).getBytes("UTF-16BE");
        // SMS-DELIVER from 3000, UCS2
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, -127, 3, 0, 0, 8, 98, 33, 18, 0, 0, 0, 0, (byte) text.length});
        pdu.write(text);
        // After the broadcast, idling the looper lets the receiver put the code in the OTP field,
        // mark it received and fill the user name.
        p.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        looper().idle();
        assertEquals(BankServer.lastOtp(NC), text(p, R.id.txtOTP));
        assertTrue(VerificationHelper.isOtpReceived());
        assertEquals("ali", text(p, R.id.txtUserName));
        send(p, "ali", PASS, PASS);
        next(p, LoginActivity.class);
        // Logging in with the new password shows that the change reached the server.
        login("ali", PASS);
    }

    @Test
    public void newPasswordChecksFieldsCountdownAndResend() {
        NewPassWordActivity p = requestOtp();
        assertEquals(p.getString(R.string.error_null_otp), send(p, "ali", PASS, PASS));
        String first = BankServer.lastOtp(NC);
        type(p, R.id.txtOTP, first);
        assertEquals(p.getString(R.string.error_null_user_name), send(p, "", "", ""));
        assertEquals(p.getString(R.string.error_null_password), send(p, "ali", "", ""));
        assertEquals(p.getString(R.string.error_null_repeat_password), send(p, "ali", PASS, ""));
        assertTrue(send(p, "ali", PASS, "x").startsWith("تکرار"));
        // One second after the start the countdown reads 1:5x, which fits a two-minute start. 120
        // more seconds run it out and show the resend button.
        looper().idleFor(Duration.ofSeconds(1));
        assertTrue(text(p, R.id.otpRemainTime).matches("1:5\\d"));
        looper().idleFor(Duration.ofSeconds(120));
        View resend = p.findViewById(R.id.btnSendOtp);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The first code entered after expiry is refused as expired. Resend hides the button again
        // once a new code is issued, and that new code completes the change.
        type(p, R.id.txtOTP, first);
        assertEquals(p.getString(R.string.error_expire_otp), send(p, "ali", PASS, PASS));
        click(resend);
        waitFor(() -> resend.getVisibility() == View.GONE);
        type(p, R.id.txtOTP, BankServer.lastOtp(NC));
        send(p, "ali", PASS, PASS);
        next(p, LoginActivity.class);
        // After destroy the countdown must stop: the remaining-time text is the same after 3 more
        // seconds.
        new Instrumentation().callActivityOnDestroy(p);
        String left = text(p, R.id.otpRemainTime);
        looper().idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(p, R.id.otpRemainTime));
    }
}
