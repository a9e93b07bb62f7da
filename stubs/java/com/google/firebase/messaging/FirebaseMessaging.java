package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for Firebase Cloud Messaging here: topic subscriptions are recorded in the app's
 * SharedPreferences "com.google.firebase.messaging" (string set "topics"), issueToken() gives the
 * install its registration token, and deliver() hands a data message to the app's messaging
 * service, as a push would.
 */
public class FirebaseMessaging {
    static final String PREFS = "com.google.firebase.messaging";

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.component(FirebaseMessaging.class);
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}"))
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        SharedPreferences p = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(p.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        p.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    /**
     * Stand-in hook for the host (the phone stand-in, tests): finds the service the manifest
     * declares for com.google.firebase.MESSAGING_EVENT, creates it on the application context
     * and calls its onCreate and onMessageReceived on the calling thread. Returns false when the
     * app declares no such service.
     */
    public static boolean deliver(Context context, Map<String, String> data) {
        FirebaseMessagingService service = service(context);
        if (service == null) return false;
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        service.onMessageReceived(new RemoteMessage(bundle));
        return true;
    }

    /**
     * Stand-in hook for the app's start (FirebaseInitProvider): as FCM does on an install's first
     * start, makes its registration token and hands it to the service's onNewToken.
     */
    public static void issueToken(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (p.contains("token")) return;
        String token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
        p.edit().putString("token", token).apply();
        FirebaseMessagingService service = service(context);
        if (service != null) service.onNewToken(token);
    }

    private static FirebaseMessagingService service(Context context) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) return null;
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
            service.start(context.getApplicationContext());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + found.get(0).serviceInfo.name, e);
        }
    }
}
