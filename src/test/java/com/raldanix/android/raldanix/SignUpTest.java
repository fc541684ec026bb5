/*
 * Covers sign-up opened from the login screen. One test picks United Kingdom in the country picker
 * and signs up, then passes the Firebase code check on CodeVarificationActivity to reach
 * SelectMainCat. It then checks the server's new user record field by field. The other test checks
 * the form's refusals in order: an empty name, a five-character password and an e-mail already on
 * file. It then checks that no account is created and no screen opens.
 */
package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldanix.android.raldanix.classes.CodeVarificationActivity;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.classes.SelectMainCat;
import com.raldanix.android.raldanix.classes.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Store;

/** Sign up from the login screen, with the country code picked in the picker; then its verification. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    /**
     * Starts the app, reaches the login screen and follows its sign-up link; the cast fails if
     * another screen opens.
     */
    private static SignUpActivity openSignUp() throws Exception {
        LoginActivity login = Device.reach(Device.startApp(), LoginActivity.class);
        Device.click(login, R.id.tv_signUp);
        return (SignUpActivity) Device.follow(login);
    }

    @Test
    public void anAccountSignedUpWithAPickedCountryHasItsNumberVerifiedByFirebase() throws Exception {
        SignUpActivity signUp = openSignUp();
        Device.click(signUp, R.id.relative_countryCode);
        AccountSteps.pickCountry("United Kingdom");
        Device.type(signUp, R.id.et_name, "Tom Baker");
        Device.type(signUp, R.id.et_email, "tom@example.com");
        // Typed with a leading zero; the screen and store expect 7700900123, so the zero is
        // dropped and +44 is shown in front.
        Device.type(signUp, R.id.et_mobNumber, "07700900123");
        Device.type(signUp, R.id.et_password, "tom@1234");
        Device.click(signUp, R.id.btn_signUp);

        CodeVarificationActivity verify = (CodeVarificationActivity) Device.follow(signUp);
        assertTrue(Device.screenText(verify), Device.screenText(verify).contains("+447700900123"));
        // The code is taken from AccountSteps.firebaseCode for the full international number, not
        // from the server inbox.
        String code = AccountSteps.firebaseCode("+447700900123");
        Device.type(verify, R.id.code_ver, AccountSteps.wrong(code));
        Device.settle();
        assertEquals("Code Mismatch", Device.snackbar(verify, "Code Mismatch"));
        Device.type(verify, R.id.code_ver, code);
        Device.settle();

        Activity next = Device.follow(verify);
        assertTrue(String.valueOf(next), next instanceof SelectMainCat);
        // The new account is looked up by its e-mail, which serves as its login.
        Store.User tom = server.store().userByLogin("tom@example.com");
        assertEquals("Tom Baker", tom.str("name"));
        assertEquals("+44", tom.str("country_code"));
        assertEquals("7700900123", tom.str("mobile"));
        assertEquals(1, tom.num("mobile_verification"));
    }

    @Test
    public void signUpRefusesAnEmptyNameAShortPasswordAndAnEmailAlreadyRegistered() throws Exception {
        SignUpActivity signUp = openSignUp();
        Device.click(signUp, R.id.btn_signUp);
        // The empty-name error is read from the screen text, not from a snackbar as the later
        // errors are.
        assertTrue(Device.screenText(signUp), Device.screenText(signUp).contains("Please enter your name"));

        Device.type(signUp, R.id.et_name, "Asha V");
        Device.type(signUp, R.id.et_email, "asha@example.com");
        Device.type(signUp, R.id.et_mobNumber, "9876500077");
        // "asha1" has five characters, one under the six the snackbar asks for.
        Device.type(signUp, R.id.et_password, "asha1");
        Device.click(signUp, R.id.btn_signUp);
        assertEquals("Password should be minimum of 6 characters", Device.snackbar(signUp, "Password should be minimum of 6 characters"));

        Device.type(signUp, R.id.et_password, "asha@1234");
        Device.click(signUp, R.id.btn_signUp);
        assertEquals("This e-mail address is already registered. Please log in.", Device.snackbar(signUp, "This e-mail address is already registered. Please log in."));
        // The refused sign-up must create no account for the number, and follow must return null
        // because no new screen opened.
        assertNull(server.store().userByLogin("9876500077"));
        assertNull(Device.follow(signUp));
    }
}
