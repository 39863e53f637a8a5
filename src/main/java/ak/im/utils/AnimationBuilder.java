/*
 * Loads the animation once, in the constructor, and then lets calls be chained. Each setter
 * changes that one Animation object and returns the builder, and startAnimation runs it on a view.
 */
package ak.im.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * An animation from an anim resource, set up in a chain and started on a view.
 */
public class AnimationBuilder {
    private final Animation animation;

    public AnimationBuilder(Context context, int animRes) {
        // An unknown resource id makes loadAnimation throw here rather than at start.
        animation = AnimationUtils.loadAnimation(context, animRes);
    }

    public AnimationBuilder setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
        return this;
    }

    public AnimationBuilder setFillAfter(boolean fillAfter) {
        // With true, the view keeps the animation's last frame instead of snapping back.
        animation.setFillAfter(fillAfter);
        return this;
    }

    public void startAnimation(View view) {
        // The same object is reused, so starting it on a second view shares its state with the
        // first.
        view.startAnimation(animation);
    }
}
