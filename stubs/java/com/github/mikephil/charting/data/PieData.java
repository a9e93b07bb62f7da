package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's PieData: holds the one data set of a pie chart. */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getYValueSum() {
        float sum = 0;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            sum += dataSet.getEntryForIndex(i).getValue();
        }
        return sum;
    }
}
