package app.loan.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * The small view animations of the app: shake for a bad input, focus grow/shrink and fades.
 */
public class AnimationFactory {

    private final float density;

    public AnimationFactory(Context context) {
        // Pixels per dp, so the shake covers the same physical distance on every screen: at
        // density 2.0 the 8 dp swing is 16 px.
        density = context.getResources().getDisplayMetrics().density;
    }

    public void shake(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 8 * density, 0, 0);
        shake.setDuration(400);
        // The offset follows a sine, so the view swings both ways 4 times in 400 ms (100 ms per
        // swing) and ends where it started.
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    public Animation getFocusInAnimation() {
        return scale(1f, 1.04f);
    }

    public Animation getFocusOutAnimation() {
        return scale(1.04f, 1f);
    }

    /** Fades and scales a view in; the caller makes it visible. */
    public Animation createShowAnimation() {
        return fade(0f, 1f, 0.5f, 1f, false);
    }

    /** Fades and scales a view out; the caller hides it. */
    public Animation createHideAnimation() {
        return fade(1f, 0f, 1f, 0.5f, false);
    }

    /** Fades in and keeps the final state, so an invisible view stays drawn. */
    public Animation createAppearAnimation() {
        return fade(0f, 1f, 0.5f, 1f, true);
    }

    /** Shakes the field and tints it red; markValid removes the tint. */
    public void markInvalid(EditText input) {
        shake(input);
        // This tint stays until markValid clears it.
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(Color.RED));
    }

    public void markValid(EditText input) {
        // A null tint list drops the red and returns the field to its theme's tint.
        ViewCompat.setBackgroundTintList(input, null);
    }

    private static ScaleAnimation scale(float from, float to) {
        // Pivots at the view's centre, so it grows and shrinks evenly on every side.
        ScaleAnimation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        // Keeps the end scale, so a focused view stays 1.04 times its size until the focus-out
        // animation replaces it.
        scale.setFillAfter(true);
        return scale;
    }

    private static Animation fade(float fromAlpha, float toAlpha, float fromScale, float toScale, boolean fillAfter) {
        // Both parts share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(scale(fromScale, toScale));
        // The set's duration applies to both parts, so its 250 ms replaces the 200 ms that scale()
        // sets.
        set.setDuration(250);
        set.setFillAfter(fillAfter);
        return set;
    }
}
