/*
 * Tests the result screen that predicts a GPA from internal marks. Sync loads the seeded marks,
 * credits come from the bundled ltp credits database, and each course's total maps to a grade
 * point band. The credit-weighted mean is shown and also written to the user's gpa in Firebase.
 * showMarks rewrites the marks and credits tables directly and recreates the activity so the
 * screen reloads from them, and marks builds a row where only the attendance component is set.
 * Other tests cover awaited marks, a German locale, recycled cards, a failing copy of the credits
 * database and a course with no known credits.
 */
package com.fenvevel.sktechums.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class GpaPredictorJobTest extends AppTestBase {

    private String text(String id) {
        return ((TextView) phone.find(id, 0)).getText().toString();
    }

    @Test
    public void syncShowsTheGpaFromTheSeededMarksAndCredits() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_result");
        phone.run("tap overlay_no");  // the help dialog's CONTACT US
        // CONTACT US leaves the app through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, phone.external.get(phone.external.size() - 1).getAction());
        String screen = phone.run("menu sync");
        // CSE101 78 -> 8 (4 credits), MTH102 76.17 -> 8 (3), PHY103 68.53 -> 7 (3.5); credits from ltp.sqlite
        assertTrue(screen, screen.contains("gpa (MaterialTextView): 7.667"));
        assertTrue(screen, screen.contains("marks_course_name (MaterialTextView): CSE101:Programming in C\n  marks_cred (MaterialTextView): 4.0"));
        assertTrue(screen, screen.contains("marks_ca_marks (MaterialTextView): 24.0 / 30.0\n  marks_ca_weightage (MaterialTextView): 20.0 / 25.0"));
        assertTrue(screen, screen.contains("syncTime (MaterialTextView): Last Synced On : " + context.getSharedPreferences("user_det", 0).getString("marks_date", "?")));
        // (8 x 4 + 8 x 3 + 7 x 3.5) / 10.5 = 80.5 / 10.5 = 7.667, the same value stored under the
        // user's gpa.
        assertEquals(7.667, ((Number) stored("users/11800001/gpa")).doubleValue(), 1e-9);
    }

    /** Replaces the stored marks with these rows (course, then the seven components) and reloads the screen. */
    private void showMarks(String[]... rows) {
        TimeTableDatabase db = new TimeTableDatabase(context).open();
        db.createTempCredits(1);
        db.MarksResultCreate(0);
        db.MarksResultCreate(1);
        for (String[] row : rows) db.MarksResultInsert(new ArrayList<>(Arrays.asList(row)));
        db.close();
        // Recreating the activity makes it read the new rows.
        phone.current().recreate();
        phone.settle();
    }

    private static String[] marks(String course, String attendance) {
        // Only the second field, the attendance component, carries marks; the other six are NA.
        return new String[]{course, attendance, "NA", "NA", "NA", "NA", "NA", "NA"};
    }

    @Test
    public void gradePointBandsAndAnAwaitedComponent() throws Exception {
        signIn("11800002", "diya5678");
        phone.run("tap btn_result");
        // Band edges: a total at a band's lower bound gets that band, just below it gets the band
        // under, and below 30 gives 0.
        String[] totals = {"90", "89.99", "80", "79.9", "70", "60", "50", "40", "30", "29.99"};
        String[] gpas = {"10.0", "9.0", "9.0", "8.0", "8.0", "7.0", "6.0", "5.0", "4.0", "0.0"};
        for (int i = 0; i < totals.length; i++) {
            showMarks(marks("CSE101:Programming in C", "100-" + totals[i] + "-" + totals[i] + "-100"));
            // The assertion message is the total, so a failure names the band that broke.
            assertEquals(totals[i], gpas[i], text("gpa"));
        }
        // an awaited mark counts three quarters of its maximum: 75 -> 8
        showMarks(marks("CSE101:Programming in C", "100-Awaited-Awaited-100"));
        assertEquals("8.0", text("gpa"));
        // The course with an awaited mark is counted once, and its attendance shows 75.0 of 100.
        assertEquals("Awaited : 1 Course(s)", text("awaited"));
        assertEquals("75.0 / 100.0", text("marks_att_marks"));
    }

    @Test
    public void gpaWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("11800002", "diya5678");
            phone.run("tap btn_result");
            // (10 x 4 + 8 x 3) / 7
            showMarks(marks("CSE101:Programming in C", "100-95-95-100"), marks("MTH102:Discrete Mathematics", "100-75-75-100"));
            // 64 / 7 = 9.143, written with a dot despite the locale's comma.
            assertEquals("9.143", text("gpa"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRecycledCardShowsOnlyItsOwnCourse() throws Exception {
        // A low, awaited course is bound first and then a good one into the same holder, so the
        // warning, background and colours set for the first must be reset.
        CourseRecord awaitedLow = new CourseRecord();
        awaitedLow.attendance.maxMarks = awaitedLow.attendance.weightedMaxMarks = 100;
        awaitedLow.attendance.obtMarks = awaitedLow.attendance.weightedMarksObtained = 10;
        awaitedLow.attendance.awaited = true;
        CourseRecord good = new CourseRecord();
        good.attendance.maxMarks = good.attendance.weightedMaxMarks = 100;
        good.attendance.obtMarks = good.attendance.weightedMarksObtained = 90;
        CourseMarksAdapter adapter = new CourseMarksAdapter(context, new ArrayList<>(Arrays.asList(awaitedLow, good)));
        CourseMarksAdapter.CourseMarksHolder holder = adapter.onCreateViewHolder(new FrameLayout(phone.current()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.for75.getVisibility());
        assertNull(holder.marks_att.getBackground());
        assertEquals(context.getResources().getColor(R.color.text), holder.marks_att_marks.getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.text_color), holder.marks_att_weightage.getCurrentTextColor());
    }

    @Test
    public void aFailedCopyOfTheCreditsDatabaseIsReported() {
        // Points dataDir at a folder that does not exist, so copying the credits database has
        // nowhere to go.
        Context noDatabasesFolder = new ContextWrapper(context) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.dataDir = getCacheDir() + "/missing";
                return info;
            }
        };
        // The failed copy surfaces as an Error thrown from createDatabase.
        assertThrows(Error.class, () -> new LtpManager(noDatabasesFolder).createDatabase());
    }

    @Test
    public void courseWithoutCreditsUntilTheyAreChosen() throws Exception {
        signIn("11800003", "rohan999");
        phone.run("tap btn_result");
        // XYZ999 has no credits in the credits database, so no GPA can be computed until one is
        // chosen.
        showMarks(marks("XYZ999:Unknown Course", "100-95-95-100"), marks("CSE101:Programming in C", "100-70-70-100"));
        assertEquals("Credits Missing.", text("gpa"));
        assertEquals("Tap to enter Credits", text("marks_cred"));
        phone.run("back");  // the help dialog
        phone.run("tap marks_card_view 0");
        phone.run("tap text1 2");  // 3 credits
        // (10 x 3 + 8 x 4) / 7
        assertEquals("8.857", text("gpa"));
        // The chosen credits are saved in tempcredits under that course code.
        Cursor c = new TimeTableDatabase(context).open().fetch("select credits from tempcredits where code='XYZ999'");
        c.moveToFirst();
        assertEquals("3", c.getString(0));
    }
}
