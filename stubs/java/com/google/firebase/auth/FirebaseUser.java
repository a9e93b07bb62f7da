package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's FirebaseUser here: the uid and email of a local account.
 */
public class FirebaseUser {
    private final String uid, email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
