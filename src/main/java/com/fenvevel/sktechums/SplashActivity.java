/*
 * Shows the launch screen, then hands off to the next one. It first reads the installed version
 * into the shared static fields and shows it, then starts the server-list fetch and the
 * screen-message fetch. It picks the target: a deep link with a query goes to LoginActivity,
 * otherwise LoginActivity for a signed-out user and MainActivity for a signed-in one. After a
 * fixed delay it starts that screen and closes itself.
 */
package com.fenvevel.sktechums;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The launcher: sets the version, starts fetching the server list and the screen messages, then
 * goes on to MainActivity (or to LoginActivity with a deep link's query).
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * These start from AppUtils' values and are replaced by setVersion once the package info has
     * been read.
     */
    public static String cur_versionName = AppUtils.cur_versionName;
    public static int cur_versionCode = AppUtils.cur_versionCode;
    public static String ip_add = "";
    /**
     * These references are built when the class is first loaded, so the default FirebaseApp must
     * already exist by then.
     */
    public static DatabaseReference servers = FirebaseDatabase.getInstance().getReference("servers");
    public static DatabaseReference intentMsges = FirebaseDatabase.getInstance().getReference("intentmsg");
    public static DatabaseReference classday = FirebaseDatabase.getInstance().getReference("classday");

    /**
     * Reads versionName and versionCode of this package. If the lookup throws, the fields keep
     * their earlier values.
     */
    public static void setVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cur_versionName = info.versionName;
            cur_versionCode = info.versionCode;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before the version label is set on the next lines, so the label shows the installed
        // version rather than AppUtils' initial one.
        setVersion(this);
        MainActivity.defaultServer = getString(R.string.server1);
        ((TextView) findViewById(R.id.splash_version)).setText("v" + cur_versionName);
        // The null listener means nothing here waits for or reacts to the server list.
        AppUtils.fetch_servers(this, null);
        AppUtils.getIntentMsges(new PermissionResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code) {
            }
        });
        final Intent next;
        // Both the data URI and its query must be non-null. A link ending in "?x=1" passes "x=1"
        // as the "deeplink" extra, and the signed-in check is skipped.
        if (getIntent().getData() != null && getIntent().getData().getQuery() != null) {
            next = new Intent(this, LoginActivity.class).putExtra("deeplink", getIntent().getData().getQuery());
        } else {
            // a signed-out user goes to the login screen first
            next = new Intent(this, FirebaseAuth.getInstance().getCurrentUser() == null ? LoginActivity.class : MainActivity.class);
            // Extras are carried over only on this branch, not with a deep link.
            if (getIntent().getExtras() != null) next.putExtras(getIntent().getExtras());
        }
        // Runs on the main looper after 1500 ms. finish() takes the splash off the back stack, so
        // Back from the next screen does not return to it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(next);
            finish();
        }, 1500);
    }
}
