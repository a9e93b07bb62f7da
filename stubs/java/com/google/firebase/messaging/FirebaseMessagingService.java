package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for Firebase Cloud Messaging's FirebaseMessagingService here: the app's subclass
 * receives the data messages handed to FirebaseMessaging.deliver.
 */
public class FirebaseMessagingService extends Service {
    void start(Context base) {
        attachBaseContext(base);
        onCreate();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
