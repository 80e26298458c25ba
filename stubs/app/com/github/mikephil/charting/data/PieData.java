/*
 * Stand-in for the MPAndroidChart library, which no registry serves: the slice names and the data
 * set of a pie chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
    public final List<String> xVals;
    public final PieDataSet dataSet;
    boolean drawValues = true;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** The slice values and colours, in entry order, for the chart to draw. */
    public float[] values() {
        float[] values = new float[dataSet.entries.size()];
        for (int i = 0; i < values.length; i++) values[i] = dataSet.entries.get(i).val;
        return values;
    }

    public int color(int index) {
        List<Integer> colors = dataSet.colors;
        return colors.isEmpty() ? 0xFF757575 : colors.get(index % colors.size());
    }

    public float sliceSpace() {
        return dataSet.sliceSpace;
    }
}
