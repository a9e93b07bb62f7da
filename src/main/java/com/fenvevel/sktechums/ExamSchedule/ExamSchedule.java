/*
 * Shows the signed-in student's exam seating plan as a scrolling list read from the local
 * seatingplan table, with a sync action and a help dialog in the toolbar menu. onCreate checks the
 * current Firebase user. Without one, it shows an error panel and loads nothing; otherwise it
 * starts LoadExamsTask. That task posts a single Runnable to mainHandler, so the database read,
 * the rebuilding of the static exams list and the adapter setup all run on the main thread. Sync
 * calls MainActivity.getExamSeatingPlan and recreates the activity on code 200, which reruns
 * onCreate and rereads the stored rows.
 */
package com.fenvevel.sktechums.ExamSchedule;

import com.google.firebase.auth.FirebaseUser;
import androidx.appcompat.app.AppCompatActivity;
import fonts.FontHelper;
import es.dmoral.toasty.Toasty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExamSchedule extends AppCompatActivity {
    LinearLayout snackLayout;
    RecyclerView recyclerView;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it run there; both the loader
     * and the sync callback rely on this.
     */
    Handler mainHandler;
    /**
     * Static, so one list is shared by every instance of this activity; the loader replaces it
     * with a new list and hands that same reference to the adapter.
     */
    static ArrayList<ExamEntry> exams;
    AVLoadingIndicatorView avi;
    FirebaseUser user;
    TextView syncDate,noexam_text,mainEndText;
    LottieAnimationView noexam_anim;
    LinearLayout noexam;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examschedule);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Seating Plan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        /*HANDLES FONT*/
        AssetManager assets = getAssets();
        Typeface typeface= Typeface.createFromAsset(assets, "font/singlet_regular.ttf");
        FontHelper.applyTypeface(getWindow().getDecorView(),typeface);
        /*HANDLES FONT*/

        user = FirebaseAuth.getInstance().getCurrentUser();
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        avi = (AVLoadingIndicatorView) findViewById(R.id.avl);
        snackLayout = (LinearLayout) findViewById(R.id.snacklayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        syncDate=findViewById(R.id.syncTime);
        noexam=findViewById(R.id.noexam);
        noexam_anim=findViewById(R.id.noexam_anim);
        noexam_text=findViewById(R.id.noexam_text);
        mainEndText=findViewById(R.id.mainendtext);

        // Without a signed-in user the spinner is hidden and the error text replaces the list; no
        // load task starts, so nothing is read until the activity is recreated.
        if(user==null){
            avi.setVisibility(View.GONE);
            noexam.setVisibility(View.VISIBLE);
            noexam_text.setText("Error :\nYou are not logged in!");
        }else{
            // A fresh list is set here; the loader assigns another new list when rows exist, so
            // this one only remains when the table is empty.
            exams = new ArrayList<>();
            avi.setVisibility(View.VISIBLE);
            AppUtils.showsnackbar(snackLayout, 6);
            LoadExamsTask loadExamsTask = new LoadExamsTask();
            // execute returns at once; the rows appear only after the posted Runnable runs on the
            // main thread.
            loadExamsTask.execute("");
        }
    }
    @Override
    public void onPostResume() {
        super.onPostResume();
        // Only refreshes the cached user, which the help mail subject reads; loading is decided in
        // onCreate alone, so a sign-in after that does not fill the list.
        if(user==null){
            user=FirebaseAuth.getInstance().getCurrentUser();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exam_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            case R.id.sync:
                // Only code 200 from the sync triggers a reload; any other code leaves the screen
                // as it is.
                MainActivity.getExamSeatingPlan(this, "examschedule", new PermissionResultListener() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onSuccess(final int code) {
                        if(code==200){
                            // Posting through mainHandler makes recreate run on the main thread,
                            // whichever thread delivers onSuccess; recreate rebuilds the activity,
                            // so onCreate rereads the seatingplan table.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recreate();
                                }
                            });
                        }
                    }
                });
                break;
            // The help case has no break, but it is the last case, so control simply reaches the
            // shared super call below.
            case R.id.help:
                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.overlay_layout, null);
                    if (v.getParent() != null) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    final ExamSchedule context=this;
                    // The inflated overlay layout is the dialog's whole view; the transparent
                    // window background lets that layout's own shape show instead of the default
                    // dialog frame.
                    final AlertDialog alert = new AlertDialog.Builder(this)
                            .setView(v).create();
                    alert.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    TextView title = (TextView) v.findViewById(R.id.overlay_title);
                    TextView body = (TextView) v.findViewById(R.id.overlay_body);
                    ImageView close = (ImageView) v.findViewById(R.id.overlay_close);
                    GifImageView img=v.findViewById(R.id.overlay_img);
                    Button yes = (Button) v.findViewById(R.id.overlay_yes);
                    Button no = (Button) v.findViewById(R.id.overlay_no);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    img.setImageResource(R.drawable.contactusgif);
                    // The overlay is used with one button: the title and the yes button are
                    // hidden, and the no button is relabelled as the contact action.
                    title.setVisibility(View.GONE);
                    body.setText("Seating plan shown in this section is static and updates only when you manually sync it by tapping the sync button." +
                            "Hence it is advised to sync the data everyday to keep everything updated.\n\n" +
                            "Facing any issue?");
                    no.setText("CONTACT US");
                    yes.setVisibility(View.GONE);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // Recipient and body are left empty; only the subject carries
                            // data.
                            String to= "";
                            String mailBody="";
                            String sub="YUMS ";
                            // When signed in, the subject gets the part of the email before the @;
                            // for example, an email whose local part is 12345 gives the subject
                            // YUMS ,Reg : 12345.
                            if(user!=null){
                                String n=user.getEmail();
                                String[] splited =n.split("@");
                                sub+=",Reg : "+splited[0];
                            }
                            AppUtils.sendMail(context,sub,mailBody,to);
                        }
                    });
                    alert.show();
                }catch(Exception e){
                    Toasty.error(this,"Error :"+e.getMessage()+"\nContact Admin!",Toast.LENGTH_SHORT,true
                    ).show();
                }
        }
        // Both handled items still return through the superclass rather than returning true
        // themselves.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does no real background work: doInBackground only posts one Runnable to mainHandler and
     * returns null, so all reading and view changes happen on the main thread.
     */
    public final class LoadExamsTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... strings) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The last sync time comes from the user_det preferences; if it was never
                    // stored, the screen shows NAN.
                    SharedPreferences prefs = getSharedPreferences("user_det", MODE_PRIVATE);
                    String seat_date = prefs.getString("seating_date", "NAN");
                    syncDate.setText("Last Synced On : "+seat_date);
                    // The spinner is hidden before the read, whatever its outcome.
                    avi.setVisibility(View.GONE);
                    TimeTableDatabase database = new TimeTableDatabase(ExamSchedule.this);
                    database.open();
                    Cursor cursor = null;
                    try {
                        cursor = database.fetch("select * from seatingplan");
                        // A null cursor counts as -1, so it takes the same no-exams branch as an
                        // empty table.
                        int rowCount = cursor != null ? cursor.getCount() : -1;
                        if (rowCount <= 0) {
                            noexam.setVisibility(View.VISIBLE);
                            noexam_text.setText("No upcoming exams as per latest synced data.\n\n" +
                                    "Last Synced On :\n" + seat_date+"\n\n" +
                                    "If you think this is incorrect do contact us!");
                        } else {
                            noexam.setVisibility(View.GONE);
                            exams =new ArrayList<>();
                            // Column indexes follow the order in which
                            // SeatingPlanFetcher.addToDatabase fills each row: code, name, type,
                            // room, rtime, date, time, detainee, defaulter.
                            cursor.moveToFirst();
                            for(int i=0;i<cursor.getCount();i++){
                                // The no-argument constructor is used and the fields are set
                                // directly, so ExamEntry's different parameter order (time before
                                // room) does not apply here.
                                ExamEntry entry= new ExamEntry();
                                entry.coursecode=cursor.getString(0);
                                entry.coursename=cursor.getString(1);
                                entry.type=cursor.getString(2);
                                entry.room=cursor.getString(3);
                                entry.rtime=cursor.getString(4);
                                entry.date=cursor.getString(5);
                                entry.time=cursor.getString(6);
                                entry.detainee=cursor.getString(7);
                                entry.defaulter=cursor.getString(8);
                                exams.add(entry);
                                // The cursor advances once per counted row, so the loop stops
                                // exactly after the last row.
                                cursor.moveToNext();
                            }
                            if(exams.size()>0){
                                mainEndText.setVisibility(View.VISIBLE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(ExamSchedule.this);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setNestedScrollingEnabled(true);
                                // The adapter receives the static exams list itself, so it shows
                                // whatever that list holds.
                                ExamScheduleAdapter adapter = new ExamScheduleAdapter(ExamSchedule.this, exams);
                                recyclerView.setAdapter(adapter);
                            }else{
                                noexam.setVisibility(View.VISIBLE);
                                noexam_text.setText("No upcoming exams as per latest synced data.\n" +
                                        "Last Synced On :  " + seat_date+"\n" +
                                        "If you think this is incorrect do contact us!");
                            }
                        }
                    }catch (Exception e){
                        noexam.setVisibility(View.VISIBLE);
                        noexam_text.setText("Error :\n"+e.getMessage());
                    }finally {
                        // The cursor is closed before the database, and any failure while closing
                        // is ignored so it cannot replace what the screen already shows.
                        try {
                            if (cursor != null) cursor.close();
                            database.close();
                        }catch (Exception e){

                        }
                    }
                }
            });
            return null;
        }
    }
}
