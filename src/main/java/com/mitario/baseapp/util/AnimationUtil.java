/*
 * Spins an image one full turn at a time. While forever is set, each turn restarts from the
 * previous end angle and refreshes a status text with a cycling run of dots.
 */
package com.mitario.baseapp.util;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationUtil {

    /**
     * Each turn rotates from degreeStart to degreeStart plus 360 about the view centre for 800 ms,
     * slowing toward the end. When forever is false, the image turns once and the text is never
     * changed.
     */
    public static void animate(final ImageView imageView, final TextView progress, final int degreeStart, final String updateStatus, final boolean forever) {
        Animation rotate = new RotateAnimation(degreeStart, degreeStart + 360, RotateAnimation.RESTART, 0.5f,
                RotateAnimation.RESTART, 0.5f);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(800);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotate);

        imageView.setAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted to progress, so the text update and the next turn run from its message
                // queue after the end callback returns.
                progress.post(new Runnable() {
                    public void run() {
                        if(forever) {
                            Long nowTime = System.currentTimeMillis();
                            // The dots follow the clock in 800 ms steps, cycling from none to
                            // three: when nowTime / 800 % 4 is 2, the text ends in "..".
                            String dots = (nowTime/800 % 4) == 0 ? "" : (nowTime/800 % 4) == 1 ?  "" + "." : (nowTime/800 % 4) == 2 ?  "" + ".." : "" + "...";
                            progress.setText(updateStatus + dots);
                            animate(imageView, progress, degreeStart + 360, updateStatus, forever);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
