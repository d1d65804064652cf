// Stand-in for MPAndroidChart's Legend (outside code no registry serves): only the form the app sets.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { CIRCLE }
}
