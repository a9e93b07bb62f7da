/*
 * Robolectric tests that drive the timetable screen through the simulated phone from AppTestBase.
 * They check what a sync shows on Monday's page, how stored cell strings become cards, how a
 * recycled card is rebound, what ScheduleFinder picks for a given time, and how the notification
 * switches schedule and cancel the repeating class alarm. mondayCards flattens the leftmost page
 * into one text line per card, and the assertions compare against those lines.
 */
package com.fenvevel.sktechums.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvevel.sktechums.AppTestBase;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.ScheduleNotifications;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A tall screen, so that a day's whole list of cards is laid out. */
@Config(qualifiers = "h2000dp")
public class TimeTableJobTest extends AppTestBase {

    /** Monday's page (the leftmost), one line per card: its shown texts. */
    private String mondayCards() {
        ViewPager pager = phone.current().findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        phone.settle();
        // The pager keeps neighbouring pages as children in no fixed order, so after moving to
        // item 0 the page with the smallest left edge is Monday's.
        View monday = pager.getChildAt(0);
        for (int i = 1; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() < monday.getLeft()) monday = pager.getChildAt(i);
        RecyclerView cards = monday.findViewById(R.id.my_recycler_view);
        StringBuilder sb = new StringBuilder();
        // getChildCount counts only the cards that are laid out, not every item in the adapter.
        for (int i = 0; i < cards.getChildCount(); i++) {
            texts(cards.getChildAt(i), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Walks the tree depth first and skips any subtree that is not VISIBLE. Each non-empty
     * TextView is appended with " | " after it, so a card showing a time and a subject yields
     * "09-10 | CSE101 | ".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void afterASyncMondaysPageListsTheSeededClasses() throws Exception {
        signIn("11800001", "pass1234");
        phone.run("tap btn_timetable");
        phone.run("menu timetable_sync");
        ViewPager pager = phone.current().findViewById(R.id.viewpager);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 gives Monday (2) page 0,
        // Saturday (7) page 5 and Sunday (1) page 6: the screen opens on today's page.
        assertEquals((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, pager.getCurrentItem());
        String monday = mondayCards();
        // Only the first two cards are checked with startsWith; the later ones use contains, so
        // other cards may sit between them.
        assertTrue(monday, monday.startsWith("09-10 | CSE101 | K19AB - RK19AB01 | 34 | 501 | \n"
                + "10-11 | MTH102 | K19AB - RK19AB01 | 34 | 502 | \n"));
        assertTrue(monday, monday.contains("\n12-01 | PHY103 | K19AB - RK19AB01 | 34 | 503 | \n"));
        assertTrue(monday, monday.contains("\n02-03 | CSE104 | K19AB - RK19AB01 | 33 | 302 | "));
    }

    @Test
    public void aCellWithSeveralClassesShowsTheFirstAndGapsBecomeFreeTimeCards() throws Exception {
        signIn("11800002", "diya5678");
        TimeTableDatabase db = new TimeTableDatabase(context).open();
        db.createTimeTables();
        // The 09-10 cell holds two comma-separated entries; only the first (room 34-501) is shown,
        // with the "More classes" note. A room such as "34-501" is split into the "34" and "501"
        // texts.
        db.update("monday", "09-10", "Lecture/ g:1 c:CSE101/r:34-501/s:K19AB,Lecture/ g:2 c:CSE101/r:34-502/s:K19AB");
        db.update("monday", "10-11", "Lecture/ g:1 c:MTH102/r:34-502/s:K19AB");
        db.update("monday", "02-03", "Practical/ g:2 c:CSE104/r:33-303/s:K19AB");
        db.close();
        phone.run("tap btn_timetable");
        // The gap from the end of 10-11 to the start of 02-03 becomes a single "11-2" free-time
        // card. "RK19AB02" appears in none of the stored cell strings.
        assertEquals("09-10 | CSE101 | K19AB - RK19AB02 | 34 | 501 | More classes in this hour. Check your UMS | \n"
                + "10-11 | MTH102 | K19AB - RK19AB02 | 34 | 502 | \n"
                + "11-2 | Break / Free Time | \n"
                + "02-03 | CSE104 | K19AB - RK19AB02 | 33 | 303 | \n", mondayCards());
    }

    @Test
    public void aCardThatShowedAFreeHourShowsAllOfTheClassBoundToItNext() {
        ArrayList<ClassEntry> entries = new ArrayList<>();
        entries.add(new ClassEntry("", "", "", "Break / Free Time", "", "11-12", "", 5));
        entries.add(new ClassEntry("Lecture", "1", "34-501", "CSE101", "K19AB", "12-01", "RK19AB01", 1));
        entries.get(1).subname = "PROGRAMMING IN C";
        TimeTableAdapter adapter = new TimeTableAdapter(phone.current(), entries);
        TimeTableAdapter.CardViewHolder card = adapter.onCreateViewHolder(new FrameLayout(phone.current()), 0);
        // Binding the free-time entry first and then the class into the same holder checks that
        // the rebind restores every view. The subject name is shown in sentence case: "PROGRAMMING
        // IN C" becomes "Programming in c".
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        StringBuilder shown = new StringBuilder();
        texts(card.itemView, shown);
        assertEquals("12-01 | CSE101 | Programming in c | K19AB - RK19AB01 | 34 | 501 | ", shown.toString());
    }

    @Test
    public void theFinderGivesTheRunningClassTheNextOneOrNoneLeft() {
        TimeTableDatabase db = new TimeTableDatabase(context).open();
        db.createTimeTables();
        db.update("monday", "10-11", "Lecture/ g:1 c:MTH102/r:34-502/s:K19AB");
        db.update("monday", "02-03", "Practical/ g:2 c:CSE104/r:33-303/s:K19AB");
        db.close();
        ScheduleFinder finder = new ScheduleFinder();
        // 02:12:24 is a Monday
        ClassEntry running = finder.getSchedule(context, "Monday 02:12:24 10:20:00", 10, new TimeTableDatabase(context), 1);
        assertEquals(1, running.code);
        assertEquals("MTH102", running.subject);
        // At 11:20 no class runs; the next one is 02-03, and it comes back with code 2. The hour
        // argument is on a 24-hour clock while the cells use 12-hour labels.
        ClassEntry next = finder.getSchedule(context, "Monday 02:12:24 11:20:00", 11, new TimeTableDatabase(context), 1);
        assertEquals(2, next.code);
        assertEquals("CSE104", next.subject);
        assertEquals("02-03", next.time);
        // 15:20 is after the 02-03 class (14:00 to 15:00), and nothing follows it, so code 0.
        assertEquals(0, finder.getSchedule(context, "Monday 02:12:24 15:20:00", 15, new TimeTableDatabase(context), 1).code);
    }

    /**
     * FLAG_NO_CREATE returns the already registered PendingIntent or null, so this checks whether
     * the class alarm exists without creating one.
     */
    private PendingIntent classAlarm() {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ScheduleNotifications.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void theSwitchTurnsClassNotificationsOnAndOff() throws Exception {
        signIn("11800003", "rohan999");
        phone.run("tap btn_timetable");
        Switch pageSwitch = (Switch) phone.find("timetable_switch", 0);
        assertTrue(phone.run("tap timetable_switch").contains("toast: Success !"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The class alarm repeats every fifteen minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.get(0).getIntervalMs());
        assertEquals(classAlarm(), alarms.get(0).operation);
        assertTrue(context.getSharedPreferences("toggle_switch", 0).getBoolean("status", false));
        // the alarm fired at once: the class notification is up, and its close button removes it
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // contentView is the notification's custom layout; applying it inflates real views so the
        // close button can be clicked. performClick returns true only if a listener handled the
        // click.
        assertTrue(shadowOf(notifications).getNotification(100).contentView.apply(context, null)
                .findViewById(R.id.notification_close).performClick());
        // Lets the close action be processed before checking that notification 100 is gone.
        phone.settle();
        assertNull(shadowOf(notifications).getNotification(100));

        phone.run("tap timetable_switch");
        // Tapping the switch while it is on asks for confirmation; button2 keeps notifications on
        // and leaves the alarm registered.
        assertTrue(phone.run("tap button2").contains("toast: A choice you won't regret."));
        assertTrue(pageSwitch.isChecked());
        assertNotNull(classAlarm());
        phone.run("tap timetable_switch");
        phone.run("tap button1");
        assertNull(classAlarm());
        // Turning them off with button1 cancels the alarm and removes the "status" key rather than
        // storing false.
        assertFalse(context.getSharedPreferences("toggle_switch", 0).contains("status"));
        // back on the dashboard, its switch shows the state and turns them on again
        phone.run("back");
        // The dashboard's switch reads the same preference, so it shows off and can turn the alarm
        // back on.
        CompoundButton dashboardSwitch = (CompoundButton) phone.find("class_switch", 0);
        assertFalse(dashboardSwitch.isChecked());
        phone.run("tap class_switch");
        assertNotNull(classAlarm());
    }
}
