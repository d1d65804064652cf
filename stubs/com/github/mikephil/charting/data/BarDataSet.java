// Stand-in for MPAndroidChart's BarDataSet (outside code no registry serves): a shared list of
// entries, its range and the width of its bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.Legend;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public float barWidth = 0.85f;
    float yMin;
    float yMax;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        R();
    }

    public void setForm(Legend.LegendForm form) {
        // The chart draws no legend, so neither the label nor the form is kept.
    }

    /** Sets the share of its slot that each bar fills. */
    public void T(float width) {
        barWidth = width;
    }

    /** Takes in entries changed in place. */
    public void R() {
        yMin = 0f;
        yMax = 0f;
        for (BarEntry entry : entries) {
            yMin = Math.min(yMin, entry.y);
            yMax = Math.max(yMax, entry.y);
        }
    }
}
