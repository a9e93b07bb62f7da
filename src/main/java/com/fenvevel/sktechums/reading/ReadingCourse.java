/*
 * Holds one course for the reading screens: its code, name, location, note and file data, plus a
 * fetched flag that both constructors leave false.
 */
package com.fenvevel.sktechums.reading;

import java.io.Serializable;

import model.CourseData;

@SuppressWarnings("serial")
public final class ReadingCourse implements Serializable{
    public String coursecode,coursename;
    public boolean fetched=false;
    public CourseData filedata;
    public String location,note;
    /**
     * The no-argument form starts with an empty CourseData rather than null.
     */
    public ReadingCourse(){
        filedata=new CourseData();
    }

    public ReadingCourse(String coursecode, String coursename, CourseData filedata,String location,String note) {
        this.coursecode = coursecode;
        this.coursename = coursename;
        this.fetched = false;
        this.filedata = filedata;
        this.location=location;
        this.note=note;
    }
}
