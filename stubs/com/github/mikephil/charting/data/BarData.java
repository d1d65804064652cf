// Stand-in for MPAndroidChart's BarData (outside code no registry serves): the chart's one data set.
package com.github.mikephil.charting.data;

public class BarData {
    public final BarDataSet dataSet;
    public float yMin;
    public float yMax;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
        r();
    }

    /** Takes in the data set's range after its entries changed. */
    public void r() {
        yMin = dataSet.yMin;
        yMax = dataSet.yMax;
    }
}
