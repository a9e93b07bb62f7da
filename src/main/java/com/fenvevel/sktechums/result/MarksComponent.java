/*
 * Holds one assessment component of a course: its maximum and obtained marks, their weighted
 * counterparts, and whether it applies or is still awaited.
 */
package com.fenvevel.sktechums.result;

public final class MarksComponent {
    double maxMarks;
    double obtMarks;
    double weightedMarksObtained;
    double weightedMaxMarks;
    boolean applicable;
    boolean awaited;
    public MarksComponent(){
        maxMarks = 0;
        obtMarks = 0;
        weightedMarksObtained = 0;
        weightedMaxMarks = 0;
        applicable = true;
        awaited = false;
    }

    /**
     * Leaves applicable and awaited at Java's default false, unlike the no-argument constructor,
     * which sets applicable to true.
     */
    public MarksComponent(double maxMarks, double obtMarks, double weightedMarksObtained, double weightedMaxMarks) {
        this.maxMarks = maxMarks;
        this.obtMarks = obtMarks;
        this.weightedMarksObtained = weightedMarksObtained;
        this.weightedMaxMarks = weightedMaxMarks;
    }
}
