package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's FirebaseAuthException here: a failed sign-in or
 * account creation, with Firebase's error code.
 */
public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
