package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fahalang.mobilebank.R;
import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.utilities.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        BankServer.stop();
    }

    @Test
    public void startLoadsBranchInfoAndShowsBuildVersion() {
        LoginActivity login = TestSupport.startLogin();
        assertEquals("1.71.4000813.1", ((TextView) login.findViewById(R.id.txtBuildVersion)).getText().toString());
        assertTrue(((TextView) login.findViewById(R.id.lblAddress)).getText().toString().contains("fahalang"));
    }

    @Test
    public void loginVerifiesDeviceAndOpensMain() {
        MainActivity main = TestSupport.login("ali", "Ali@1234");
        assertTrue(AppSession.getSessionId() > 0);
        assertTrue(AppSession.contacts != null);
        assertEquals(false, AppSession.waiting);
    }
}
