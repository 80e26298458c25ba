/*
 * Stand-in for the MPAndroidChart library, which no registry serves: the values of a pie chart
 * with the colour of each slice.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    final List<Entry> entries;
    final String label;
    float sliceSpace;
    List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }
}
