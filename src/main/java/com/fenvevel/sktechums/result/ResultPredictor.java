/*
 * Shows a predicted GPA built from marks kept in the local marksdata table. For a signed-in user,
 * onCreate opens a help dialog and starts SyncMarksTask, whose background step only posts a
 * Runnable to fetchHandler. Reading the table, parsing each component string, looking up credits
 * and filling the views therefore all happen on the thread that owns that handler. Each row
 * becomes a CourseRecord whose seven weighted components map to grade points weighted by credits.
 * The GPA is shown, written under the user's node in Firebase Realtime Database and listed through
 * CourseMarksAdapter, and the sync menu item refreshes marks through MainActivity, then recreates
 * the activity so this whole path runs again.
 */
package com.fenvevel.sktechums.result;

import com.google.firebase.auth.FirebaseUser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

import pl.droidsonroids.gif.GifImageView;

import com.google.firebase.database.FirebaseDatabase;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that turns stored component marks into a credit-weighted GPA and lists the courses below
 * it. Its state is only the view references and the sign-in user read in onCreate, which the
 * posted Runnable and the help dialog both read later.
 */
public class ResultPredictor extends AppCompatActivity {

    RecyclerView recyclerView;
    public AVLoadingIndicatorView avi;
    TextView noMarksText;
    TextView awaited;
    LinearLayout noMarksPanel;
    LinearLayout topinfo;
    RelativeLayout snackLayout;
    TextView gpatext;
    TextView syncDate;
    FirebaseUser firebaseUser;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's Looper. The sync callback and SyncMarksTask both post through it, so
     * their view changes and recreate() run on that thread.
     */
    public Handler fetchHandler=new Handler();
    TextView mainEndText;
    /**
     * Fraction of a component's maximum assumed for an "Awaited" score, so a component out of 20
     * counts as 15 and one weighted out of 10 counts as 7.5.
     */
    public static double lessper=0.30;
    /**
     * Fraction of a component's maximum assumed for an "Awaited" score, so a component out of 20
     * counts as 15 and one weighted out of 10 counts as 7.5.
     */
    public static double awaited_ratio=0.75;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the toolbar and every view below are looked up, or
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_predictor);
        Toolbar t = findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("GPA Predictor");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);




        // Read once here and kept in a field. Null means nobody is signed in, which decides the
        // branch at the end of onCreate, and showhelp reads it again for the contact mail.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();



        avi = (AVLoadingIndicatorView) findViewById(R.id.avl);
        noMarksPanel = findViewById(R.id.nomarksdata);
        noMarksText = findViewById(R.id.nomarks_text);
        syncDate=(TextView)findViewById(R.id.syncTime);
        mainEndText=findViewById(R.id.mainendtext);

        recyclerView=findViewById(R.id.recycler_view);
        gpatext=findViewById(R.id.gpa);
        awaited=findViewById(R.id.awaited);
        topinfo=findViewById(R.id.topinfo);
        snackLayout = findViewById(R.id.snacklayout);
        // The loader is shown at once and hidden only inside the posted Runnable or the signed-out
        // branch, so it covers the wait until the table is read.
        try {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        } catch (Exception ignored) {

        }

        // The field initializer already sets this, so the check only matters if something has
        // cleared the field.
        if(fetchHandler==null){
            fetchHandler=new Handler();
        }

        // Signed out: no data is read. The loader stops and the no-marks panel carries the error
        // instead.
        if (firebaseUser==null){
            avi.hide();
            noMarksPanel.setVisibility(View.VISIBLE);
            noMarksText.setText("Error :\nYou are not logged in!");
        }
        else{
            // The dialog opens first. The task's Runnable is only queued, so it runs after
            // onCreate returns and fills the views behind the dialog.
            showhelp(this);
            new SyncMarksTask().execute("");
        }


        // Runs on both branches, so the snackbar appears whether or not anyone is signed in.
        AppUtils.showsnackbar(snackLayout, 3);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the help and sync items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.result_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids fall through to the superclass call, so no item is reported as consumed
        // here.
        int id = item.getItemId();


        switch (id){
            case R.id.help:showhelp(this);break;
            // The string tag and this listener are passed to MainActivity, which does the marks
            // refresh. Only onSuccess reacts, and onStart does nothing.
            case R.id.sync:{MainActivity.getMarksResult(this, "resultpredictor", new PermissionResultListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(final int code) {
                    // Only code 200 reloads the screen. Any other code leaves the current data on
                    // display.
                    if(code==200){
                        // Posting through fetchHandler makes recreate run on the handler's thread,
                        // whichever thread delivered onSuccess.
                        fetchHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // recreate rebuilds the activity, so onCreate runs again and the
                                // freshly synced marksdata table is read from scratch.
                                recreate();
                            }
                        });
                    }
                }
            });}break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Its only job is to queue the load onto fetchHandler. It has no onPostExecute, and the string
     * argument passed to execute is not read.
     */
    public final class SyncMarksTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... strings) {
            // Everything inside this Runnable touches views, which is why it is posted instead of
            // running directly in doInBackground.
            fetchHandler.post(new Runnable() {
                @Override
                public void run() {
                    // "NAN" is shown when no sync date has ever been stored.
                    SharedPreferences sf=getSharedPreferences("user_det",Context.MODE_PRIVATE);
                    String syncedOn=sf.getString("marks_date","NAN");
                    syncDate.setText("Last Synced On : "+syncedOn);
                    avi.setVisibility(View.GONE);
                    TimeTableDatabase timeTableDatabase;
                    // One database instance serves both the marks query and the tempcredits
                    // lookups for every row. It is closed in the finally block.
                    timeTableDatabase = new TimeTableDatabase(ResultPredictor.this );
                    timeTableDatabase.open();
                    try {
                        int noOfRows;
                        // Each row is one course. Columns 1 to 7 hold the component strings parsed
                        // below.
                        Cursor c=timeTableDatabase.fetch("select * from marksdata;");
                        if(c!=null){
                            noOfRows=c.getCount();
                        }
                        else{
                            // A null cursor is treated like an empty table and falls to the "No
                            // Marks Data Found" panel.
                            noOfRows=-1;
                        }
                        if(noOfRows>0){
                            noMarksPanel.setVisibility(View.GONE);
                            topinfo.setVisibility(View.VISIBLE);
                            // The records list gets one entry per cursor row and is handed to the
                            // adapter at the end.
                            ArrayList<CourseRecord> records=new ArrayList<>();
                            // The cursor starts before the first row, so this move is needed
                            // before the first getString.
                            c.moveToFirst();
                            for(int i=0;i<c.getCount();i++){
                                CourseRecord record=new CourseRecord();
                                // Column 0 is expected to start with the course code followed by
                                // ':', because the credits lookup below cuts the code at the first
                                // colon.
                                record.course=c.getString(0);


                                //1 attendance
                                String[] r=c.getString(1).split("-");
                                // Each component column holds
                                // "max-obtained-weightedObtained-weightedMax", or "NA" when the
                                // component does not apply. Splitting a non-empty string always
                                // gives at least one part, unless it is made only of '-'.
                                if(r.length!=0 && !c.getString(1).equals("NA")){
                                    try {
                                        // Worked case: "20-18-9-10" gives max 20, obtained 18,
                                        // weighted obtained 9 and weighted max 10. Both maxima are
                                        // parsed before the obtained values because the fallbacks
                                        // below copy them.
                                        record.attendance.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        // A missing or non-numeric maximum counts as 0.
                                        record.attendance.maxMarks=0;
                                    }try {
                                        record.attendance.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.attendance.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.attendance.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        // A non-numeric obtained score counts as full marks unless
                                        // it reads "Awaited". For "20-Awaited-Awaited-10" this
                                        // gives 15 and 7.5, with awaited set.
                                        record.attendance.obtMarks=record.attendance.maxMarks;
                                        // If the string split into fewer than two parts, this r[1]
                                        // read throws again inside the catch. The exception then
                                        // reaches the outer catch and the whole screen shows the
                                        // error text.
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.attendance.awaited=true;
                                            record.attendance.obtMarks=awaited_ratio*(record.attendance.maxMarks);
                                        }
                                    }
                                    try {
                                        record.attendance.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        // The same fallback applies to the weighted score: full
                                        // weighted marks, or awaited_ratio of them when it reads
                                        // "Awaited".
                                        record.attendance.weightedMarksObtained=record.attendance.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.attendance.awaited=true;
                                            record.attendance.weightedMarksObtained=awaited_ratio*record.attendance.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    // A component marked "NA" keeps whatever values CourseRecord
                                    // gives it but is flagged as not applicable.
                                    record.attendance.applicable=false;
                                }

                                //2.obj ete
                                r=c.getString(2).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 2.
                                if(r.length!=0 && !c.getString(2).equals("NA")){
                                    try {
                                        record.obj_ete.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.obj_ete.maxMarks=0;
                                    }try {
                                        record.obj_ete.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.obj_ete.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.obj_ete.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.obj_ete.obtMarks=record.obj_ete.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.obj_ete.awaited=true;
                                            record.obj_ete.obtMarks=awaited_ratio*record.obj_ete.maxMarks;
                                        }
                                    }
                                    try {
                                        record.obj_ete.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.obj_ete.weightedMarksObtained=record.obj_ete.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.obj_ete.awaited=true;
                                            record.obj_ete.weightedMarksObtained=awaited_ratio*record.obj_ete.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.obj_ete.applicable=false;
                                }


                                //3.obj mte
                                r=c.getString(3).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 3.
                                if(r.length!=0 && !c.getString(3).equals("NA")){
                                    try {
                                        record.obj_mte.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.obj_mte.maxMarks=0;
                                    }try {
                                        record.obj_mte.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.obj_mte.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.obj_mte.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.obj_mte.obtMarks=record.obj_mte.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.obj_mte.awaited=true;
                                            record.obj_mte.obtMarks=awaited_ratio*record.obj_mte.maxMarks;
                                        }
                                    }
                                    try {
                                        record.obj_mte.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.obj_mte.weightedMarksObtained=record.obj_mte.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.obj_mte.awaited=true;
                                            record.obj_mte.weightedMarksObtained=awaited_ratio*record.obj_mte.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.obj_mte.applicable=false;
                                }


                                //4.ca
                                r=c.getString(4).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 4.
                                if(r.length!=0 && !c.getString(4).equals("NA")){
                                    try {
                                        record.ca.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.ca.maxMarks=0;
                                    }try {
                                        record.ca.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.ca.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.ca.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.ca.obtMarks=record.ca.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.ca.awaited=true;
                                            record.ca.obtMarks=awaited_ratio*record.ca.maxMarks;
                                        }
                                    }
                                    try {
                                        record.ca.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.ca.weightedMarksObtained=record.ca.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.ca.awaited=true;
                                            record.ca.weightedMarksObtained=awaited_ratio*record.ca.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.ca.applicable=false;
                                }

                                //5.theory ete
                                r=c.getString(5).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 5.
                                if(r.length!=0 && !c.getString(5).equals("NA")){
                                    try {
                                        record.theory_ete.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.theory_ete.maxMarks=0;
                                    }try {
                                        record.theory_ete.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.theory_ete.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.theory_ete.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.theory_ete.obtMarks=record.theory_ete.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.theory_ete.awaited=true;
                                            record.theory_ete.obtMarks=awaited_ratio*record.theory_ete.maxMarks;
                                        }
                                    }
                                    try {
                                        record.theory_ete.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.theory_ete.weightedMarksObtained=record.theory_ete.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.theory_ete.awaited=true;
                                            record.theory_ete.weightedMarksObtained=awaited_ratio*record.theory_ete.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.theory_ete.applicable=false;
                                }

                                //6.prac ete
                                r=c.getString(6).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 6.
                                if(r.length!=0 && !c.getString(6).equals("NA")){
                                    try {
                                        record.prac_ete.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.prac_ete.maxMarks=0;
                                    }try {
                                        record.prac_ete.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.prac_ete.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.prac_ete.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.prac_ete.obtMarks=record.prac_ete.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.prac_ete.awaited=true;
                                            record.prac_ete.obtMarks=awaited_ratio*record.prac_ete.maxMarks;
                                        }
                                    }
                                    try {
                                        record.prac_ete.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.prac_ete.weightedMarksObtained=record.prac_ete.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.prac_ete.awaited=true;
                                            record.prac_ete.weightedMarksObtained=awaited_ratio*record.prac_ete.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.prac_ete.applicable=false;
                                }


                                //7.theory mte
                                r=c.getString(7).split("-");
                                // Same four-part parse and fallbacks as attendance, applied to
                                // column 7, the last component column.
                                if(r.length!=0 && !c.getString(7).equals("NA")){
                                    try {
                                        record.theory_mte.maxMarks=Double.parseDouble(r[0]);
                                    }catch (Exception e){
                                        record.theory_mte.maxMarks=0;
                                    }try {
                                        record.theory_mte.weightedMaxMarks=Double.parseDouble(r[3]);
                                    }catch (Exception e){
                                        record.theory_mte.weightedMaxMarks=0;
                                    }
                                    try {
                                        record.theory_mte.obtMarks=Double.parseDouble(r[1]);
                                    }catch (Exception e){
                                        record.theory_mte.obtMarks=record.theory_mte.maxMarks;
                                        if(r[1].equalsIgnoreCase("Awaited")){
                                            record.theory_mte.awaited=true;
                                            record.theory_mte.obtMarks=awaited_ratio*record.theory_mte.maxMarks;
                                        }
                                    }
                                    try {
                                        record.theory_mte.weightedMarksObtained=Double.parseDouble(r[2]);
                                    }catch (Exception e){
                                        record.theory_mte.weightedMarksObtained=record.theory_mte.weightedMaxMarks;
                                        if(r[2].equalsIgnoreCase("Awaited")){
                                            record.theory_mte.awaited=true;
                                            record.theory_mte.weightedMarksObtained=awaited_ratio*record.theory_mte.weightedMaxMarks;
                                        }
                                    }

                                }
                                else{
                                    record.theory_mte.applicable=false;
                                }

                                //find credits from synced credits, else from ltp
                                LtpManager ltpManager=new LtpManager(ResultPredictor.this);
                                ltpManager.open();
                                Cursor creditsCursor=null;
                                try{
                                    // The code is the text before the first ':' and is quoted by
                                    // sqlEscapeString. If the course text has no colon, substring
                                    // throws StringIndexOutOfBoundsException, which skips the
                                    // course_ltp fallback.
                                    creditsCursor=timeTableDatabase.fetch("select credits from `tempcredits` where code="+
                                            DatabaseUtils.sqlEscapeString(record.course.substring(0, record.course.indexOf(":"))) +";");
                                    // When no tempcredits row matches, moveToFirst returns false
                                    // and getString throws CursorIndexOutOfBoundsException. That
                                    // exception alone selects the course_ltp lookup.
                                    creditsCursor.moveToFirst();
                                    // A credits value that is not a number throws
                                    // NumberFormatException. This is not the cursor exception, so
                                    // it reaches the else branch rather than the fallback.
                                    record.credits=Double.parseDouble(creditsCursor.getString(0));
                                    // creditsSource 5 means credits came from tempcredits, 1 from
                                    // course_ltp, and 0 from neither, with credits set to -1.
                                    record.creditsSource=5;
                                    creditsCursor.close();
                                }catch (Exception e){
                                    if(creditsCursor!=null) creditsCursor.close();
                                    // Only a missing tempcredits row leads to the second lookup.
                                    if(e instanceof CursorIndexOutOfBoundsException){
                                        try{
                                            creditsCursor=ltpManager.fetch("select credits from course_ltp where code="+
                                                    DatabaseUtils.sqlEscapeString(record.course.substring(0, record.course.indexOf(":"))) +";");

                                            // There is no moveToFirst here, so this read depends
                                            // on the cursor returned by fetch already being on a
                                            // row. Otherwise it lands in the catch and the course
                                            // gets creditsSource 0.
                                            record.credits=Double.parseDouble(creditsCursor.getString(0));
                                            record.creditsSource=1;
                                            creditsCursor.close();
                                        }catch (Exception e1){
                                            if(creditsCursor!=null) creditsCursor.close();
                                            // Credits of -1 never reach a total, because the GPA
                                            // loop stops at any course whose creditsSource is 0.
                                            record.credits=-1;
                                            record.creditsSource=0;
                                        }
                                    }
                                    else{
                                        // Any other failure leaves credits and creditsSource at whatever
                                        // CourseRecord started with.
                                    }

                                }
                                ltpManager.close();
                                // The cursor advances before the record is stored. Every row is
                                // added, including one whose credits lookup failed, so the list
                                // still shows it.
                                c.moveToNext();
                                records.add(record);



                            }
                            // Closed only after all rows are read, since each iteration reads from
                            // it.
                            c.close();

                            // Totals are built only when at least one record was read.
                            if(records.size()>0){
                                double totalcredits=0;
                                double totalweighted=0;
                                // Set to 1 as soon as any course has no credits from either table,
                                // which replaces the GPA with a "Credits Missing." message.
                                int containsNoCredits=0;
                                int awaitedCount=0;
                                for(int i=0;i<records.size();i++){
                                    CourseRecord record=records.get(i);
                                    // The loop breaks at the first such course, so later courses
                                    // are neither totalled nor counted as awaited.
                                    if(record.creditsSource==0){
                                        containsNoCredits=1;
                                        break;
                                    }
                                    else{
                                        // Credits are added before the grade is decided, so a
                                        // course graded 0 still enlarges the divisor and lowers
                                        // the GPA.
                                        totalcredits+=record.credits;
                                        // The seven weighted obtained values are summed and
                                        // compared against the ladder as a score out of 100.
                                        // Non-applicable components add whatever value their
                                        // CourseRecord field holds.
                                        double obtmarks=(record.attendance.weightedMarksObtained+record.obj_mte.weightedMarksObtained+record.theory_mte.weightedMarksObtained+
                                                record.obj_ete.weightedMarksObtained+record.theory_ete.weightedMarksObtained+record.prac_ete.weightedMarksObtained+record.ca.weightedMarksObtained);
                                        // A course counts once here, however many of its
                                        // components are awaited.
                                        if(record.attendance.awaited || record.obj_mte.awaited || record.theory_mte.awaited || record.obj_ete.awaited || record.theory_ete.awaited || record.prac_ete.awaited || record.ca.awaited){
                                            awaitedCount++;
                                        }
                                        // grade points by total weighted marks
                                        if(obtmarks>=90){
                                            // Each step of the ladder is 10 marks wide: 85 gives 9
                                            // points and 35 gives 4. Anything under 30, such as
                                            // 29.9, gives 0 points while its credits still count.
                                            totalweighted+=(record.credits*10);
                                        }
                                        else if(obtmarks>=80){
                                            totalweighted+=(record.credits*9);
                                        }
                                        else if(obtmarks>=70){
                                            totalweighted+=(record.credits*8);
                                        }
                                        else if(obtmarks>=60){
                                            totalweighted+=(record.credits*7);
                                        }
                                        else if(obtmarks>=50){
                                            totalweighted+=(record.credits*6);
                                        }else if(obtmarks>=40){
                                            totalweighted+=(record.credits*5);
                                        }
                                        else if(obtmarks>=30){
                                            totalweighted+=(record.credits*4);
                                        }
                                        else{
                                            totalweighted+=(record.credits*0);
                                        }
                                    }
                                }
                                double gpa=0;
                                // With missing credits, no GPA is computed, the awaited line stays
                                // hidden and nothing is written to Firebase.
                                if(containsNoCredits == 1){
                                    gpatext.setTextColor(getResources().getColor(R.color.colorAccent));
                                    gpatext.setText("Credits Missing.");
                                }
                                else{
                                    // GPA is the credit-weighted mean of grade points, rounded to
                                    // three decimals. For example, courses of 4 credits at 85 and
                                    // 3 credits at 72 give (36 + 24) / 7 = 8.571.
                                    gpa=Double.parseDouble(new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(totalweighted/totalcredits));
                                    awaited.setVisibility(View.VISIBLE);
                                    // Shows how many courses rest partly on the assumed
                                    // awaited_ratio scores.
                                    awaited.setText("Awaited : "+awaitedCount+" Course(s)");
                                    gpatext.setTextColor(getResources().getColor(R.color.text));
                                    gpatext.setText(gpa+"");

                                    //updating to firebase
                                    try {
                                        // Written at users/<part of the email before '@'>/gpa. Any
                                        // failure here, such as a missing user or email, is
                                        // ignored and leaves the shown GPA as it is.
                                        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getEmail().split("@")[0]).child("gpa").setValue(gpa);
                                    }catch (Exception ignored){

                                    }
                                }


                                // The course list is set up in both the GPA and the
                                // missing-credits cases, so every parsed record is listed.
                                mainEndText.setVisibility(View.VISIBLE);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ResultPredictor.this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setNestedScrollingEnabled(true);
                                // The adapter receives the full records list, including courses
                                // past the point where the credits loop stopped.
                                CourseMarksAdapter mAdapter = new CourseMarksAdapter(ResultPredictor.this, records);
                                recyclerView.setAdapter(mAdapter);
                            }
                            else{
                                // Shown when the cursor had rows but no records were built.
                                noMarksPanel.setVisibility(View.VISIBLE);
                                topinfo.setVisibility(View.GONE);
                                noMarksText.setText("No marks data as per latest synced data.\n" +
                                        "Last Synced On :  "+syncedOn+"\n" +
                                        "If you think this is incorrect do contact us!");
                            }
                        }
                        else{
                            // Covers both an empty marksdata table and a null cursor.
                            noMarksPanel.setVisibility(View.VISIBLE);
                            noMarksText.setText("No Marks Data Found..Try to SYnc Again from above.\n\nLast Synced On :\n" +syncedOn+"\n\n" +
                                    "If you think this is incorrect do contact us!");
                        }



                    }
                    catch (Exception e){
                        // Any uncaught failure while reading or computing, including a bad
                        // component string, shows the exception text. The top info area stays
                        // visible here.
                        noMarksPanel.setVisibility(View.VISIBLE);
                        topinfo.setVisibility(View.VISIBLE);
                        noMarksText.setText("Error :\n"+e);
                    }
                    finally {
                        try{
                            // Closing is wrapped so a failure to close cannot undo the views
                            // already set.
                            timeTableDatabase.close();
                        }catch (Exception ignored){

                        }
                    }
                }
            });
            return null;
        }
    }


    /**
     * Builds and shows the disclaimer dialog with a single contact button. It is called on every
     * signed-in launch and from the help menu item, and any failure while building it becomes an
     * error toast.
     */
    public void showhelp(final Context context){
        try{

            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. The parent check that follows only detaches the view if it
            // is somehow already attached, since setView needs a view without a parent.
            View popupView = layoutInflater.inflate(R.layout.overlay_layout, null);
            if (popupView.getParent() != null) {
                ((ViewGroup) popupView.getParent()).removeView(popupView);
            }
            final AlertDialog alert = new AlertDialog.Builder(context).setView(popupView).create();
            // A transparent window background lets the inflated layout's own shape and colour show
            // instead of the dialog frame.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView title,body;


            title = popupView.findViewById(R.id.overlay_title);
            body = popupView.findViewById(R.id.overlay_body);

            ImageView close=(ImageView)popupView.findViewById(R.id.overlay_close);
            GifImageView gifImageView=(GifImageView)popupView.findViewById(R.id.overlay_img);
            Button allow=(Button)popupView.findViewById(R.id.overlay_yes);
            Button deny=(Button)popupView.findViewById(R.id.overlay_no);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });


            gifImageView.setImageResource(R.drawable.contactusgif);

            // The overlay layout is shared, so the unused title and allow button are hidden and
            // the deny button is relabelled as the contact action.
            title.setVisibility(View.GONE);
            body.setText("The GPA calculated by this app is not final and must be used only for reference purpose. LPU uses relative grading and so your actual gpa may vary. \n\nFacing any issue?");
            deny.setText("CONTACT US");
            allow.setVisibility(View.GONE);

            // Dismisses the dialog first, then opens a mail through AppUtils with the registration
            // id in the subject when a user is signed in.
            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    String det="";
                    if(firebaseUser!=null){
                        // The registration id is the part of the signed-in email before '@', the
                        // same key used for the GPA node.
                        det=",Reg : "+firebaseUser.getEmail().split("@")[0];
                    }
                    AppUtils.sendMail(context, "YUMS "+det, "", "");
                }
            });
            alert.show();
        }catch (Exception e){
            // Any failure while building or showing the dialog, such as a missing view id, becomes
            // an error toast carrying the exception message.
            Toasty.error(context,"Error :"+e.getMessage()+"\nContact Admin!",Toast.LENGTH_SHORT,true).show();
        }
    }
}
