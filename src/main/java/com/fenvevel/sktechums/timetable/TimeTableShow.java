/*
 * Hosts the timetable pager, opens it on today's page, and offers a toolbar sync and a help dialog
 * with a contact button. onCreate removes the listener from MainActivity's notification switch,
 * builds a TimeTablePagerAdapter over this activity and binds the tab strip to the pager. After a
 * sync reports status 200, the activity recreates itself through the handler so every page is
 * rebuilt from the database.
 */
package com.fenvevel.sktechums.timetable;

import com.google.firebase.auth.FirebaseUser;
import androidx.appcompat.app.AppCompatActivity;
import es.dmoral.toasty.Toasty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.AppUtils;

import java.util.Calendar;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

public class TimeTableShow extends AppCompatActivity {
    public static Switch timetabletoggle_switch;
    ViewPager viewPager;
    RelativeLayout snackLayout;
    FirebaseUser firebaseUser;
    /**
     * Created along with the activity, so it posts to the thread that built it. onSuccess uses it
     * so that recreate runs there, whichever thread reports the result.
     */
    Handler timeTableHandler=new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Time Table");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try{
            // With the listener removed, the setChecked calls that the pager makes on
            // MainActivity.toggle_switch run no handler there. The try absorbs the failure when
            // that static switch is unset.
            MainActivity.toggle_switch.setOnCheckedChangeListener(null);
        }catch (Exception e){
        }
        FirebaseAuth auth= FirebaseAuth.getInstance();
        firebaseUser =  auth.getCurrentUser();

        snackLayout= (RelativeLayout)findViewById(R.id.snacklayout);
        SharedPreferences pref = getSharedPreferences("user_det", MODE_PRIVATE);
        // Defaults to true when unset; the adapter receives the opposite value as its tooltip
        // flag.
        boolean showCaseTimeTable = pref.getBoolean("showCaseTimeTable", true);
        Date today = Calendar.getInstance().getTime();
        int dayOfWeek;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Calendar counts from SUNDAY = 1 to SATURDAY = 7; mapping Sunday to 8 puts it after
        // Saturday. Saturday (7) therefore opens page 5, and the Makeup page (index 7) is never
        // the starting page.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        System.out.println(dayOfWeek);
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = 8;
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        final TimeTablePagerAdapter myPageAdapter = new TimeTablePagerAdapter(this, !showCaseTimeTable);
        viewPager.setAdapter(myPageAdapter);
        // Monday is the first page; Sunday (8 - 2) the seventh
        viewPager.setCurrentItem(dayOfWeek -1-1);
        // ViewPager raises any limit below one to one, so the pages next to the current one are
        // still built ahead of time.
        viewPager.setOffscreenPageLimit(0);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);

        AppUtils.showsnackbar(snackLayout, 2);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_buttons_timetable, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.timetable_sync:
                // Refreshes the stored timetable. Only a success with status code 200 rebuilds
                // the screen, so the pages re-read the database.
                MainActivity.getTimeTable(this,"TimeTableShow",new PermissionResultListener(){
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode) {
                        if(statusCode==200){
                            timeTableHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // If recreate throws, the exception is ignored and the
                                        // current pages stay as they are.
                                        recreate();
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }
                    }
                });
                return true;
            case R.id.timetable_help:
                try {
                    LayoutInflater layoutInflater;
                    layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.overlay_layout, null);
                    if (popupView.getParent() != null) {
                        ((ViewGroup) popupView.getParent()).removeView(popupView);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(TimeTableShow.this).setView(popupView).create();
                    // A transparent window background lets the overlay layout's own shape show in
                    // place of the dialog frame.
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = (TextView) popupView.findViewById(R.id.overlay_title);
                    TextView body = (TextView) popupView.findViewById(R.id.overlay_body);
                    ImageView close = (ImageView) popupView.findViewById(R.id.overlay_close);
                    pl.droidsonroids.gif.GifImageView img = (GifImageView) popupView.findViewById(R.id.overlay_img);
                    Button btnYes = (Button) popupView.findViewById(R.id.overlay_yes);
                    Button btnNo = (Button) popupView.findViewById(R.id.overlay_no);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    img.setImageResource(R.drawable.contactusgif);
                    // The overlay serves as a one-button notice: the title and YES are hidden, and
                    // NO becomes the contact button.
                    title.setVisibility(View.GONE);
                    body.setText("Please Note that the classes shown here are not synced automatically so if there's any change in timetable unitl and unless you sync it it won't reflect back here.Also makeups are not taken into consideration(We are working on it).");
                    btnNo.setText("CONTACT US");
                    btnYes.setVisibility(View.GONE);
                    final TimeTableShow activity = this;
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // The part of getEmail() before the first '@' goes into the mail subject as
                            // the registration. With no signed-in user the subject is just "YUMS
                            // ".
                            String rollno = firebaseUser != null ? firebaseUser.getEmail().split("@")[0] : "";
                            String regPart = firebaseUser != null ? ",Reg : " + rollno : "";
                            AppUtils.sendMail(activity, "YUMS " + regPart, "", "");
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    // Any failure while building the dialog ends in an error toast with the
                    // exception message.
                    Toasty.error(this,"Error :"+e.getMessage()+"\nContact Admin!",Toast.LENGTH_SHORT,true).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Not a ViewPager callback. It moves the pager to the page before position, looking up the
     * pager first if it is still null.
     */
    public void onPageSelected(int position) {
        if(viewPager==null){
            viewPager = (ViewPager) findViewById(R.id.viewpager);
        }
        viewPager.setCurrentItem(position - 1);
    }

    @Override
    public void  onPostResume(){
        super.onPostResume();
    }

}
