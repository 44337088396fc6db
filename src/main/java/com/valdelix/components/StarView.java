/*
 * Draws a five-pointed star whose left part is painted amber up to value percent of the view's
 * width, with the rest grey. onSizeChanged builds the star path once per size, centred and with a
 * radius of half the shorter side. onDraw reuses that path, and setValue stores the value and
 * invalidates so the star is repainted.
 */
package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A five-pointed star filled from the left as far as its value, 0 (empty) to 100 (full).
 */
public class StarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int value;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float r = Math.min(w, h) / 2f;
        star.reset();
        star.moveTo(w / 2f, h / 2f - r);
        // Vertex i sits at angle πi/5 measured from the top point set by moveTo. Even i lies on
        // the outer radius r and odd i on 0.4r, so ten points alternate between tip and notch.
        for (int i = 1; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float d = i % 2 == 0 ? r : r * 0.4f;
            star.lineTo(w / 2f + (float) (d * Math.cos(angle)), h / 2f + (float) (d * Math.sin(angle)));
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawPath(star, paint);
        // The clip's right edge is width·value/100. For example, a 200 px view at value 30 clips
        // at 60 px, so the second draw fills only that strip.
        canvas.clipRect(0, 0, getWidth() * value / 100f, getHeight());
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        canvas.drawPath(star, paint);
    }
}
