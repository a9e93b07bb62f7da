/*
 * Runs an attendance screen that lists each course, shows aggregate progress bars and projects how
 * many classes can still be missed for a target percentage, drawn as a pie chart. The static
 * helpers build the attendanceChoice table in a fixed order: populateAttendanceChoice inserts one
 * row per course, getEachDayTimeTable counts each course's slots per weekday from the day tables,
 * and AddTotalClassesToAttendanceChoice turns those counts and the weekday counts kept in the
 * "user_det" preferences into total and remaining classes. AttendanceLoadTask posts all loading to
 * the main-thread handler. It rebuilds the choice rows when their count differs from the
 * attendance table and leaves aggregate totals in static fields that the target button later
 * passes to totalBunksAllowed. A bottom-sheet grace calculator maps chosen percentage bands to a
 * grace percent capped at 10, and every sync path calls MainActivity.getAttendance and recreates
 * the activity afterwards.
 */
package com.fenvevel.sktechums.attendance;

import com.google.firebase.auth.FirebaseUser;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.auth.FirebaseAuth;
import com.irozon.sneaker.Sneaker;
import com.moos.library.HorizontalProgressView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.PermissionResultListener;
import com.fenvevel.sktechums.AppUtils;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.SplashActivity;
import com.fenvevel.sktechums.result.LtpManager;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.wang.avi.AVLoadingIndicatorView;

import com.marcoscg.dialogsheet.DialogSheet;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.github.mikephil.charting.components.Legend;

import com.github.mikephil.charting.animation.Easing;

import com.irozon.sneaker.interfaces.OnSneakerClickListener;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import es.dmoral.toasty.Toasty;

/**
 * Several members are static, so the aggregate totals, the grace-card flags and the loading
 * indicator are shared by every instance and keep their values across recreate() while the process
 * lives.
 */
public class AttendanceMain extends AppCompatActivity {
    LinearLayout nodata , snackLayout, content;
    /**
     * Reassigned in every onCreate, so it always refers to the indicator of the most recently
     * created instance; onPostExecute hides it.
     */
    public static AVLoadingIndicatorView avi;  //loading animation

    public static Activity mactivity;                   //activity instance

    SharedPreferences user_det;                             //locally stored user details
    /**
     * Created while the activity is constructed on the main thread, so every Runnable posted here
     * runs on the UI thread; the load task, the sync callbacks and the sync dialog all go through
     * it.
     */
    public Handler AttendanceHandler = new Handler();       //handler for UI based tasks

    Button graceButton;                                               //grace calculator button
    FirebaseUser firebaseUser = null;                                     //signed in user
    LottieAnimationView nodataanim;                             //lottie animation
    TextView nodataText;                                        //data empty text view
    TextView overall_target; //holds the value of target defined by the user in editText

    /**
     * Written by AttendanceLoadTask from the preferences and the choice table, then read by the
     * target button's click handler, so a tap uses whatever the last load left here (0 if no load
     * has run).
     */
    static int total_attended, total_bunked, total_delivered, total_dl, total_ltp; //aggregate attendance info shared as static
    //booleans to determine the visibility of grace cards
    static boolean seniorshown = false, firstshown = false, secondshown = false;

    /**
     * Shows a bottom sheet with three collapsible cards, each with its own radio groups and submit
     * button. A submit reads the checked bands through getRadioGracePercent and writes the grace
     * percent into the one result box shared by all cards. The sheet is not shown when c is an
     * Activity that is finishing, but all listeners are still wired to its inflated view.
     */
    public void graceCalculator(Context c)  // attendance grace calculator
    {
        DialogSheet sheet = new DialogSheet(AttendanceMain.this);//bottom sheet
        sheet.setView(R.layout.attendance_grace_layout);
        // The inflated view is fetched once and captured by every listener below; they find their
        // widgets in it and animate their transitions on it.
        final View sheet_view = sheet.getInflatedView();
        sheet.setCancelable(true);
        // Showing a dialog on a finishing activity is avoided; a non-Activity context is always
        // allowed through.
        if (!(c instanceof Activity) || !((Activity) c).isFinishing()) {
            sheet.show();
        }

        //all the set up stuffs
        seniorshown = false;
        // The flags are static, so they are reset here, together with the line above, to make a
        // new sheet start with all three cards collapsed whatever state an earlier sheet left.
        firstshown = false;
        secondshown = false;

        // result is the shared answer box: every card tap hides it and every complete submit
        // reveals it with the new percentage.
        final LinearLayout result = (LinearLayout) sheet_view.findViewById(R.id.result);
        final TextView resultPercent = (TextView) sheet_view.findViewById(R.id.result_per);
        final TextView resul = (TextView) sheet_view.findViewById(R.id.result_text);


        final LinearLayout senior = (LinearLayout) sheet_view.findViewById(R.id.sen);
        final ImageView sen_arrow = (ImageView) sheet_view.findViewById(R.id.sen_arrow);
        final LinearLayout sen_view = (LinearLayout) sheet_view.findViewById(R.id.sen_content);
        final LinearLayout first = (LinearLayout) sheet_view.findViewById(R.id.first);
        final ImageView first_arrow = (ImageView) sheet_view.findViewById(R.id.first_arrow);
        final LinearLayout first_view = (LinearLayout) sheet_view.findViewById(R.id.first_content);
        final LinearLayout second = (LinearLayout) sheet_view.findViewById(R.id.second);
        final ImageView second_arrow = (ImageView) sheet_view.findViewById(R.id.second_arrow);
        final LinearLayout second_view = (LinearLayout) sheet_view.findViewById(R.id.second_content);
        //button for each card
        final Button sen_but = (Button) sheet_view.findViewById(R.id.sen_button);
        final Button first_but = (Button) sheet_view.findViewById(R.id.first_button);
        final Button second_but = (Button) sheet_view.findViewById(R.id.second_button);

        //radio groups for cards
        final RadioGroup sen_rg = (RadioGroup) sheet_view.findViewById(R.id.sen_rgroup);
        final RadioGroup sen_rg2 = (RadioGroup) sheet_view.findViewById(R.id.sen_rgroup1);
        final RadioGroup first_rg = (RadioGroup) sheet_view.findViewById(R.id.first_rg1);
        final RadioGroup first_rg2 = (RadioGroup) sheet_view.findViewById(R.id.first_rg2);
        final RadioGroup second_rg = (RadioGroup) sheet_view.findViewById(R.id.second_rg);


        //onclick Listener of the three cards
        senior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card tap first hides the last result and clears every radio group, so a
                // shown percentage never outlives the selections that produced it.
                result.setVisibility(View.GONE);
                sen_rg.clearCheck();
                sen_rg2.clearCheck();
                first_rg.clearCheck();
                first_rg2.clearCheck();
                second_rg.clearCheck();
                // The other two cards are collapsed first, which keeps at most one card open; each
                // flag mirrors whether its content view is visible.
                if (firstshown == true) {
                    firstshown = false;
                    // beginDelayedTransition is called before each visibility change so the sheet
                    // animates the resize instead of jumping.
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    first_arrow.setImageResource(R.drawable.down_arrow_hide);
                    first_view.setVisibility(View.GONE);
                }
                if (secondshown == true) {
                    secondshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    second_arrow.setImageResource(R.drawable.down_arrow_hide);
                    second_view.setVisibility(View.GONE);
                }
                // Tapping the open card collapses it and tapping a closed one expands it; e.g.
                // with first open, a tap here closes first and then opens senior.
                if (seniorshown != true) {
                    seniorshown = true;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    sen_arrow.setImageResource(R.drawable.up_arrow);
                    sen_view.setVisibility(View.VISIBLE);
                } else {
                    seniorshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    sen_arrow.setImageResource(R.drawable.down_arrow_hide);
                    sen_view.setVisibility(View.GONE);
                }
            }
        });
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same accordion steps as the senior card, with first as the card being toggled.
                result.setVisibility(View.GONE);
                sen_rg.clearCheck();
                sen_rg2.clearCheck();
                first_rg.clearCheck();
                first_rg2.clearCheck();
                second_rg.clearCheck();
                if (seniorshown == true) {
                    seniorshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    sen_arrow.setImageResource(R.drawable.down_arrow_hide);
                    sen_view.setVisibility(View.GONE);
                }
                if (secondshown == true) {
                    secondshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    second_arrow.setImageResource(R.drawable.down_arrow_hide);
                    second_view.setVisibility(View.GONE);
                }
                if (firstshown != true) {
                    firstshown = true;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    first_arrow.setImageResource(R.drawable.up_arrow);
                    first_view.setVisibility(View.VISIBLE);
                } else {
                    firstshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    first_arrow.setImageResource(R.drawable.down_arrow_hide);
                    first_view.setVisibility(View.GONE);
                }
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same accordion steps again, with second as the card being toggled.
                result.setVisibility(View.GONE);
                sen_rg.clearCheck();
                sen_rg2.clearCheck();
                first_rg.clearCheck();
                first_rg2.clearCheck();
                second_rg.clearCheck();
                if (seniorshown == true) {
                    seniorshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    sen_arrow.setImageResource(R.drawable.down_arrow_hide);
                    sen_view.setVisibility(View.GONE);
                }
                if (firstshown == true) {
                    firstshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    first_arrow.setImageResource(R.drawable.down_arrow_hide);
                    first_view.setVisibility(View.GONE);
                }
                if (secondshown != true) {
                    secondshown = true;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    second_arrow.setImageResource(R.drawable.up_arrow);
                    second_view.setVisibility(View.VISIBLE);
                } else {
                    secondshown = false;
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    second_arrow.setImageResource(R.drawable.down_arrow_hide);
                    second_view.setVisibility(View.GONE);
                }
            }
        });

        //result container stuff
        //buttons for each submit button

        sen_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int grace1, grace2, grace;//grace value
                // Senior grace is the sum of two band scores capped at 10: bands 90-100 and 80-84
                // give 10 + 6 = 16, shown as 10 %, while 75-79 and 75-79 give 8 %.
                grace1 = getRadioGracePercent(sen_rg);
                grace2 = getRadioGracePercent(sen_rg2);
                // -1 means a group has no checked button; the result stays hidden until every
                // group of the card has a choice.
                if (grace1 == -1 || grace2 == -1) {
                    Toasty.error(c, "Please provide all the inputs. ", Toast.LENGTH_SHORT, false).show();
                } else {
                    grace = grace1 + grace2;
                    if (grace > 10) {
                        grace = 10;
                    }
                    resultPercent.setText(grace + " %");
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    result.setVisibility(View.VISIBLE);
                }
            }
        });
        first_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int grace1, grace2, grace;
                grace1 = getRadioGracePercent(first_rg);
                grace2 = getRadioGracePercent(first_rg2);
                if (grace1 == -1 || grace2 == -1) {
                    Toasty.error(c, "Please provide all the inputs. ", Toast.LENGTH_SHORT, false).show();
                } else {
                    // First-card grace doubles the better of the two band scores and caps it at
                    // 10: 75-79 plus a band outside the list gives max(4, 0) * 2 = 8 %, while
                    // 80-84 gives 12, shown as 10 %.
                    grace = (Math.max(grace1, grace2) * 2 <= 10) ? (Math.max(grace1, grace2) * 2) : 10;
                    resultPercent.setText(grace + " %");
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    result.setVisibility(View.VISIBLE);
                }
            }
        });
        second_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int grace1, grace;
                grace1 = getRadioGracePercent(second_rg);
                if (grace1 == -1) {
                    Toasty.error(c, "Please provide all the inputs. ", Toast.LENGTH_SHORT, false).show();
                } else {
                    // The second card has one group, doubled and capped: 75-79 gives 8 %, and
                    // 85-89 gives 16, shown as 10 %.
                    grace = grace1 * 2;
                    if (grace > 10) {
                        grace = 10;
                    }
                    resultPercent.setText(grace + " %");
                    TransitionManager.beginDelayedTransition(((ViewGroup) sheet_view));
                    result.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_main);//view

        //custom actionbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Attendance Analyzer");//title of the ab
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //firebase object to get the signed in user
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The signed-in user decides below whether loading starts at all; the preferences handle
        // is kept for the load task and onResume.
        firebaseUser = firebaseAuth.getCurrentUser();
        user_det = getSharedPreferences("user_det", MODE_PRIVATE);

        content = findViewById(R.id.content);
        nodata = findViewById(R.id.nodata);
        nodataText = findViewById(R.id.nodata_text);
        nodataanim = findViewById(R.id.nodata_anim);
        mactivity = this;
        snackLayout = findViewById(R.id.snacklayout);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avl);
        // The indicator keeps spinning until AttendanceLoadTask.onPostExecute hides it.
        avi.show();

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefreshAtt);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh works by recreating the activity, which runs onCreate again and starts a
                // fresh load; the swipe spinner is stopped before that.
                pullToRefresh.setRefreshing(false);
                recreate();
            }
        });
        if (firebaseUser == null)//user is logged out and there is no data to work with
        {
            nodata.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            nodataText.setText("Please sync the data.");
        } else {
            nodataText.setText("");
            nodata.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // The string argument is not read by doInBackground; all work is posted from there to
            // the main-thread handler.
            new AttendanceLoadTask().execute("");
        }
        // The grace button is wired whether or not a user is signed in, as the calculator reads no
        // stored attendance data.
        graceButton = (Button) findViewById(R.id.grace);
        graceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graceCalculator(AttendanceMain.this);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the cached user and preferences are refreshed here; data is reloaded only by
        // onCreate, which pull-to-refresh and a successful sync reach through recreate().
        if (firebaseUser == null)//re check if user logged in or not
        {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            firebaseUser = firebaseAuth.getCurrentUser();
        }
        if (user_det == null) {
            user_det = getSharedPreferences("user_det", MODE_PRIVATE);
        }
    }

    /**
     * Draws four slices in the order attended, left, bunked and can bunk, using raw class counts
     * rather than percentages. With 100, 80, 15 and 35 from totalBunksAllowed the slices have
     * those sizes and the centre reads "For 75.0 % ", since a Float target prints with a decimal.
     */
    public void showPieChart(PieChart chart, Float target, int attended, int left, int bunked, Float canbunk) {//pie chart

        List<PieEntry> myList = new ArrayList<PieEntry>();
        myList.add(new PieEntry(attended, "Attended"));
        myList.add(new PieEntry(left, "Left"));                                 //passing the value for each section
        myList.add(new PieEntry(bunked, "Bunked"));
        myList.add(new PieEntry(canbunk, "Can Bunk"));

        PieDataSet pieDataSet = new PieDataSet(myList, "");
        //setting the colors for each section from the color resources
        int[] colors = {R.color.success_stroke_color,
                R.color.actionbar,
                R.color.blue_btn_bg_color,
                R.color.red_btn_bg_color};
        pieDataSet.setColors(colors, AttendanceMain.this);

        PieData data = new PieData(pieDataSet);
        chart.setData(data);

        chart.setCenterText("For " + target + " % ");
        chart.setCenterTextColor(getResources().getColor(R.color.text));

        chart.setTransparentCircleColor(getResources().getColor(R.color.newactionbar));       //depth circle
        chart.setTransparentCircleAlpha(200);

        // Slice labels therefore show the counts passed in, not their share of the whole.
        chart.setUsePercentValues(false);//percent values disabled : inner strings in slide

        Legend l = chart.getLegend();//LEGEND CONFIG
        l.setEnabled(true);
        l.setTextColor(Color.WHITE);

        chart.getDescription().setEnabled(false);//DESCRIPTION

        //animation config: animate the Y phase over 3 seconds
        chart.animateY(3000, Easing.EaseInOutQuad);
    }

    /**
     * For each attendanceChoice row, multiplies columns 3 through 10 by the monday to sunday and
     * makeup counts from preferences, stores that as total, and stores total minus the course's
     * delivered classes, floored at 0, as remaining. E.g. 2 in column 3 and 1 in column 5 with
     * monday 15 and wednesday 14 give total 2*15 + 1*14 = 44; with 30 delivered remaining is 14,
     * with 50 delivered it is 0.
     */
    public static void AddTotalClassesToAttendanceChoice(Context c) {
        //function to account for the total classes that will be held depending on user preference
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(c);
        timeTableDatabase.open();

        // Missing keys read as 0, so a count never stored adds nothing; addDaysToSp writes only
        // the seven weekdays, not makeup.
        SharedPreferences user_det = c.getSharedPreferences("user_det", Context.MODE_PRIVATE);
        int total;
        try {
            // Rows are walked by count with moveToNext; any exception, such as a course with no
            // attendance row, ends the walk and leaves later rows unchanged, and the database is
            // still closed after the catch.
            Cursor choices = timeTableDatabase.fetch("select * from attendanceChoice");
            choices.moveToFirst();
            for (int i = 0; i < choices.getCount(); i++) {
                //calculating the total
                total = (choices.getInt(3) * user_det.getInt("monday", 0)) +
                        (choices.getInt(4) * user_det.getInt("tuesday", 0)) +
                        (choices.getInt(5) * user_det.getInt("wednesday", 0)) +
                        (choices.getInt(6) * user_det.getInt("thursday", 0)) +
                        (choices.getInt(7) * user_det.getInt("friday", 0)) +
                        (choices.getInt(8) * user_det.getInt("saturday", 0)) +
                        (choices.getInt(9) * user_det.getInt("sunday", 0)) +
                        (choices.getInt(10) * user_det.getInt("makeup", 0));
                // sqlEscapeString wraps the code in single quotes and doubles any quote inside it,
                // so the code is embedded as an SQL string literal.
                Cursor deliveredRow = timeTableDatabase.fetch("select total_del from attendance where course=" + DatabaseUtils.sqlEscapeString(choices.getString(0)));
                deliveredRow.moveToFirst();
                //update the total and the remaining classes in the table
                timeTableDatabase.execQuery("update attendanceChoice set total=" + total + " , remaining='" + (((total - deliveredRow.getInt(0)) < 0) ? 0 : (total - deliveredRow.getInt(0))) + "' where course=" + DatabaseUtils.sqlEscapeString(choices.getString(0)));
                deliveredRow.close();
                //moving to next row
                choices.moveToNext();
            }
            choices.close();
        } catch (Exception e) {
        }
        timeTableDatabase.close();
    }

    /**
     * Registers a one-time read of SplashActivity.classday; the preferences are written later in
     * the callback, not before this method returns, so counts read right after the call may still
     * be the old ones. If the snapshot holds no value, getValue returns null, the field access
     * throws inside the inner try, and nothing is stored.
     */
    public static void addDaysToSp(final Context c) {//stores the number of class days of each weekday in shared preferences
        try {

            SplashActivity.classday.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {
                    try {
                        WeeklyClassSchedule wc = ds.getValue(WeeklyClassSchedule.class);
                        //put the values in local storage for further use

                        c.getSharedPreferences("user_det", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("monday", wc.monday)
                                .putInt("tuesday", wc.tuesday)
                                .putInt("wednesday", wc.wednesday)
                                .putInt("thursday", wc.thursday)
                                .putInt("friday", wc.friday)
                                .putInt("saturday", wc.saturday)
                                .putInt("sunday", wc.sunday)
                                .apply();

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

            });
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds the per-weekday slot counts: each day column is set to 0 for every course, then
     * each valid slot found in that day's table adds 1 to the matching course, and finally totals
     * are recomputed. The reset must come first, or counts from an earlier run would be added on
     * top.
     */
    public static void getEachDayTimeTable(Context c) {
        //function to parse the classes taking place for each particular day
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(c);
        timeTableDatabase.open();

        // The names serve both as day-table names and as attendanceChoice column names, so they
        // are placed into the SQL text directly.
        String days[] = {"monday","tuesday","wednesday","thursday","friday","saturday","sunday"}, day;
        try
        {
            for (int i = 0; i < 7; i++) {
                day = days[i];
                try {
                    //reset values to 0;
                    timeTableDatabase.execQuery("update attendanceChoice set " + day + "=0;");
                } catch (Exception e) {
                }
            }
            String cell;

            for (int i = 0; i < 7; i++) {
                day = days[i];
                // Only the cursor's first row is read; each of its columns is treated as one slot
                // of that day.
                Cursor dayRow = timeTableDatabase.fetch("select * from " + day + ";");
                dayRow.moveToFirst();
                if (dayRow.getColumnCount() > 0 && dayRow.getCount() > 0) {
                    //day table has at least one column and one row
                    for (int j = 0; j < dayRow.getColumnCount(); j++) {
                        cell = dayRow.getString(j);
                        // Skips empty cells, the literal text "null", and anything of 5 characters
                        // or fewer. A null (empty) cell is skipped as well.
                        if (cell != null && !cell.isEmpty() && !cell.equalsIgnoreCase("null")) {
                            if (cell.length() > 5) //5 characters or less then not a valid entry
                            {
                                // The course code is the text after the first ':' in the third
                                // space-separated word after the first '/'; tracing a cell "a/b c
                                // d:e" gives "e". A cell not shaped this way throws an index error
                                // that is caught, so only that slot is skipped, and a code with no
                                // attendanceChoice row matches nothing.
                                try {
                                    //updating the count in table
                                    timeTableDatabase.execQuery("update attendanceChoice set " + day + "=" + day + "+1 where course=" + DatabaseUtils.sqlEscapeString(cell.split("/")[1].split(" ")[2].split(":")[1].trim()) + ";");
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                }

            }

        } catch(Exception e1)
        {
        }
        finally {
            // Runs in finally, so totals are recomputed even when reading a day table fails; it
            // opens its own TimeTableDatabase, and this instance is closed only afterwards.
            AddTotalClassesToAttendanceChoice(c);

            timeTableDatabase.close();
        }
    }


    /**
     * Opens the passed database, which the load task has already closed, and inserts one
     * attendanceChoice row per attendance course with target 75, the course_ltp total or 0 in the
     * third column, and ten zeros. Both databases are then closed and getEachDayTimeTable fills
     * the day counts and totals, so the rows must exist before that call.
     */
    public static void populateAttendanceChoice(Context c, TimeTableDatabase timeTableDatabase) {
        //inserting values into attendanceChoicetable
        timeTableDatabase.open();

        LtpManager ltpManager = new LtpManager(c);
        ltpManager.open();

        Cursor courses = timeTableDatabase.fetch("select course from attendance;");//all subjects
        try {
            courses.moveToFirst();
            timeTableDatabase.userchoicetable(0);
            timeTableDatabase.userchoicetable(1);//creating user choice table
            for (int i = 0; i < courses.getCount(); i++) {
                try {
                    // The course code from attendance is matched against course_ltp's code column.
                    Cursor total_class = ltpManager.fetch("select total from course_ltp where code=" + DatabaseUtils.sqlEscapeString(courses.getString(0)));//finding the number of classes
                    /**
                     * Each subject gets a default target of 75% and the total from course_ltp,
                     * the remaining columns start at 0.
                     */
                    total_class.getString(0);
                    timeTableDatabase.execQuery("insert into attendanceChoice values(" + DatabaseUtils.sqlEscapeString(courses.getString(0)) + ",75," + total_class.getInt(0) + ",0,0,0,0,0,0,0,0,0,0);");
                } catch (Exception e) {

                        // Fallback when the lookup or the insert throws: the course still gets a
                        // row, with 0 in place of the course_ltp total, which lets the choice row
                        // count match the attendance row count.
                        timeTableDatabase.execQuery("insert into attendanceChoice values(" + DatabaseUtils.sqlEscapeString(courses.getString(0)) + ",75," + 0 + ",0,0,0,0,0,0,0,0,0,0);");
                }

                // Advancing sits outside the inner try so one bad course does not stop the walk;
                // an exception from the fallback insert itself reaches the outer catch and ends
                // it.
                courses.moveToNext();
            }

        } catch (Exception e) {
        }
        ltpManager.close();
        timeTableDatabase.close();
        // Called only after both databases are closed, since getEachDayTimeTable opens its own
        // instance.
        getEachDayTimeTable(c);

    }

    /**
     * Returns the semester total as SUM(total) over attendanceChoice. If the query throws, it
     * falls back to weekly_classes times MainActivity.total_weeks, e.g. 20 and 16 give 320;
     * totalBunksAllowed passes total_ltp as weekly_classes.
     */
    public int TotalClasses(Context c, int weekly_classes) {
        int total_classes;
        //fetches the total_classes from attendanceChoice table (finds the number of classes placed on weekdays (monday,tuesday etc))
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(c);
        timeTableDatabase.open();
        try {
            Cursor sumCursor = timeTableDatabase.fetch("select SUM(total) from attendanceChoice");
            sumCursor.moveToFirst();
            total_classes = sumCursor.getInt(0);//total classes that will be delivered in semester
        } catch (Exception e) {

            total_classes = weekly_classes * MainActivity.total_weeks;
        } finally {
            try {
                // The close sits in finally and its own try, so a failure while closing cannot
                // replace the value already computed.
                timeTableDatabase.close();
            } catch (Exception ee) {

            }
        }
        return total_classes;
    }

    /**
     * Shows an error dialog offering to sync. SYNC calls MainActivity.getAttendance with the
     * "AttendanceActivity" tag and, on a 200 response, recreates the activity so a fresh onCreate
     * loads the new data; DISMISS only cancels the dialog.
     */
    public void offerAttendanceSync(final Context c) {
        Dialog dialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Attendance Data Empty/InAccurate")
                .setContentText("Make sure your attendance data is not empty.\n\nYou will need to sync the attendance data ,Press SYNC button below to sync the data else Cancel to cancel it.")
                .setConfirmText("SYNC")
                .setCancelText("DISMISS")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        MainActivity.getAttendance(c, true, "AttendanceActivity", new PermissionResultListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int response) {
                                if (response == 200) {
                                    // Posting to AttendanceHandler makes recreate run on the main
                                    // thread whichever thread calls onSuccess.
                                    AttendanceHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recreate();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
        // The dialog is built now but shown on a later pass of the main loop, and only if the
        // context is not a finishing activity.
        AttendanceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!(c instanceof Activity) || !((Activity) c).isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Maps the checked button's label to a band score: 90-100 gives 10, 85-89 gives 8, 80-84 gives
     * 6, 75-79 gives 4, and any other label gives 0, compared without regard to case. With nothing
     * checked the group returns id -1, findViewById returns null for it, and the method returns
     * -1, which every caller treats as missing input.
     */
    public int getRadioGracePercent(RadioGroup grp) {
        int checkedId = grp.getCheckedRadioButtonId();
        RadioButton checked = (RadioButton) grp.findViewById(checkedId);
        if (checked == null)
            return -1;
        if (checked.getText().toString().equalsIgnoreCase("90-100"))
            return 10;
        else if (checked.getText().toString().equalsIgnoreCase("85-89"))
            return 8;
        else if (checked.getText().toString().equalsIgnoreCase("80-84"))
            return 6;
        else if (checked.getText().toString().equalsIgnoreCase("75-79"))
            return 4;
        else
            return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_buttons_timetable, menu);
        return true;
    }

    /**
     * Both cases below break and fall through to return the superclass result for the same item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.timetable_sync:

                // Same sync flow as offerAttendanceSync but tagged "attendance"; only a 200
                // response recreates the activity.
                MainActivity.getAttendance(this, true, "attendance", new PermissionResultListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int response) {
                        if (response == 200) {
                            AttendanceHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recreate();
                                }
                            });
                        }
                    }
                });

                break;
            case R.id.timetable_help:
                // Any exception while building the help overlay is caught and reported in an error
                // toast.
                try {
                    // help dialog for the attendance calculation
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.overlay_layout, null);
                    if (layout.getParent() != null) {
                        ((ViewGroup) layout.getParent()).removeView(layout);
                    }
                    final AlertDialog alert = new AlertDialog.Builder(this).setView(layout).create();
                    // A transparent window background lets only the overlay layout's own shape
                    // show around the content.
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = (TextView) layout.findViewById(R.id.overlay_title);
                    TextView body = (TextView) layout.findViewById(R.id.overlay_body);
                    ImageView cross = (ImageView) layout.findViewById(R.id.overlay_close);
                    GifImageView img = (GifImageView) layout.findViewById(R.id.overlay_img);
                    Button btnYes = (Button) layout.findViewById(R.id.overlay_yes);
                    Button btnNo = (Button) layout.findViewById(R.id.overlay_no);
                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    img.setImageResource(R.drawable.contactusgif);
                    // The title and the yes button are hidden, and the no button is relabelled to
                    // send a contact mail instead.
                    title.setVisibility(View.GONE);
                    body.setText("This module allows you to get a rough idea about how many classes you can miss in order to attain a specific percentage(75% by default).\nJust tap on the subject fill in the required target or change the data if incorrect , that's all. \n\nPlease note this might not be always accurate and must not be considered as final.");
                    btnNo.setText("CONTACT US");
                    btnYes.setVisibility(View.GONE);
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            String regPart = "";
                            if(firebaseUser!=null)
                            {
                                // Takes the text before the first '@' of getEmail(). With no signed-in
                                // user, the mail subject has no registration part.
                                regPart = ",Reg : "+firebaseUser.getEmail().split("@")[0];
                            }
                            AppUtils.sendMail(AttendanceMain.this,"YUMS " +regPart,"","");
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    Toasty.error(this, "Error :" + e.getMessage() + "\nContact Admin!", Toast.LENGTH_SHORT, true).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Computes the best percentage still reachable if every remaining class is attended, then
     * either draws the pie chart for target or shows a "Not Possible" dialog. Only mode "graph"
     * returns that percentage; any other mode returns 0.0, so callers wanting just the chart or
     * dialog pass another string.
     */
    public double totalBunksAllowed(float target, int total_ltp, int total_attended, int total_delivered, int dl, final Context context, String mode) {
        // total_ltp only matters if the SUM(total) query in TotalClasses fails.
        float total_classes = TotalClasses(context, total_ltp);
        float remaining;
        double current;
        TimeTableDatabase timeTableDatabase = new TimeTableDatabase(context);
        timeTableDatabase.open();
        try {

            // remaining is the sum of the stored per-course remaining values; if the query throws
            // it is estimated as total_classes minus total_delivered, and either way it is floored
            // at 0 below.
            Cursor cr = timeTableDatabase.fetch("select SUM(remaining) from attendanceChoice");
            cr.moveToFirst();
            remaining = cr.getInt(0);

        } catch (Exception e) {
            // error in processing
            e.printStackTrace();
            remaining = (total_classes - total_delivered);
        }
        timeTableDatabase.close();
        if (remaining < 0) {
            remaining = 0;
        }

        // Float division: with 200 total, 100 attended, 5 duty leaves and 80 remaining, (100 + 5 +
        // 80) / 200 * 100 = 92.5. With total_classes 0 it yields Infinity, capped to 100, or NaN
        // when the numerator is also 0, which fails the target test and leads to the dialog.
        current = (total_attended + dl + remaining) / total_classes * 100;
        if (current > 100) current = 100;
        if (current >= target) {
            //possible
            // classes left = total_classes-total_delivered
            // for a target of 65% at most 35% of the total classes may be missed
            //therefore max class to bunk to attain that percentage = total_classes - (target/100)*total_classes - classes already missed
            //duty leaves are not counted as missed

            double max_possible_bunk = (double) total_classes - (target / 100) * total_classes - (total_delivered - total_attended - dl);
            // Worked case with target 75, 200 total, 120 delivered, 100 attended and 5 duty
            // leaves: 200 - 150 - 15 = 35 may still be missed, and with 80 remaining canBunk is
            // min(35, 80) = 35. The bound is truncated to int before the comparison.
            int canBunk = ((int) max_possible_bunk) >= remaining ? (int) remaining : (int) max_possible_bunk;
            // remaining is already at least 0 here, so the floor only drops its fractional part.
            int left = (int) Math.floor(remaining);//classes left
            //send it to pie chart
            PieChart chart1 = findViewById(R.id.chart);//pie chart
            // The bunked slice is delivered minus attended minus duty leaves, 120 - 100 - 5 = 15
            // in the example above.
            showPieChart(chart1, target, total_attended, left, total_delivered - total_attended - dl, (float) canBunk);//passing in the data


        } else {
            //not possible
            try {
                // Reached when even full attendance cannot reach target; current is printed as a
                // raw double, so the text may show a long fraction.
                Dialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("OK")
                        .setTitleText("Not Possible")
                        .setContentText(" At max you can attain " + current + " % and that too if you attend all the remaining  clases.");
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    dialog.show();
                }

            } catch (Exception e) {
                Toasty.error(context, "Error : " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
            }
        }
        if (mode.equalsIgnoreCase("graph"))
            return current;
        return 0.0;
    }

    /**
     * doInBackground only posts one Runnable to AttendanceHandler and returns, so every database
     * read, view update and dialog in it runs on the main thread, as does onPostExecute.
     */
    public final class AttendanceLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... params) {

            AttendanceHandler.post(new Runnable() {
                @Override
                public void run() {

                    // failed records that a probe query threw; together with rows it decides
                    // between the empty screen and the full load.
                    int failed = 0;
                    TimeTableDatabase db = new TimeTableDatabase(AttendanceMain.this);
                    db.open();
                    db.userchoicetable(1);

                    /**
                     * Check that attendance data exists and count the rows of both tables
                     */
                    int rows = 0;
                    int choicerow = 0;
                    try {

                        // The probes share one try: a missing table or an unreadable aggregate
                        // sets failed, and rows and choicerow keep whatever was counted before the
                        // throw.
                        Cursor check = db.fetch("select * from attendance");
                        check.moveToFirst();

                        rows = check.getCount();

                        check = db.fetch("select SUM(total_per),COUNT(total_per) from attendance ;");
                        check.moveToFirst();
                        check.getString(0);
                        check.getString(1);

                        check = db.fetch("select * from attendanceChoice;");
                        check.moveToFirst();//user choice table
                        choicerow = check.getCount();
                    } catch (Exception e) {
                        failed = 1;

                    }

                    db.close();
                    final ArrayList<CourseAttendance> courseAttendances = new ArrayList<CourseAttendance>();

                    // A probe failure or an empty attendance table shows the empty state and the
                    // sync offer; the list further down still gets an adapter, holding no courses.
                    if (failed == 1 || rows == 0) {

                        content.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                        nodataText.setText("No data available .");
                        offerAttendanceSync(AttendanceMain.this);

                    } else {
                        content.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        nodataText.setText("");

                        // Differing counts mean the choice rows are out of step with attendance,
                        // so populateAttendanceChoice inserts rows and recomputes day counts and
                        // totals; with equal counts the stored targets and remaining values are
                        // used as they are.
                        if(choicerow!=rows)//if data not available then do it
                        {
                            populateAttendanceChoice(AttendanceMain.this,db);

                        }
                        try {
                            // Reopened because db was closed above, and populateAttendanceChoice
                            // closes it again.
                            db.open();
                            // Aggregates are kept as floats in preferences and truncated to int
                            // here, e.g. 100.6 attended becomes 100.
                            total_attended = (int) user_det.getFloat("agg_att", 0.0f);
                            total_delivered = (int) user_det.getFloat("agg_del", 0.0f);
                            total_dl = (int) user_det.getFloat("agg_dl", 0.0f);
                            // Duty leaves count as neither attended nor bunked: 120 delivered, 100
                            // attended and 5 duty leaves give 15 bunked.
                            total_bunked = (total_delivered - total_attended - total_dl);//aggregate attendance data

                            Cursor sums = db.fetch("select SUM(ltp),SUM(total) from attendanceChoice;");
                            sums.moveToFirst();
                            // total_ltp is the SUM of the ltp column and becomes the weekly
                            // fallback that totalBunksAllowed hands to TotalClasses.
                            total_ltp = sums.getInt(0);//aggregate total data
                            /**
                             * Main processing of atendance data
                             */
                            Cursor attendanceRows = db.fetch("select * from attendance");
                            attendanceRows.moveToFirst();

                            // Columns 0, 1 and 5 to 8 of each attendance row give code, name, duty
                            // leaves, delivered, attended and current percentage; target and
                            // remaining come from the matching attendanceChoice row.
                            for (int i = 0; i < attendanceRows.getCount(); i++) {
                                CourseAttendance attendance = new CourseAttendance();
                                attendance.coursecode = attendanceRows.getString(0);
                                attendance.coursename = attendanceRows.getString(1);

                                attendance.dutyleaves = attendanceRows.getInt(5);
                                attendance.delivered = attendanceRows.getInt(6);
                                attendance.attended = attendanceRows.getInt(7);
                                attendance.current = attendanceRows.getDouble(8);

                                //getting target,remaining from different table

                                Cursor choice = db.fetch("select target,remaining from attendanceChoice where course=" + DatabaseUtils.sqlEscapeString(attendance.coursecode) + ";");
                                // A course with no choice row makes choice.getFloat throw, which
                                // ends the loop and shows the Critical Error dialog.
                                choice.moveToFirst();
                                attendance.canAttain = 95;
                                attendance.target = choice.getFloat(0);//target fetched
                                attendance.remaining = choice.getInt(1);
                                choice.close();
                                attendance.maybunk = 5;
                                attendance.toattend = 5;
                                courseAttendances.add(attendance);
                                attendanceRows.moveToNext();
                            }
                        } catch (Exception e) {

                            // The dialog shows the exception message; courses added before the
                            // failure still reach the adapter below.
                            new SweetAlertDialog(AttendanceMain.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Critical Error")
                                    .setContentText("" + e.getMessage())
                                    .setConfirmText("OK")
                                    .show();
                            e.printStackTrace();
                        }

                        db.close();
                    }
                    // The target button is wired whether or not data loaded, and a tap uses the
                    // static totals as they stand at that moment.
                    Button targetButton = (Button) findViewById(R.id.total_target_but);
                    targetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                            try {
                                float target;
                                overall_target = (TextView) findViewById(R.id.text02);
                                // An empty or non-numeric entry makes parseFloat throw, so 75 is
                                // used and a warning toast is shown.
                                String s = overall_target.getText().toString();
                                if (s == null) target = 75;
                                else {
                                    try {
                                        target = Float.parseFloat(s);
                                    } catch (Exception e) {
                                        Toasty.warning(AttendanceMain.this, "Invalid target Entered , Using 75%", Toast.LENGTH_SHORT, true).show();
                                        target = 75;
                                    }
                                }
                                // The range is inclusive; "NaN" parses but fails both comparisons,
                                // so it is rejected the same way as 150.
                                if (!(target >= 0 && target <= 100)) {
                                    Toasty.error(AttendanceMain.this, "Target must lie between 0-100 :)", Toast.LENGTH_SHORT, true).show();
                                    overall_target.requestFocus();
                                } else {
                                    try {
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    } catch (Exception e) {
                                    }
                                    overall_target.clearFocus();
                                    // Mode "null" makes totalBunksAllowed return 0.0, which is
                                    // ignored; the call is made for its chart or dialog, and the
                                    // return skips the keyboard reopening below.
                                    totalBunksAllowed(target, total_ltp, total_attended, total_delivered, total_dl, AttendanceMain.this, "null");
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new SweetAlertDialog(AttendanceMain.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Critical Error")
                                        .setContentText("" + e.getMessage())
                                        .setConfirmText("OK")
                                        .show();
                                return;
                            }
                            // Reached only after an out-of-range target: the keyboard is forced
                            // open so the focused field can be corrected.
                            try {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(overall_target, InputMethodManager.SHOW_FORCED);
                            } catch (Exception e) {
                            }

                        }
                    });

                    /**
                     * DISPLAYING TOP CARD
                     */
                    SharedPreferences user_det = getSharedPreferences("user_det", MODE_PRIVATE);

                    // Shows the literal text "NaN" when no sync date is stored.
                    String last = user_det.getString("att_date", "NaN");
                    ((TextView) findViewById(R.id.att_last_sync1)).setText(last);

                    // agg_per is passed as the string stored by the sync, defaulting to "0" when
                    // absent.
                    MainActivity.loadbars(AttendanceMain.this, ((HorizontalProgressView) findViewById(R.id.att_prog_cur)), user_det.getString("agg_per", "0"), 2000);
                    // With data, this call also draws the pie chart for 75 %, or shows the Not
                    // Possible dialog, while returning the reachable percentage for the second
                    // bar; without data the bar shows 0.
                    double attainablePercent = failed == 1 || rows == 0 ? 0 : totalBunksAllowed(75, total_ltp, total_attended, total_delivered, total_dl, AttendanceMain.this, "graph");
                    MainActivity.loadbars(AttendanceMain.this, ((HorizontalProgressView) findViewById(R.id.att_can_per)), attainablePercent + "", 2000);

                    // The adapter flag is the inverse of showCaseAtt, which defaults to true, so
                    // it is false until that key is stored as false.
                    boolean attshowCase = !user_det.getBoolean("showCaseAtt", true);

                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.att_recycler_view);
                    recyclerView.setLayoutManager(new LinearLayoutManager(AttendanceMain.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setNestedScrollingEnabled(true);
                    // courseAttendances is empty when loading failed or found no rows, and holds
                    // the courses read so far if the per-course loop threw.
                    recyclerView.setAdapter(new AttendanceAdapter(AttendanceMain.this, AttendanceMain.this, courseAttendances, attshowCase));
                    //Displaying the sneaker to notify about the sync
                    try {
                        LinearLayout v = (LinearLayout) findViewById(R.id.top_card_det);
                        Sneaker sneaker = Sneaker.with(v);
                        //message color, falling back to the resource id if it can't be resolved
                        sneaker.setMessage("Data here is not updated automatically , you need to press the sync button everytime, or tap this message to Sync. ", R.color.normalColor);
                        // The message hides itself after this duration because autoHide is
                        // enabled.
                        sneaker.setDuration(15000);
                        sneaker.autoHide(true);
                        sneaker.setHeight(90);
                        sneaker.setIcon(R.drawable.ic_sync_white_24dp);
                        Typeface tt1 = Typeface.createFromAsset(getAssets(), "font/singlet_regular.ttf");
                        sneaker.setTypeface(tt1);
                        // Dismissal and a tap both hide top_card_det, so the card disappears
                        // together with the message.
                        sneaker.setOnSneakerDismissListener(new OnSneakerDismissListener() {
                            public void onDismiss() {
                                try {
                                    ((LinearLayout) findViewById(R.id.top_card_det)).setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                        sneaker.setOnSneakerClickListener(new OnSneakerClickListener() {
                            public void onSneakerClick(View view) {
                                try {
                                    // Unlike the other sync paths, this callback recreates the
                                    // activity for any response code, not only 200.
                                    MainActivity.getAttendance(AttendanceMain.this, true, "attendance", new PermissionResultListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int response) {
                                            AttendanceHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recreate();
                                                }
                                            });
                                        }
                                    });
                                    ((LinearLayout) findViewById(R.id.top_card_det)).setVisibility(View.GONE);
                                } catch (Exception e1) {
                                }
                            }
                        });
                        sneaker.setCornerRadius(10, 10);
                        sneaker.sneak(R.color.red_btn_bg_color);
                    } catch (Exception e) {
                    }
                }
            });
            // Returns at once; the posted Runnable does the work on the main thread.
            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {

            // avi is the static indicator assigned by the latest onCreate.
            avi.hide();
            AttendanceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the same handler after the load Runnable, so the snackbar is shown
                    // only once that Runnable has run.
                    AppUtils.showsnackbar(snackLayout, 1);
                }
            });

        }

    }


}
