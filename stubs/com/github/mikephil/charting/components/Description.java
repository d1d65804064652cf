// Stand-in for MPAndroidChart's Description (outside code no registry serves): the chart's caption.
package com.github.mikephil.charting.components;

public class Description {
    public String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
