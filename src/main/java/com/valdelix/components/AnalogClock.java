package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A clock face with the current time and, as an arc on its rim, the hours in which a service
 * (e.g. support) is active.
 */
public class AnalogClock extends View {

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float density;
    private int activeRangeStart;
    private int activeRangeEnd;

    public AnalogClock(Context context) {
        this(context, null);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        facePaint.setColor(Color.rgb(0xF5, 0xF5, 0xF5));
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        rangePaint.setColor(Color.rgb(0x1A, 0xBC, 0x9C));
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeWidth(4 * density);
        handPaint.setColor(Color.DKGRAY);
        handPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param hour first active hour, 0 to 23
     */
    public void setActiveRangeStart(int hour) {
        activeRangeStart = hour;
        invalidate();
    }

    /**
     * @param hour hour the active range ends, 0 to 23
     */
    public void setActiveRangeEnd(int hour) {
        activeRangeEnd = hour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - rangePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, facePaint);

        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30 - 90);
            float inner = radius * (i % 3 == 0 ? 0.8f : 0.88f);
            canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                    cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), tickPaint);
        }

        // Hours on a 12-hour dial: 30 degrees each, 12 o'clock at the top.
        int hours = (activeRangeEnd - activeRangeStart + 24) % 24;
        if (hours > 0) {
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcBounds, (activeRangeStart % 12) * 30 - 90, Math.min(hours * 30, 360), false, rangePaint);
        }

        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE);
        float hourAngle = (now.get(Calendar.HOUR) + minutes / 60f) * 30;
        drawHand(canvas, cx, cy, hourAngle, radius * 0.5f, 3 * density);
        drawHand(canvas, cx, cy, minutes * 6, radius * 0.75f, 2 * density);
        canvas.drawCircle(cx, cy, 3 * density, handPaint);

        // Redraws when the next minute begins.
        postInvalidateDelayed((60 - now.get(Calendar.SECOND)) * 1000L);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width) {
        double angle = Math.toRadians(degrees - 90);
        handPaint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), handPaint);
    }
}
