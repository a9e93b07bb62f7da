package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase's FirebaseApp here: holds the application context (set by
 * FirebaseInitProvider) and the one instance of each Firebase service of this stand-in.
 * Services need no context to be created (some are created by static initializers); Auth,
 * Messaging and uploads from content: Uris use the context.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private static final Map<Class<?>, Object> components = new HashMap<>();
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** A new application (a new process, or a new Robolectric test) starts with fresh services. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) components.clear();
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** Drops every service instance; the next use starts afresh (the database reloads its seed). */
    public static synchronized void clearInstancesForTest() {
        components.clear();
    }

    /** Stand-in internals: the single instance of a service class, made with its no-arg constructor on first use. */
    public static synchronized <T> T component(Class<T> type) {
        Object o = components.get(type);
        if (o == null) {
            try {
                Constructor<T> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                o = c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            components.put(type, o);
        }
        return type.cast(o);
    }
}
