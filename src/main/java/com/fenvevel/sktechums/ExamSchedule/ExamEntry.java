/*
 * Holds one exam seating row as nine strings that ExamSchedule fills from the seatingplan table
 * and ExamScheduleAdapter displays. Both constructors set detainee and defaulter to empty strings.
 */
package com.fenvevel.sktechums.ExamSchedule;

public final class ExamEntry {

    String coursecode;
    String coursename;
    String type;
    String time;
    String room;
    String rtime;
    String date;
    String detainee,defaulter;
    public ExamEntry(){
        coursecode="";
        coursename="";
        type="";
        time="";
        room="";
        rtime="";
        date="";
        detainee="";
        defaulter="";
    }
    public ExamEntry(String code,String name,String type,String time,String room,String rtime,String date){
        detainee="";
        defaulter="";
        this.coursecode=code;
        this.coursename=name;
        this.type=type;
        this.time=time;
        this.room=room;
        this.rtime=rtime;
        this.date=date;
    }
}
