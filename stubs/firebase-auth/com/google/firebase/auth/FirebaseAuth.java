/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served to this build).
 * Not Firebase: a plain local replacement with only the members the app calls. It signs in with a
 * phone credential by checking the code against the one PhoneAuthProvider issued for that
 * verification id, and gives every phone number one stable local uid. No network, no FirebaseApp.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /** Users signed in so far, by phone number, so a number keeps its uid. */
    private final Map<String, FirebaseUser> usersByPhone = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Completes with the signed-in user when the credential's code is the one sent for its
     * verification id, else fails with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.checkCode(credential);
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
            return source.getTask();
        }
        final FirebaseUser user;
        synchronized (this) {
            FirebaseUser known = usersByPhone.get(phone);
            if (known == null) {
                known = new FirebaseUser(UUID.nameUUIDFromBytes(("phone:" + phone).getBytes()).toString().replace("-", ""));
                usersByPhone.put(phone, known);
            }
            user = known;
        }
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }
}
