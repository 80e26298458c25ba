/*
 * Stand-in for the MPAndroidChart library's pie chart (a renderer, which no registry serves): a
 * plain View that keeps its data and draws one slice per entry in its colour, with the centre
 * text in the middle.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    final Legend legend = new Legend();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PieData data;
    String centerText = "";
    String description = "";
    boolean touchEnabled = true;
    boolean drawSliceText = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    /**
     * Draws only the slices, a white centre circle and the centre text; unlike the library's
     * chart, the stored legend, description and slice-text flag are never drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (data != null) {
            float[] values = data.values();
            float total = 0;
            for (float v : values) total += v;
            float start = -90;
            for (int i = 0; i < values.length && total > 0; i++) {
                float sweep = 360f * values[i] / total;
                paint.setColor(data.color(i));
                canvas.drawArc(oval, start, Math.max(sweep - data.sliceSpace(), 0.5f), true, paint);
                start += sweep;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 14);
        String[] lines = centerText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            float y = oval.centerY() + (i - (lines.length - 1) / 2f) * paint.getTextSize() * 1.2f;
            canvas.drawText(lines[i].trim(), oval.centerX(), y, paint);
        }
    }
}
