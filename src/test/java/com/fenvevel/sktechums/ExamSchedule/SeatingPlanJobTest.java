/*
 * Tests the exam schedule screen. It covers a manual sync that fills the list, a push message that
 * syncs the seating plan before the screen is opened, and an adapter check that a reused row does
 * not keep the label visibility of the entry bound to it before. Screen dumps nest each row's
 * fields on lines indented by two spaces.
 */
package com.fenvevel.sktechums.ExamSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvevel.sktechums.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SeatingPlanJobTest extends AppTestBase {

    @Test
    public void syncListsTheSeededExams() throws Exception {
        // Before any sync, the exam screen shows the empty-state text.
        signIn("11800003", "rohan999");
        String screen = phone.run("tap btn_exams");
        assertTrue(screen, screen.contains("No upcoming exams as per latest synced data."));
        screen = phone.run("menu sync");
        // Code, name and type are matched as one string with their line breaks and indentation, so
        // the check also holds them to this order within one row.
        assertTrue(screen, screen.contains("examcode (MaterialTextView): CSE101\n  examname (MaterialTextView): Programming in C"
                + "\n  examtype (MaterialTextView): Theory End Term"));
        assertTrue(screen, screen.contains("examdate (MaterialTextView): 2024-12-09"));
        assertTrue(screen, screen.contains("examtime (MaterialTextView): 09:30 AM - 12:30 PM"));
        assertTrue(screen, screen.contains("examrtime (MaterialTextView): 09:00 AM"));
        assertTrue(screen, screen.contains("examroom (MaterialTextView): 35-201"));
        // This student has an attendance-shortage label and no detention label, so the detainee
        // view must not show up in the dump.
        assertTrue(screen, screen.contains("defaulter (MaterialTextView): Attendance shortage: 66.67%"));
        assertFalse(screen, screen.contains("detainee"));
    }

    @Test
    public void pushSyncsTheSeatingPlanWithoutAListener() throws Exception {
        signIn("11800002", "diya5678");
        // The push alone, with action sync_seating, stores a seating_date in user_det before the
        // exam screen has been opened.
        phone.run("push {\"action\":\"sync_seating\",\"title\":\"Seating plan\",\"body\":\"Your seating plan is out.\"}");
        assertNotNull(context.getSharedPreferences("user_det", 0).getString("seating_date", null));
        String screen = phone.run("tap btn_exams");
        assertTrue(screen, screen.contains("examcode (MaterialTextView): CSE104\n  examname (MaterialTextView): Data Structures"));
        assertTrue(screen, screen.contains("examroom (MaterialTextView): 34-503"));
    }

    @Test
    public void aRecycledRowHidesTheLabelsOfTheEntryBefore() {
        // The first entry sets both flags and the second sets neither. Binding both to one holder
        // mimics RecyclerView reusing a row, so the second bind must hide the views the first one
        // showed.
        ExamEntry flagged = new ExamEntry();
        flagged.detainee = "Detained: attendance below 60%";
        flagged.defaulter = "Attendance shortage: 66.67%";
        ExamScheduleAdapter adapter = new ExamScheduleAdapter(context, new ArrayList<>(Arrays.asList(flagged, new ExamEntry())));
        // onCreateViewHolder needs a parent ViewGroup. A FrameLayout built on the current activity
        // provides one with the app's theme.
        ExamScheduleAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(phone.current()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.detainee.getVisibility());
        assertEquals(View.GONE, holder.defaulter.getVisibility());
    }
}
