/*
 * Small view helpers: an ancestor-type check and alpha fades built on AlphaAnimation.
 * toggleViewVisibleGone and hideView switch views between GONE and VISIBLE around the fades. Both
 * route through startAlphaAnimation, which keeps the final alpha with setFillAfter(true) and
 * rejects null views and negative alphas.
 */
package com.ixdetro.cartoon.util;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class ViewUtil {

    private static String tag = ViewUtil.class.getSimpleName();

    /**
     * Walks up the parent chain recursively until an ancestor is an instance of the class or the
     * chain ends in null. The view itself is not tested.
     */
    public static boolean viewParentInViewClass(ViewParent parent, Class fatherViewClass) {
        if (parent == null) {
            return false;
        }
        if (fatherViewClass.isInstance(parent)) {
            return true;
        } else {
            return viewParentInViewClass(parent.getParent(), fatherViewClass);
        }

    }

    public static void startAlphaAnimation(final View view, float fromAlpha, float toAlpha, int duration, boolean clearAnimation) {
        AnimationListener listener = null;
        // Clearing the animation when it ends removes the alpha held by setFillAfter, so the view
        // returns to its own drawing state.
        if (clearAnimation) {
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        startAlphaAnimation(view, fromAlpha, toAlpha, duration, listener);
    }

    public static void startAlphaAnimation(final View view, float fromAlpha, float toAlpha, int duration, AnimationListener listener) {
        LogUtil.i(tag, "startAlphaAnimation" + " fromAlpha = " + fromAlpha + " toAlpha = " + toAlpha + " listener = " + listener);
        if (view == null || fromAlpha < 0 || toAlpha < 0) {
            LogUtil.e(tag, "startAlphaAnimation" + " view is null" + " or from alpha < 0" + " or to alpha < 0");
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        if (listener != null)
            alphaAnimation.setAnimationListener(listener);

        view.startAnimation(alphaAnimation);
    }

    public static void toggleViewVisibleGone(View view, boolean animation) {
        if (view == null) {
            LogUtil.e(tag, "toggleViewVisibleGone view is null");
            return;
        }
        LogUtil.e(tag, "toggleViewVisibleGone");
        // A zero-length 0-to-0 fade first makes the view transparent so it does not flash at full
        // alpha when made visible. A 400 ms fade then brings it to 1.
        if (view.getVisibility() == View.GONE) {
            startAlphaAnimation(view, 0f, 0f, 0, animation);
            view.setVisibility(View.VISIBLE);
            startAlphaAnimation(view, 0f, 1f, 400, animation);
        } else {
            // Hiding always animates on this path, whatever the flag.
            hideView(view, true);
        }
    }

    public static void hideView(final View view, boolean animation) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // Without animation the view goes GONE at once. The fade below is still started, and its
        // end listener clears the animation and sets GONE again.
        if (!animation) {
            view.setVisibility(View.GONE);
        }
        ViewUtil.startAlphaAnimation(view, 1f, 0f, 400, new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                LogUtil.i(tag, "view = " + view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
