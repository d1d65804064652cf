// Stand-in for MPAndroidChart's BarChart (outside code no registry serves): draws each entry of its
// data as a bar from the middle line, positive up and negative down, scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Paint paint = new Paint();
    private BarData data;
    private Description description;
    private float scale = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        q();
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        // Bars are never highlighted here.
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** Takes in the data's current range after its entries changed. */
    public void q() {
        scale = data == null ? 1f : Math.max(1f, Math.max(Math.abs(data.yMin), Math.abs(data.yMax)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(30, 136, 229));
        if (data != null && !data.dataSet.entries.isEmpty()) {
            float slot = getWidth() / (float) data.dataSet.entries.size();
            for (BarEntry entry : data.dataSet.entries) {
                float top = middle - entry.y / scale * middle;
                float left = entry.x * slot;
                canvas.drawRect(left, Math.min(top, middle), left + slot * data.dataSet.barWidth,
                        Math.max(top, middle), paint);
            }
        }
        if (description != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(24f);
            canvas.drawText(description.text, 16f, getHeight() - 16f, paint);
        }
    }
}
