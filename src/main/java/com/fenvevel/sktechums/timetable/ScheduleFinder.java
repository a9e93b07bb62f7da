package com.fenvevel.sktechums.timetable;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Written for the app's missing class finder behind the class notification. It reads today's day
 * table the way TimeTablePagerAdapter does (one row, hour columns "08-09" .. "06-07" with 12-hour
 * labels, cells like "Lecture/ g:3 c:CSE310/r:34-501/s:K19AB") and returns, never null:
 * code 1 with the class running at the given hour, code 2 with the next class when the hour is
 * free, or code 0 when no class is left today.
 */
public class ScheduleFinder {

    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    /**
     * @param now    "EEEE dd:MM:yy HH:mm:ss"; its date picks the day table
     * @param hour24 the hour of the day, 0-23
     * @param db     not yet opened: opened here and closed again before returning
     * @param dif    how many hours one class lasts (1)
     */
    public ClassEntry getSchedule(Context context, String now, int hour24, TimeTableDatabase db, int dif) {
        ClassEntry none = new ClassEntry();
        none.code = 0;
        String day;
        String[] parts = now.split(" ");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("dd:MM:yy", Locale.US).parse(parts[1]));
            day = DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            day = parts[0].toLowerCase(Locale.ROOT);
        }
        int length = Math.max(dif, 1);
        try {
            db.open();
            HashMap<String, String[]> courses = new HashMap<>();
            Cursor att = db.fetch("select * from attendance ;");
            if (att != null) {
                for (boolean ok = att.moveToFirst(); ok; ok = att.moveToNext())
                    courses.put(att.getString(0), new String[]{att.getString(1), att.getString(3)});
                att.close();
            }
            SharedPreferences rollnosPref = context.getSharedPreferences("rollnos", 0);
            Cursor cursor = db.fetch("select * from " + day + " ;");
            if (cursor == null)
                return none;
            try {
                if (!cursor.moveToFirst())
                    return none;
                for (int x = 0; x < cursor.getColumnCount(); x++) {
                    String column = cursor.getColumnName(x);
                    String alldetails = cursor.getString(x);
                    int start;
                    try {
                        start = Integer.parseInt(column.split("-")[0].trim());
                    } catch (Exception e) {
                        continue;
                    }
                    // "01-02" .. "06-07" are afternoon hours
                    if (start < 8)
                        start += 12;
                    if (alldetails == null || alldetails.equalsIgnoreCase("null") || alldetails.length() <= 6)
                        continue;
                    if (start + length <= hour24)
                        continue;
                    ClassEntry entry = parse(alldetails, column, courses, rollnosPref);
                    entry.code = start <= hour24 ? 1 : 2;
                    return entry;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception ignored) {
            }
        }
        return none;
    }

    /**
     * Parses one cell as TimeTablePagerAdapter.getDetails does; a cell listing several classes
     * keeps the first and is marked multipleclasses.
     */
    private static ClassEntry parse(String alldetails, String column, HashMap<String, String[]> courses, SharedPreferences rollnosPref) {
        ClassEntry classobj = new ClassEntry();
        classobj.time = column;
        alldetails = alldetails + "/" + column;
        String[] split = alldetails.split(",");
        if (split.length > 1) {
            alldetails = split[0] + "/" + column;
            classobj.multipleclasses = true;
        }
        try {
            String[] about = alldetails.split("/");
            String[] newabout = about[1].split(" ");
            classobj.type = about[0].trim();
            classobj.group = newabout[1].split(":")[1].trim();
            String course = newabout[2].split(":")[1].trim();
            classobj.subject = course;
            String[] known = courses.get(course);
            if (known != null) {
                classobj.subname = known[0];
                classobj.roll = known[1];
            } else {
                classobj.subname = "";
                classobj.roll = rollnosPref.getString(course, "");
            }
            classobj.room = about[2].split(":")[1].trim();
            classobj.section = about[3].split(":")[1].trim();
            classobj.time = about[4];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classobj;
    }
}
