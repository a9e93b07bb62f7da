/*
 * Hosts the grade predictor screen, with one pager page per synced term built from the term ids
 * GradeSync saves in user_det. The static pred_tgpa and pred_cgpa sets of labels are read by
 * GradeAdapter, which averages the first set and writes the result into the second. For that
 * reason onCreate empties both sets before building pages. The toolbar menu can clear choices or
 * resync, both by recreating the activity, and can open a help dialog with a contact button.
 */
package com.fenvevel.sktechums.gradePredictor;

import com.google.firebase.auth.FirebaseUser;
import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import pl.droidsonroids.gif.GifImageView;

public class gradePredictor extends AppCompatActivity {

    /**
     * Static, so adapters reach them without a reference to this activity. They outlive the
     * activity and are replaced with new sets in onCreate when pages are built.
     */
    static Set<TextView> pred_tgpa=new HashSet<>();
    static Set<TextView> pred_cgpa=new HashSet<>();
    static ViewPager viewPager;
    AVLoadingIndicatorView avi;
    LinearLayout filenotfound;
    TextView nodatatext;
    SmartTabLayout viewPagerTab;
    FirebaseUser firebaseUser;
    SharedPreferences user_det;
    RelativeLayout snackLayout;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    public Handler Gradehandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grade_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("TGPA/CGPA ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.avi=(AVLoadingIndicatorView)findViewById(R.id.avl);
        this.snackLayout =(RelativeLayout) findViewById(R.id.snacklayout);
        this.filenotfound=(LinearLayout)findViewById(R.id.filenotfound);
        this.nodatatext=(TextView)findViewById(R.id.nodata_text);
        avi.hide();
        user_det=getSharedPreferences("user_det", Context.MODE_PRIVATE);
        // A prediction from an earlier visit is dropped, so only choices made on this screen are
        // kept.
        user_det.edit().remove("predicted_cgpa").apply();
        firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the pager is never set up, and only the message shows.
        if(firebaseUser==null){
            filenotfound.setVisibility(View.VISIBLE);
            nodatatext.setText("You need to be log in first !");
        }
        else {
            filenotfound.setVisibility(View.GONE);
            // Falls back to an empty set when no sync has stored term ids yet, which leads to the
            // no-data message.
            Set<String> sems = user_det.getStringSet("term_ids", new TreeSet<String>());
            ArrayList<String> semnames = new ArrayList<>();
            if (sems.size() >= 1) {
                for (String termId : sems) {
                    semnames.add(termId);
                }
                // New sets, so labels from an earlier creation of the screen are not left in the
                // CGPA average.
                pred_cgpa= new HashSet<>();
                pred_tgpa = new HashSet<>();
                // Reverse string order, not numeric: "9" comes before "10" because '9' sorts after
                // '1'.
                Collections.sort(semnames, Collections.reverseOrder());
                viewPager = (ViewPager) findViewById(R.id.grade_viewpager);
                GradePagerAdapter adapter = new GradePagerAdapter(gradePredictor.this, semnames);
                viewPager.setAdapter(adapter);
                // Keeps every term page alive instead of the default of one neighbour on each
                // side, so no page's views are destroyed while another page is shown.
                viewPager.setOffscreenPageLimit(semnames.size());
                viewPagerTab = (SmartTabLayout) findViewById(R.id.grade_smartTab);
                viewPagerTab.setViewPager(viewPager);
            } else {
                filenotfound.setVisibility(View.VISIBLE);
                nodatatext.setText("No semester gpa data has been uploaded/updated in UMS yet!");
            }
        }
        AppUtils.showsnackbar(snackLayout,4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.grade_predictor_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.clear) {
            Toasty.success(this, "All Choices Cleared!", Toast.LENGTH_SHORT,false).show();
            // recreate() reruns onCreate, which removes the stored prediction and rebuilds all
            // pages.
            recreate();
            return true;
        }
        if (id == R.id.timetable_sync) {
            // On code 200 the screen is rebuilt to show the new terms; other codes change nothing
            // here.
            MainActivity.getGradeResult(this, "gradepredictor", new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code) {
                    if (code == 200) {
                        // The result may arrive off the main thread, so recreate() is posted
                        // through the activity's handler.
                        Gradehandler.post(new Runnable() {
                            @Override
                            public void run() {
                                recreate();

                            }
                        });

                    }
                }
            });
            return true;
        }
        if(id == R.id.timetable_help){
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialoglayout = inflater.inflate(R.layout.overlay_layout, null);
                if (dialoglayout.getParent() != null) {
                    ((ViewGroup) dialoglayout.getParent()).removeView(dialoglayout);
                }
                final AlertDialog alert = new AlertDialog.Builder(gradePredictor.this).setView(dialoglayout).create();
                // A transparent window background leaves only the overlay layout's own background
                // visible.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView title = (TextView) dialoglayout.findViewById(R.id.overlay_title);
                TextView desc = (TextView) dialoglayout.findViewById(R.id.overlay_body);
                ImageView close = (ImageView) dialoglayout.findViewById(R.id.overlay_close);
                GifImageView overlaygif = (GifImageView) dialoglayout.findViewById(R.id.overlay_img);
                Button yes = (Button) dialoglayout.findViewById(R.id.overlay_yes);
                final Button no = (Button) dialoglayout.findViewById(R.id.overlay_no);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                overlaygif.setImageResource(R.drawable.contactusgif);
                // Only the body text and one button are used: the title and yes button are hidden,
                // and the no button becomes a contact action.
                title.setVisibility(View.GONE);
                desc.setText("Please note that the gpa predicted by YUMS may/may not be the actual gpa what you may get.");
                no.setText("CONTACT US");
                yes.setVisibility(View.GONE);
                final Context context=gradePredictor.this;
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        String reg = "";
                        if (firebaseUser != null)
                            reg = ",Reg : " + firebaseUser.getEmail().split("@")[0];
                        AppUtils.sendMail(context, "YUMS " + reg, "", "");
                    }
                });
                alert.show();
            } catch (Exception e) {
                // Any failure while building the dialog is shown as a toast, and the item still
                // counts as handled.
                Toasty.error(gradePredictor.this,"Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT,true).show();
                return true;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Moves the pager to the page before position; for example, position 3 shows index 2.
     */
    public void onPageSelected(int position) {
        if(viewPager==null)
            viewPager=(ViewPager)findViewById(R.id.viewpager);
        viewPager.setCurrentItem(position - 1);
    }
}
