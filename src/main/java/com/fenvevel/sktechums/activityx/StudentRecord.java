/*
 * Plain record for one student row: text fields start empty, flag starts at 0 (unselected), and
 * date is the creation time.
 */
package com.fenvevel.sktechums.activityx;

import java.util.Calendar;
import java.util.Date;

public final class StudentRecord {
    Calendar today = Calendar.getInstance();
    String name="";
    String reg="";
    String section="";
    String cgpa ="";
    String fcm = "";
    String dob = "";
    Date date = today.getTime();
    int flag = 0;
    String response = "";
}
