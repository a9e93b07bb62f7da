package com.fenvevel.sktechums.attendance;

/**
 * Written for the app's missing class-day counts per weekday, read from the database node classday.
 */
public class WeeklyClassSchedule {
    public int monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    public WeeklyClassSchedule() {
    }
}
