package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's AuthResult here: the user a sign-in produced.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
