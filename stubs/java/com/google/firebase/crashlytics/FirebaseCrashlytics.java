package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase Crashlytics here: custom keys are only kept in memory, as there are no
 * crash reports to attach them to.
 */
public class FirebaseCrashlytics {
    private final Map<String, String> keys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return FirebaseApp.component(FirebaseCrashlytics.class);
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
