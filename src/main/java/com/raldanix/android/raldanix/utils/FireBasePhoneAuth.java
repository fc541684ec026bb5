/*
 * Runs Firebase phone-number verification for one screen and reports every outcome through the
 * single PhoneAuthCallBack method. sendVerificationCode and resendVerificationCode store the
 * country code and number, then start verification with the shared mCallbacks. onCodeSent saves
 * the verification ID and resend token, which verifyPhoneNumberWithCode and resendVerificationCode
 * read later. An instantly completed verification or a typed code both end in
 * signInWithPhoneAuthCredential, which reports the Firebase user's uid on success. On any other
 * outcome the uid argument carries a status word instead: "onCodeSent", "onVerificationFailed",
 * "failure" or "connection". The country and number are empty in every report except "onCodeSent"
 * and success.
 */
package com.raldanix.android.raldanix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class FireBasePhoneAuth {
    private String TAG = "FireBasePhoneAuth";

    private FirebaseAuth mAuth;
    /**
     * Set by each send or resend call and echoed back to the listener on "onCodeSent" and on
     * successful sign-in; both stay empty until the first send.
     */
    String mobile_number = "", country_code = "";
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Both stay null until the first onCodeSent, so a resend before any code was sent passes a
     * null token.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private String mVerificationId;
    private final PhoneAuthCallBack phoneAuthCallBack;
    /**
     * Always cast to Activity for callback binding and for the completion listener; in
     * signInWithPhoneAuthCredential a failed cast is caught and logged, while in send and resend
     * it propagates to the caller.
     */
    private Context context;

    public interface PhoneAuthCallBack {
        public void getFireBasePhoneVerification(Boolean isVerified, String uid, String country_code,
                                                 String mobile_number);
    }

    public FireBasePhoneAuth(PhoneAuthCallBack phoneAuthCallBack, Context context) {
        this.phoneAuthCallBack = phoneAuthCallBack;
        this.context = context;
        init();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();

        // Built once and reused by both send and resend, so every verification result for this
        // helper arrives through these three methods.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.e(TAG, "onVerificationCompleted");
                // Instant verification or SMS auto-retrieval supplies a ready credential, so
                // sign-in starts without the user typing a code.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e(TAG, "onVerificationFailed", e);
                // Reported before the exception type checks, so every kind of failure reaches the
                // listener the same way.
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onVerificationFailed", "", "");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.e(TAG, "onCodeSent:" + verificationId);
                // Save verification ID and resending token so we can use them later
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onCodeSent", country_code, mobile_number);
                // The listener is told first and the ID and token are stored afterwards;
                // verifyPhoneNumberWithCode needs mVerificationId, so a typed code is only usable
                // after this method returns.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // The listener is bound to the Activity, so Firebase removes it when that Activity
            // stops and no result is delivered after that.
            mAuth.signInWithCredential(credential).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.e(TAG, "signInWithCredential:success");

                        // On success the report carries the real Firebase uid plus the stored
                        // country code and number.
                        FirebaseUser user = task.getResult().getUser();
                        phoneAuthCallBack.getFireBasePhoneVerification(true, user.getUid(), country_code, mobile_number);

                    } else {
                        Log.e(TAG, "signInWithCredential:failure", task.getException());
                        phoneAuthCallBack.getFireBasePhoneVerification(false, "failure", "", "");

                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid

                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only logged here: no report reaches the listener on this path.
            CommonUtilities._Log(CommonUtilities.logs.e, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    public void sendVerificationCode(String country_code, String mobile_number) {
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        // The full number is the plain concatenation, e.g. "+1" and "5550100" become "+15550100",
        // verified with a 60-second timeout.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(country_code+mobile_number)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity((Activity) context)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    public void resendVerificationCode(String country_code, String mobile_number) {
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        CommonUtilities._Log(CommonUtilities.logs.e, "mobile ", "sendVerificationCode " + country_code + mobile_number);
        // Resend uses a 120-second timeout and the token saved by the last onCodeSent, which lets
        // Firebase send a fresh SMS for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(country_code+mobile_number,        // Phone number to verify
                120, // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                (Activity) context,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                mResendToken);             // ForceResendingToken from callbacks
    }

    public void verifyPhoneNumberWithCode(String code) {
        try {
            // Pairs the typed code with the ID from the last onCodeSent; any exception while
            // building the credential or starting sign-in is reported as "connection".
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            phoneAuthCallBack.getFireBasePhoneVerification(false, "connection", "", "");
            CommonUtilities._Log(CommonUtilities.logs.e, "verifyPhoneNumberWithCode ", "exception " + e.toString());
        }
    }
}
