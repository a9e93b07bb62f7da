package com.fenvevel.sktechums.result;

public final class CourseRecord {
    int creditsSource = 0;
    String course; //Course Name
    double credits; // Course Credits

    MarksComponent attendance;  //Attendance Component
    MarksComponent obj_ete;  //Objective End Term
    MarksComponent obj_mte;  //Objective Mid Term
    MarksComponent ca;  //Continuous Assessment
    MarksComponent theory_ete;  //Theory Endterm
    MarksComponent prac_ete;  // Endterm practical
    MarksComponent theory_mte;  //theory midterm

    public CourseRecord() {
        course = "";
        credits = 0;
        attendance = new MarksComponent();
        obj_ete = new MarksComponent();
        obj_mte = new MarksComponent();
        ca = new MarksComponent();
        theory_ete = new MarksComponent();
        prac_ete = new MarksComponent();
        theory_mte = new MarksComponent();
    }

    public CourseRecord(String course, double credits) {
        this.course = course;
        this.credits = credits;

    }

}
