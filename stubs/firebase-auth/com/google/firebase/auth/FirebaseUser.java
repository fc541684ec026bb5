/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served to this build):
 * a user signed in by phone, with its local uid.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
