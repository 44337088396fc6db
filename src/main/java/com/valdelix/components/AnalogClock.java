package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A clock face with the current time and, as an arc on its rim, the hours in which a service
 * (e.g. support) is active.
 */
public class AnalogClock extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeRangeStart;
    private int activeRangeEnd;

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** @param hour first active hour, 0 to 23 */
    public void setActiveRangeStart(int hour) {
        activeRangeStart = hour;
        invalidate();
    }

    /** @param hour hour the active range ends, 0 to 23 */
    public void setActiveRangeEnd(int hour) {
        activeRangeEnd = hour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f, r = c - paint.getStrokeWidth();
        paint.setColor(Color.GRAY);
        canvas.drawCircle(c, c, r, paint);
        // Hours on a 12-hour dial: 30 degrees each, 12 o'clock at the top.
        paint.setColor(Color.rgb(0x1A, 0xBC, 0x9C));
        // For example, 8 to 17 starts at 150 degrees and sweeps 270; 22 to 6 wraps past midnight
        // and sweeps 240. Ranges over twelve hours are capped at a full ring, and equal hours draw
        // nothing.
        canvas.drawArc(c - r, c - r, c + r, c + r, activeRangeStart % 12 * 30 - 90,
                Math.min(((activeRangeEnd < activeRangeStart ? 24 : 0) + activeRangeEnd - activeRangeStart) * 30, 360), false, paint);
        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE);
        paint.setColor(Color.DKGRAY);
        // HOUR runs 0 to 11; at 3:30 the hour hand is at 105 degrees.
        hand(canvas, c, (now.get(Calendar.HOUR) + minutes / 60) * 30, r * 0.5f);
        hand(canvas, c, minutes * 6, r * 0.75f);
        // Schedules the next redraw in a minute, so the hands keep moving while the clock is
        // shown.
        postInvalidateDelayed(60000);
    }

    private void hand(Canvas canvas, float c, float degrees, float length) {
        // Minus 90 puts 0 degrees at 12 o'clock; with y growing downward, angles run clockwise.
        double angle = Math.toRadians(degrees - 90);
        canvas.drawLine(c, c, c + (float) (length * Math.cos(angle)), c + (float) (length * Math.sin(angle)), paint);
    }
}
