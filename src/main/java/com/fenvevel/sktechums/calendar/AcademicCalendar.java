/*
 * Shows the stored holidays as a sorted list. It reads the "holidays" string set from the
 * toggle_switch preferences and strictly parses each entry as "dd MM yy". The parsed dates are
 * ordered through a TreeSet, and each is shown as a row like "Mon, 05 Feb 2024 : Holiday", with an
 * empty-state view when no row is left.
 */
package com.fenvevel.sktechums.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevel.sktechums.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Written for the app's missing academic calendar screen (AppUtils.handleIntent("calendar")). It
 * lists, in date order, the holidays the app holds: the "dd MM yy" dates in the toggle_switch
 * preferences under holidays, which push messages set.
 */
public class AcademicCalendar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_calendar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Academic Calendar");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The default empty set means a missing key gives an empty list rather than null.
        Set<String> holidays = getSharedPreferences("toggle_switch", Context.MODE_PRIVATE)
                .getStringSet("holidays", new HashSet<String>());
        SimpleDateFormat stored = new SimpleDateFormat("dd MM yy", Locale.US);
        // With strict parsing, a day 30 in month 02 is rejected instead of rolling over into
        // March.
        stored.setLenient(false);
        // The TreeSet sorts the dates in ascending order and drops repeats, so two strings for the
        // same day give one row.
        TreeSet<Date> dates = new TreeSet<>();
        for (String holiday : holidays) {
            try {
                // Trimming lets entries with surrounding spaces parse. The two-digit year is
                // placed within the usual SimpleDateFormat window around the current date.
                dates.add(stored.parse(holiday.trim()));
            } catch (ParseException ignored) {
                // not a date: nothing to show
            }
        }
        // Locale.US keeps the day and month names in English whatever the device language is.
        SimpleDateFormat shown = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        ArrayList<String> rows = new ArrayList<>();
        for (Date date : dates)
            rows.add(shown.format(date) + " : Holiday");
        ListView list = findViewById(R.id.holiday_list);
        // The empty view is shown in place of the list when rows is empty, including when every
        // entry failed to parse.
        list.setEmptyView(findViewById(R.id.holiday_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
