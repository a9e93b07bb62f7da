package com.fenvevel.sktechums;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import appserver.AppServer;
import phone.Phone;

/**
 * Starts the app-server stand-in once, points the app's server list at it, and starts the app
 * from its launcher through the phone stand-in, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AppServer server;
    protected Phone phone;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        if (server == null) server = AppServer.start(0, AppServer.DEFAULT_DATA);
        FirebaseApp.initializeApp(context);
        FirebaseDatabase.getInstance().getReference("servers").child("servers")
                .setValue(Collections.singletonList("http://127.0.0.1:" + server.getPort() + "/"));
        phone = new Phone().start();
        phone.settle();
    }

    /** What the database stand-in holds at the path now (plain Java values). */
    protected static Object stored(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** Types the credentials into the login screen and submits them. */
    protected String signIn(String reg, String password) throws Exception {
        phone.run("type login_userid " + reg);
        phone.run("type login_pass " + password);
        return phone.run("tap login_sub");
    }
}
