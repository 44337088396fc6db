package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A five-pointed star filled from its start side as far as its value, 0 (empty) to 100 (full).
 */
public class StarView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int value;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        emptyPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        strokePaint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * @param value how much of the star is filled, 0 to 100
     */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        float outer = Math.min(w, h) / 2f - strokePaint.getStrokeWidth();
        float inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(star, emptyPaint);
        float filled = getWidth() * value / 100f;
        canvas.save();
        // Right to left layouts fill from the right.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            canvas.clipRect(getWidth() - filled, 0, getWidth(), getHeight());
        else
            canvas.clipRect(0, 0, filled, getHeight());
        canvas.drawPath(star, fillPaint);
        canvas.restore();
        canvas.drawPath(star, strokePaint);
    }
}
