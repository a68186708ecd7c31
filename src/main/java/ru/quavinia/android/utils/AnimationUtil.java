/*
 * Animates a view's height to show or hide it, by writing its layout params height on each
 * animation frame and requesting a new layout. Expanding measures the natural height first, grows
 * from 1 px to it, and ends on WRAP_CONTENT. Collapsing shrinks from the current measured height
 * to zero and then sets GONE. Both durations give roughly one millisecond per density-independent
 * pixel of height.
 */
package ru.quavinia.android.utils;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class AnimationUtil {
    /**
     * Show with animation a view which was not visible.
     */
    public static void expand(final View view) {
        // A view that is already visible is left alone, so repeated calls do not restart the
        // growth.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int measuredHeight = view.getMeasuredHeight();
        final int sdkInt = Build.VERSION.SDK_INT;

        // Starting at 1 px makes the view take almost no space when it turns VISIBLE, before the
        // first frame grows it.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        // The animation reads measuredHeight captured above. Its duration, set below, is that
        // height divided by density: 300 px at density 2.0 gives 150 ms.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // A frame at time 0 changes nothing, so the 1 px height stays in place.
                if (interpolatedTime == 0) {
                    return;
                }

                Log.d("TAG", "interpolatedTime: " + interpolatedTime);

                // The last frame switches back to WRAP_CONTENT so that later content changes still
                // resize the view. Before that, the height is a fraction of the measured one: 0.5
                // of 300 px gives 150 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (measuredHeight * interpolatedTime);
                Log.d("TAG", "height: " + view.getLayoutParams().height);

                view.requestLayout();
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Hide with animation a view which was visible.
     */
    public static void collapse(final View view) {
        // Only a VISIBLE view collapses; a GONE or INVISIBLE one returns at once.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // Takes the height from the last layout pass without a new measure, so a view that was
        // never measured collapses from 0 with a zero duration.
        final int measuredHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // At the end the view becomes GONE while its params keep the last shrunken height.
                // expand sets the height again before showing it.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height falls linearly: at 0.25 of 200 px it is 200 - 50 = 150 px.
                    view.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public static void showAnimated(View view) {
        expand(view);
    }

    public static void hideAnimated(View view) {
        collapse(view);
    }
}
