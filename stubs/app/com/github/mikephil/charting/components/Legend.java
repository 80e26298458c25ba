/*
 * Stand-in for the MPAndroidChart library, which no registry serves: where a chart's legend sits
 * and the shape of its keys.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART_CENTER }

    public enum LegendForm { CIRCLE }

    LegendPosition position = LegendPosition.RIGHT_OF_CHART_CENTER;
    LegendForm form = LegendForm.CIRCLE;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
