package com.valdelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small coloured dot that shows the state of an account or loan.
 */
public class AccStatusIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AccStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shown until setColor is called.
        paint.setColor(Color.rgb(0x1A, 0xBC, 0x9C));
    }

    /** colorRes: colour resource of the dot. */
    public void setColor(int colorRes) {
        // Takes a colour resource id, not an ARGB value; a value that is not a resource id throws.
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so the dot fits a non-square view, centred.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
