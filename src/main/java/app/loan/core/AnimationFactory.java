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
 * Builds the small view animations of the app: shake for a bad input, focus grow/shrink and
 * fades for buttons that come and go.
 */
public class AnimationFactory {

    private final float density;

    public AnimationFactory(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Shakes the view sideways, as after a wrong input.
     */
    public void shake(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 8 * density, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    /**
     * Grows the focused field slightly and keeps it so.
     */
    public Animation getFocusInAnimation() {
        return scale(1f, 1.04f);
    }

    /**
     * Brings the field that lost focus back to its size.
     */
    public Animation getFocusOutAnimation() {
        return scale(1.04f, 1f);
    }

    /**
     * Fades and scales a view in; the caller makes it visible.
     */
    public Animation createShowAnimation() {
        return fade(0f, 1f, 0.5f, 1f, false);
    }

    /**
     * Fades and scales a view out; the caller hides it.
     */
    public Animation createHideAnimation() {
        return fade(1f, 0f, 1f, 0.5f, false);
    }

    /**
     * Fades a view in and keeps the final state, so an invisible view stays drawn until its
     * animation is cleared.
     */
    public Animation createAppearAnimation() {
        return fade(0f, 1f, 0.5f, 1f, true);
    }

    /**
     * Shakes the field and tints it red.
     */
    public void markInvalid(EditText input) {
        shake(input);
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(Color.RED));
    }

    /**
     * Removes the red tint of markInvalid.
     */
    public void markValid(EditText input) {
        ViewCompat.setBackgroundTintList(input, null);
    }

    private Animation scale(float from, float to) {
        ScaleAnimation scale = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        scale.setFillAfter(true);
        return scale;
    }

    private Animation fade(float fromAlpha, float toAlpha, float fromScale, float toScale, boolean fillAfter) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(250);
        set.setFillAfter(fillAfter);
        return set;
    }
}
