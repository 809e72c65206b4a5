// Stands in for MPAndroidChart's AxisBase.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Axis line colour and the fixed range the chart scales to. The stand-in chart draws no grid, so
 * the dash pattern is taken and not drawn.
 */
public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private Float axisMinimum;
    private Float axisMaximum;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** The minimum that was set, or the data's own when none was. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    /** The maximum that was set, or the data's own when none was. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }
}
