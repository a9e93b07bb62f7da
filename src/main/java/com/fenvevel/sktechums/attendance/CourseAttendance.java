/*
 * Mutable record of one course's attendance: its names, counts of delivered, attended, duty-leave
 * and remaining classes, and the current, target and attainable percentages. AttendanceAdapter
 * reads it on each bind and writes target and remaining back after a valid dialog submit.
 */
package com.fenvevel.sktechums.attendance;

public final  class CourseAttendance {

    public String coursename, coursecode;
    public int delivered,attended,dutyleaves,remaining,maybunk,toattend;
    public double current,target,canAttain;
    /**
     * Parameter order differs from field order: the three doubles come right after the names,
     * before the six counts.
     */
    public CourseAttendance(String coursename, String coursecode, double current, double target,double canAttain, int delivered, int attended, int dutyleaves, int remaining, int maybunk, int toattend) {
        this.coursename = coursename;
        this.coursecode = coursecode;
        this.current = current;
        this.target = target;
        this.canAttain = canAttain;
        this.delivered = delivered;
        this.attended = attended;
        this.dutyleaves = dutyleaves;
        this.remaining = remaining;
        this.maybunk = maybunk;
        this.toattend = toattend;
    }
    /**
     * Every number starts at 0 and both names at the empty string rather than null.
     */
    public CourseAttendance() {
        this.coursename = "";
        this.coursecode = "";
        this.current = 0;
        this.target = 0;
        this.canAttain = 0;
        this.delivered = 0;
        this.attended = 0;
        this.dutyleaves = 0;
        this.remaining = 0;
        this.maybunk = 0;
        this.toattend = 0;
    }
    public void display(){
    }
}
