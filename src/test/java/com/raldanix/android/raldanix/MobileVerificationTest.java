package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.raldanix.android.raldanix.classes.CodeVarificationActivity;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.classes.SelectMainCat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/**
 * A user whose number is not verified gives one, gets the server's code (a wrong one is
 * refused, a resent one replaces it) and goes on to the category choice. The Firebase path of
 * other countries is in SignUpTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileVerificationTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void aNumberGivenAtLoginIsVerifiedWithTheCodeTextedToIt() throws Exception {
        // The cast requires this login to land on the code screen rather than home.
        CodeVarificationActivity verify = (CodeVarificationActivity) Device.login("ravi", "ravi@123");
        View numberBox = Device.dialog();
        Device.type(numberBox, R.id.entertext, "9876500001");
        Device.click(numberBox, R.id.dialog_pos_btn);
        // A number taken by another account must keep the dialog open with this message, since the
        // same view is typed into again.
        assertNotNull(Device.find(numberBox, "This mobile number is already registered with another account."));
        Device.type(numberBox, R.id.entertext, "9876500022");
        Device.click(numberBox, R.id.dialog_pos_btn);
        assertTrue(Device.screenText(verify), Device.screenText(verify).contains("+919876500022"));

        String first = server.store().inbox.get("9876500022");
        Device.type(verify, R.id.code_ver, AccountSteps.wrong(first));
        Device.settle();
        assertEquals("The verification code is incorrect. Please try again.", Device.snackbar(verify, "The verification code is incorrect. Please try again."));

        // Counted before the click, so the assertion checks for exactly one more send_code request
        // whatever was sent earlier.
        int sends = sendCodeRequests();
        Device.click(verify, R.id.btn_resend);
        assertEquals(sends + 1, sendCodeRequests());
        // Read again after the resend; the inbox entry for the number is expected to hold the
        // newly sent code.
        String second = server.store().inbox.get("9876500022");
        Device.type(verify, R.id.code_ver, second);
        Device.settle();

        Activity next = Device.follow(verify);
        assertTrue(String.valueOf(next), next instanceof SelectMainCat);
        Store.User ravi = server.store().userByLogin("ravi");
        // The server record must now hold the new number and mobile_verification 1.
        assertEquals("9876500022", ravi.str("mobile"));
        assertEquals(1, ravi.num("mobile_verification"));
    }

    /** Pressing back on the number dialog goes back to one login screen. */
    @Test
    public void backOnTheNumberDialogOpensTheLoginScreenOnce() throws Exception {
        CodeVarificationActivity verify = (CodeVarificationActivity) Device.login("ravi", "ravi@123");
        View numberBox = Device.dialog();
        // Both halves of the back key press are dispatched to the dialog view, as a device would
        // send them.
        numberBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        numberBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.settle();
        assertTrue(verify.isFinishing());
        int logins = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains every started
        // activity and counts only those for LoginActivity; a second start from the one back press
        // would fail the count.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) logins++;
        }
        assertEquals(1, logins);
    }

    private int sendCodeRequests() {
        // Counts recorded requests whose text contains the send_code path; each call reads the
        // list again, giving before and after counts.
        return (int) server.requests().stream().filter(r -> r.contains("/module_login.php/send_code")).count();
    }
}
