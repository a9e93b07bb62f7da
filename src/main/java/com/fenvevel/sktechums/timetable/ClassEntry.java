package com.fenvevel.sktechums.timetable;

import android.util.Log;

/**
 * Written for the app's missing timetable entry: one class (or break) of a day. time is the hour
 * column it comes from, such as "10-11" (12-hour labels), room is "block-room". code: in the
 * timetable list 5 is a break and 2 a class sharing its hour; from ScheduleFinder 0 is no class left
 * today, 1 a class running now and 2 free time before the next class.
 */
public class ClassEntry {
    public int code;
    public String type = "", group = "", subject = "", subname = "", room = "", section = "", roll = "", time = "";
    public boolean multipleclasses;

    public ClassEntry() {
    }

    public ClassEntry(String type, String group, String room, String subject, String section, String time, String roll, int code) {
        this.type = type;
        this.group = group;
        this.room = room;
        this.subject = subject;
        this.section = section;
        this.time = time;
        this.roll = roll;
        this.code = code;
    }

    public void display() {
        Log.d("ClassEntry", "code=" + code + " subject=" + subject + " room=" + room + " time=" + time
                + " roll=" + roll + " multiple=" + multipleclasses);
    }
}
