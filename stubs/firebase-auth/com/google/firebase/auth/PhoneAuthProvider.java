/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth is not served to this
 * build). Not Firebase: a plain local replacement with only the members the app calls.
 * verifyPhoneNumber checks that the number looks like +<country><number> (7 to 15 digits); a bad
 * one is reported through onVerificationFailed. For a good one it makes a verification id and a
 * random 6-digit code, "sends" the code by writing it to the log (tag FirebaseAuthStandIn, as
 * "SMS to <number>: verification code <code>") and reports onCodeSent. getCredential pairs an id
 * with a typed code, and FirebaseAuth.signInWithCredential accepts it only when that code is the
 * one sent for the id. Callbacks run on the main thread, as Firebase's do.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "FirebaseAuthStandIn";
    private static PhoneAuthProvider instance;
    private static final SecureRandom random = new SecureRandom();
    /** Codes sent and not yet used, by verification id. */
    private static final Map<String, String[]> sessions = new HashMap<>();

    public static abstract class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Lets a later request resend a code to the same number. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        start(options.phoneNumber, options.activity, options.callbacks);
    }

    /** The older form of verifyPhoneNumber, still used for resending. */
    @Deprecated
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        start(phoneNumber, activity, callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without a verification id");
        }
        if (smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without an sms code");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number the credential proves, or null when its code is wrong. A code is used once. */
    static String checkCode(PhoneAuthCredential credential) {
        synchronized (sessions) {
            String[] session = sessions.get(credential.verificationId);
            if (session == null || !session[1].equals(credential.smsCode)) {
                return null;
            }
            sessions.remove(credential.verificationId);
            return session[0];
        }
    }

    private static void start(final String phoneNumber, final Activity activity,
                              final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (alive(activity)) {
                        callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                                "The format of the phone number provided is incorrect: " + phoneNumber));
                    }
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (sessions) {
            sessions.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i(TAG, "SMS to " + phoneNumber + ": verification code " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (alive(activity)) {
                    callbacks.onCodeSent(verificationId, new ForceResendingToken());
                }
            }
        });
    }

    private static boolean alive(Activity activity) {
        return activity == null || !activity.isFinishing();
    }
}
