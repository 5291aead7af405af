/*
 * Builds fade-in and fade-out alpha animations. The show and hide variants read the platform's
 * long animation time from resources. The overload taking a long uses the given milliseconds
 * directly.
 */
package com.lge.lgsmartshare.animation;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationFactory {
    private AnimationFactory() {
    }

    public static Animation getShowAnimation(Context context) {
        return getAlphaAnimation(context, 0f, 1f, android.R.integer.config_longAnimTime);
    }

    public static Animation getHideAnimation(Context context) {
        return getAlphaAnimation(context, 1f, 0f, android.R.integer.config_longAnimTime);
    }

    /**
     * duration_id must name an integer resource, and its value becomes the animation length in
     * milliseconds. An unknown ID makes getInteger throw Resources.NotFoundException.
     */
    public static AlphaAnimation getAlphaAnimation(Context context, float from, float to,
                                                   int duration_id) {
        Resources resources = context.getResources();
        int duration = resources.getInteger(duration_id);
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        return animation;
    }

    public static AlphaAnimation getAlphaAnimation(float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        return animation;
    }
}
