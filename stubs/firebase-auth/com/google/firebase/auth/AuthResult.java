/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served to this build):
 * the result of a sign-in, only the member the app calls.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
