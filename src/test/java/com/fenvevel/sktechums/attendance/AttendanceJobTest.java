/*
 * Drives the attendance screen through the phone harness and checks what it renders from the
 * seeded server data: course cards with current percentages, per-card projections toward a target,
 * the overall pie chart and the grace calculator. The timetable must be synced before attendance,
 * because the class counts for the whole term come from it, and syncAttendance keeps that order.
 * Results are read back from views found by id name and index, from toasts, from the chart's data
 * set and from the user_det preferences. AttendanceMain keeps static running totals that outlive a
 * test, so the first test zeroes them itself.
 */
package com.fenvevel.sktechums.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.timetable.TimeTableDatabase;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AttendanceJobTest extends AppTestBase {

    /** Signs in, syncs the timetable (the weekly counts) and then the attendance from its screen. */
    private String syncAttendance() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_timetable");
        phone.run("menu timetable_sync");
        // Returns to the dashboard so the attendance screen is opened only after the timetable
        // sync has finished.
        phone.run("back");
        phone.run("tap btn_attendance");
        return phone.run("menu timetable_sync");
    }

    /**
     * Text of the n-th view with the given id name; throws ClassCastException if that view is not
     * a TextView.
     */
    private String text(String id, int n) {
        return ((TextView) phone.find(id, n)).getText().toString();
    }

    @Test
    public void syncListsTheSeededCoursesWithTheServersPercentages() throws Exception {
        AttendanceMain.total_attended = AttendanceMain.total_delivered = AttendanceMain.total_dl = 0;  // as in a new process
        signIn("11800001", "pass1234");
        // Before any sync there is no attendance data, so the screen opens on the empty notice.
        String empty = phone.run("tap btn_attendance");
        assertTrue(empty, empty.contains("Attendance Data Empty/InAccurate"));
        // without data no projection is drawn: nothing stays behind the sync offer
        assertFalse(phone.run("back").contains("dialog:"));
        String screen = phone.run("menu timetable_sync");
        assertTrue(screen, screen.contains("att_course_code (MaterialTextView): CSE101\n  att_course_name (MaterialTextView): Programming in C"
                + "\n  - (MaterialTextView): Current %\n  att_left_currentVal (MaterialTextView): 90.0"));
        assertTrue(screen, screen.contains("att_course_code (MaterialTextView): PHY103"));
        // PHY103's current value counts the duty leave as attended: (22 + 1) / 32 = 71.875, shown
        // as 71.88.
        assertTrue(screen, screen.contains("att_left_currentVal (MaterialTextView): 71.88"));
        assertTrue(screen, screen.contains("att_left_dlVal (MaterialTextView): 1"));
        // The aggregate over all four courses also counts duty leaves: (118 + 3) / 140 = 86.43.
        assertEquals("86.43", context.getSharedPreferences("user_det", 0).getString("agg_per", null));
    }

    @Test
    public void cardProjectionForAReachableAndAnUnreachableTarget() throws Exception {
        syncAttendance();
        // CSE101: 40 delivered, 34 attended, 2 duty leaves; target 80 with 22 to come
        phone.run("tap att_card_view 0");
        phone.run("type target_target 80");
        phone.run("type rem_target 22");
        phone.run("tap target_sub");
        // Can attain is (34 + 2 + 22) / (40 + 22) = 58 / 62 = 93.55; 80% of 62 is 49.6, so 49.6 -
        // 36 = 13.6 more are needed and 22 - 13.6 = 8.4 may be missed.
        assertEquals("93.55", text("att_can_att_val", 0));
        assertEquals("8.4", text("att_right_maybunkVal", 0));
        assertEquals("13.6", text("att_right_toattendVal", 0));
        // PHY103: 32 delivered, 22 attended, 1 duty leave; 90 is out of reach with 30 to come
        phone.run("tap att_card_view 2");
        phone.run("type target_target 90");
        phone.run("type rem_target 30");
        phone.run("tap target_sub");
        assertEquals("Target Unachievable :( Check the Can Attain Field.", ShadowToast.getTextOfLatestToast());
        // (22 + 1 + 30) / 62 = 85.48 is the best reachable value, so nothing may be missed and all
        // 30 remaining classes count as to attend.
        assertEquals("85.48", text("att_can_att_val", 2));
        assertEquals("NA", text("att_right_maybunkVal", 2));
        assertEquals("30.0", text("att_right_toattendVal", 2));
        // the card keeps what was set
        phone.run("tap att_card_view 2");
        assertEquals("90.0", text("target_target", 0));
    }

    @Test
    public void overallTargetRedrawsThePieOrIsNotPossible() throws Exception {
        syncAttendance();
        // 4 courses: 234 classes in the term (timetable x class days), 140 delivered, 118
        // attended, 3 duty leaves, 94 to come
        phone.run("type text02 80");
        phone.run("tap total_target_but");
        PieChart chart = (PieChart) phone.find("chart", 0);
        assertEquals("For 80.0 % ", chart.getCenterText().toString());
        PieDataSet set = chart.getData().getDataSet();
        float[] slices = new float[4];
        for (int i = 0; i < 4; i++) slices[i] = set.getEntryForIndex(i).getValue();
        // attended, left, bunked (duty leaves are not bunks), can bunk = 234 - 80% of 234 - 19
        assertEquals("[118.0, 94.0, 19.0, 27.0]", java.util.Arrays.toString(slices));
        String screen = phone.run("type text02 95");
        screen = phone.run("tap total_target_but");
        assertTrue(screen, screen.contains("Not Possible"));
        // The ceiling attends every class to come: (118 + 3 + 94) / 234 = 91.88, below the 95
        // asked for.
        assertTrue(screen, screen.contains("At max you can attain 91.88"));
    }

    @Test
    public void anEmptySlotInADayTableDoesNotStopTheClassCount() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_timetable");
        phone.run("menu timetable_sync");
        phone.run("back");
        TimeTableDatabase db = new TimeTableDatabase(context).open();
        // Clears one Monday slot in the synced timetable table, so the term count has to cope with
        // a null cell.
        db.execQuery("update monday set '08-09'=NULL;");
        db.close();
        phone.run("tap btn_attendance");
        phone.run("menu timetable_sync");
        // the same 234 classes in the term as with no empty slot
        phone.run("type text02 80");
        phone.run("tap total_target_but");
        PieDataSet set = ((PieChart) phone.find("chart", 0)).getData().getDataSet();
        // Index 3 is the can-bunk slice, still 27 because the term count stayed at 234.
        assertEquals(27.0f, set.getEntryForIndex(3).getValue(), 0);
    }

    @Test
    public void graceCalculatorGivesItsPercentage() throws Exception {
        signIn("11800002", "diya5678");
        phone.run("tap btn_attendance");
        phone.run("menu timetable_sync");
        phone.run("tap grace");
        phone.run("tap sen");
        check("sen_rgroup", 1);   // 85-89: 8
        phone.run("tap sen_button");
        // With only sen_rgroup chosen, the button refuses with a toast instead of a result.
        assertEquals("Please provide all the inputs. ", ShadowToast.getTextOfLatestToast());
        check("sen_rgroup1", 2);  // 80-84: 6, and 8 + 6 is capped at 10
        phone.run("tap sen_button");
        assertEquals("10 %", text("result_per", 0));
        phone.run("tap first");
        check("first_rg1", 3);    // 75-79: 4
        check("first_rg2", 4);    // below 75: 0; the better one doubled
        phone.run("tap first_button");
        assertEquals("8 %", text("result_per", 0));
    }

    private void check(String group, int n) {
        ((RadioGroup) phone.find(group, 0)).getChildAt(n).performClick();
    }
}
