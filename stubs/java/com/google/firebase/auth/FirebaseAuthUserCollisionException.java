package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's FirebaseAuthUserCollisionException here: an account
 * with that email already exists.
 */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
