package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.ChangeForgotPassword;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.utils.New_OTP_Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Forgot password from the login screen: the number, its code, the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * Kept so a test can read and edit the server's store, such as the inbox of sent codes and the
     * user records.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, and the server it returns replaces the one held in the field.
        server = Device.prepare();
    }

    @Test
    public void theCodeSentToTheNumberLetsTheUserSetANewPasswordThatLogsIn() throws Exception {
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        Device.click(login, R.id.forgot_pswrd);
        View box = Device.dialog();
        // An unregistered number is tried first; the same dialog view is reused for the retry, so
        // it has to stay open showing the error.
        Device.type(box, R.id.entertext, "9876599999");
        Device.click(box, R.id.dialog_pos_btn);
        assertNotNull(Device.find(box, "This mobile number is not registered with us."));
        Device.type(box, R.id.entertext, "9876500001");
        Device.click(box, R.id.dialog_pos_btn);

        // The cast throws ClassCastException if the screen opened after the valid number is not
        // the code screen.
        New_OTP_Screen otp = (New_OTP_Screen) Device.follow(login);
        // The screen text is the failure message; the ten typed digits are expected to appear with
        // the +91 prefix.
        assertTrue(Device.screenText(otp), Device.screenText(otp).contains("+919876500001"));
        // The inbox is keyed by the bare ten digits, not the prefixed number shown on screen.
        String code = server.store().inbox.get("9876500001");
        Device.type(otp, R.id.code_ver, AccountSteps.wrong(code));
        // No button is pressed after typing the code, so settle is called before the result is
        // read.
        Device.settle();
        assertEquals("The verification code is incorrect. Please try again.", Device.snackbar(otp, "The verification code is incorrect. Please try again."));
        Device.type(otp, R.id.code_ver, code);
        Device.settle();

        ChangeForgotPassword change = (ChangeForgotPassword) Device.follow(otp);
        Device.type(change, R.id.et_new_password, "asha#2025");
        // The confirmation differs in its last digit, so the change must be refused and the screen
        // must stay open for the retry.
        Device.type(change, R.id.et_confirm_password, "asha#2026");
        Device.click(change, R.id.btn_change_password);
        assertEquals("Passwords do not match", Device.snackbar(change, "Passwords do not match"));
        Device.type(change, R.id.et_confirm_password, "asha#2025");
        Device.click(change, R.id.btn_change_password);
        // Success is shown by the screen finishing plus the toast; the login activity from the
        // start of the test is then used again.
        assertTrue(change.isFinishing());
        assertEquals("Your password has been changed. Please log in with the new password.", ShadowToast.getTextOfLatestToast());

        Device.type(login, R.id.username, "asha");
        Device.type(login, R.id.password, "asha#2025");
        Device.click(login, R.id.login_btn);
        Activity home = Device.follow(login);
        // Reaching B2bDashboard with the new password shows the server stored it.
        assertTrue(String.valueOf(home), home instanceof B2bDashboard);
    }

    @Test
    public void aNumberOutsideIndiaIsPickedInTheDialogAndItsFirebaseCodeIsChecked() throws Exception {
        // Gives this stored user a +44 number so the number matches only when United Kingdom is
        // picked in the dialog.
        server.store().userByLogin("kiran").data.put("country_code", "+44").put("mobile", "7700900456");
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        Device.click(login, R.id.forgot_pswrd);
        View box = Device.dialog();
        // The country row is clicked through the dialog's own view, and settle runs before the
        // picker is answered.
        box.findViewById(R.id.relative_countryCode).performClick();
        Device.settle();
        AccountSteps.pickCountry("United Kingdom");
        Device.type(box, R.id.entertext, "7700900456");
        Device.click(box, R.id.dialog_pos_btn);

        New_OTP_Screen otp = (New_OTP_Screen) Device.follow(login);
        String code = AccountSteps.firebaseCode("+447700900456");
        Device.type(otp, R.id.code_ver, AccountSteps.wrong(code));
        Device.settle();
        // On this path a wrong code gives "Code Mismatch", not the message of the server-code
        // path.
        assertEquals("Code Mismatch", Device.snackbar(otp, "Code Mismatch"));
        Device.type(otp, R.id.code_ver, code);
        Device.settle();
        assertTrue(Device.follow(otp) instanceof ChangeForgotPassword);
    }
}
