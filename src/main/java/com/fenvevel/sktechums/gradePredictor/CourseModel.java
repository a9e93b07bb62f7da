/*
 * Holds one course of a term for grade prediction: code, name, credits, the term's GPA, and a
 * current and a predicted grade.
 */
package com.fenvevel.sktechums.gradePredictor;

public final class CourseModel
{
    String courseCode, courseName;

    double credits, tgpa;

    String cur_grade;
    String pred_grade;

    int flag = 1;

    public  CourseModel()
    {

    }

    /**
     * The name comes before the code here, the reverse of the field order.
     */
    public CourseModel(String courseName, String courseCode, double credits, String cur_grade, String pred_grade, double tgpa)
    {
        this.courseName = courseName;
        this.courseCode = courseCode;
        this.credits = credits;
        this.cur_grade = cur_grade;
        this.pred_grade = pred_grade;
        this.tgpa = tgpa;
    }
}
