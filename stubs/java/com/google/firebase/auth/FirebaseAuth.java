package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Stands in for Firebase Authentication here: a plain local sign-in. Accounts (email, a SHA-256
 * of the password, a uid) and the signed-in email are kept in the app's private SharedPreferences,
 * so the user survives a restart of the app. As on the project's server, an account created for an
 * email listed in the accounts seed (stubs/firebase/auth.json, property firebase.auth.seed: email
 * to uid) gets that uid; any other gets a generated one.
 */
public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth.accounts";
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.component(FirebaseAuth.class);
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences p = prefs();
        String email = p.getString("current", null);
        return email == null ? null : new FirebaseUser(p.getString("uid:" + email, ""), email);
    }

    /**
     * Firebase answers from its server later, but here the returned Task is already complete. A
     * missing account or a wrong password fails with a plain FirebaseAuthException, not Firebase's
     * FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException subclasses.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = normalize(email, password);
        SharedPreferences p = prefs();
        String stored = p.getString("pw:" + key, null);
        if (stored == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!stored.equals(hash(password)))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        p.edit().putString("current", key).apply();
        return Tasks.forResult(result(getCurrentUser()));
    }

    /**
     * Neither the password length nor the email format is checked here, so a password Firebase
     * would reject with ERROR_WEAK_PASSWORD is accepted.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = normalize(email, password);
        SharedPreferences p = prefs();
        if (p.contains("pw:" + key))
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        String uid = seededUid(key);
        if (uid == null) {
            StringBuilder generated = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 28; i++)
                generated.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            uid = generated.toString();
        }
        p.edit().putString("pw:" + key, hash(password)).putString("uid:" + key, uid)
                .putString("current", key).apply();
        return Tasks.forResult(result(getCurrentUser()));
    }

    public void signOut() {
        prefs().edit().remove("current").apply();
    }

    /** The uid that the accounts seed gives this email, or null. */
    private static String seededUid(String email) {
        File seed = new File(System.getProperty("firebase.auth.seed", "stubs/firebase/auth.json"));
        try {
            return seed.isFile() ? new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")).optString(email, null) : null;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the accounts seed " + seed + ": " + e, e);
        }
    }

    private static String normalize(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
        return email.trim().toLowerCase(Locale.US);
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }
}
