/*
 * Plays a one-second shake on a view. Scale dips to 95%, swells to 105% and returns to 100%, while
 * rotation swings between −6 and +6 degrees. All three properties run in one ObjectAnimator, so
 * they share a single timeline.
 */
package com.miritix.headline.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class ViewShakeAnimator {

    public static void playShakeAnimation(View v) {
        // A null view is ignored.
        if (v == null) return;
        // scale
        PropertyValuesHolder pvhScaleX =
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.25f, .95f),
                        Keyframe.ofFloat(.5f, 1.05f),
                        Keyframe.ofFloat(.75f, 1.05f),
                        Keyframe.ofFloat(1f, 1f));

        // Y uses the same keyframes as X, so the view scales uniformly.
        PropertyValuesHolder pvhScaleY =
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.25f, .95f),
                        Keyframe.ofFloat(.5f, 1.05f),
                        Keyframe.ofFloat(.75f, 1.05f),
                        Keyframe.ofFloat(1f, 1f));

        // Keyframe fractions are fractions of the 1000 ms duration, so rotation reverses every 100
        // ms and ends at 0.
        PropertyValuesHolder pvhRotate =
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, -6),
                        Keyframe.ofFloat(.2f, 6),
                        Keyframe.ofFloat(.3f, -6),
                        Keyframe.ofFloat(.4f, 6),
                        Keyframe.ofFloat(.5f, -6),
                        Keyframe.ofFloat(.6f, 6),
                        Keyframe.ofFloat(.7f, -6),
                        Keyframe.ofFloat(.8f, 6),
                        Keyframe.ofFloat(.9f, -6),
                        Keyframe.ofFloat(1f, 0));

        // The animator is not kept; calling this again while one is running starts a second
        // animator on the same properties.
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(v, pvhScaleX, pvhScaleY, pvhRotate);
        animator.setDuration(1000);
        animator.start();
    }
}
