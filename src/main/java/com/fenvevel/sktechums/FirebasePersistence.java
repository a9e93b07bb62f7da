package com.fenvevel.sktechums;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class FirebasePersistence extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Application onCreate runs before activities and receivers, so this precedes their
            // database use.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }
        catch (Exception ex){
            // persistence can only be enabled before the database is first used
        }
    }
}
