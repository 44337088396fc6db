/*
 * Draws a ring chart in a centred square. The sum of the non-negative values fixes each value's
 * share of 360 degrees, and the slices run clockwise from the top. progress scales every sweep, so
 * animate draws the ring growing from empty to full. With no values, or a zero sum, a light grey
 * full ring is drawn instead.
 */
package com.valdelix.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A donut chart: one coloured slice per value, sized by its share of the sum.
 */
public class CircleChart extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors = {Color.GRAY};
    /**
     * Empty by default, so the chart starts as the grey ring.
     */
    private long[] values = {};
    /** Drawn part of the chart, 0 to 1, advanced by animate. */
    private float progress = 1f;

    public CircleChart(Context context) {
        this(context, null);
    }

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.STROKE);
        slicePaint.setStrokeWidth(16 * getResources().getDisplayMetrics().density);
    }

    /** Slice colours, used in turn. */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Slice sizes; negative ones count as 0. */
    public void setValues(long[] values) {
        this.values = values;
        invalidate();
    }

    /** Draws the chart growing around the circle. */
    public void animate(Context context) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the thick arc stays inside the view.
        float inset = slicePaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // For example, in a 200 by 100 view, size is 100, left is 50 plus the inset and top is 0
        // plus the inset.
        float left = (getWidth() - size) / 2 + inset, top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        long total = 0;
        for (long value : values)
            total += Math.max(0, value);
        if (total == 0) {
            slicePaint.setColor(Color.LTGRAY);
            canvas.drawArc(bounds, 0, 360, false, slicePaint);
            return;
        }
        float start = -90;
        for (int i = 0; i < values.length; i++) {
            // For example, values {1, 3} at progress 1 give sweeps of 90 and 270 degrees; at
            // progress 0.5 they give 45 and 135.
            float sweep = 360f * Math.max(0, values[i]) / total * progress;
            // Colours repeat when there are fewer colours than values: with two colours, the third
            // slice takes the first colour.
            slicePaint.setColor(colors[i % colors.length]);
            canvas.drawArc(bounds, start, sweep, false, slicePaint);
            start += sweep;
        }
    }
}
