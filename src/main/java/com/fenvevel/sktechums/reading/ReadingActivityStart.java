/*
 * Hosts the study screen. It sets up the toolbar and font, then places ReadingFragment in
 * fragment_container, where fragments opened later replace it. It keeps the Firebase Storage root
 * reference in a static field that CourseFilesFragment lists from, and recreates that reference in
 * onCreate and onResume if it is null.
 */
package com.fenvevel.sktechums.reading;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.AppUtils;

import fonts.FontHelper;

public class ReadingActivityStart extends AppCompatActivity {

    /**
     * Static root of the default Firebase Storage bucket, created when the class loads and read by
     * the fragments as ReadingActivityStart.storageRef.
     */
    public static StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    LinearLayout snackLayout;

    @Override
    public void onBackPressed() {
        // Back closes ReadingFragment.searchView while its search is open; only otherwise does the
        // activity handle it.
        if(ReadingFragment.searchView.isSearchOpen()){
            ReadingFragment.searchView.closeSearch();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_start);
        snackLayout = (LinearLayout) findViewById (R.id.snacklayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above is what makes getSupportActionBar return this toolbar's bar.
        getSupportActionBar().setTitle("Study Zone");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Override Font
        AssetManager mgr = getAssets();
        String fontName = "font/singlet_regular.ttf";
        Typeface typeface = Typeface.createFromAsset(mgr, fontName);
        FontHelper.applyTypeface(getWindow().getDecorView(), typeface);
        if(storageRef==null){
            storageRef = FirebaseStorage.getInstance().getReference();
        }

        Bundle bundle = new Bundle();
        // ReadingFragment receives makereq = 1 in its arguments.
        bundle.putInt("makereq", 1);
        AppUtils.showsnackbar(snackLayout, 5);
        Fragment fragment = new ReadingFragment();
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The first fragment is not added to the back stack, so Back from it leaves the activity.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

    }
    @Override
    public void onResume() {
        // Also recreated here, before super.onResume, in case it is null when the activity
        // returns.
        if(storageRef==null){
            storageRef = FirebaseStorage.getInstance().getReference();
        }
        super.onResume();
    }
}
