package com.gensee.utils;

import android.view.View;

/**
 * Slide a bar in (VISIBLE) or out (GONE at the end of the slide).
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    private static void slideIn(final View view, float fromX, float fromY) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.animate().translationX(0).translationY(0).setDuration(DURATION).start();
    }

    private static void slideOut(final View view, float toX, float toY) {
        view.animate().cancel();
        view.animate().translationX(toX).translationY(toY).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                }).start();
    }

    /** show: from the right edge */
    public static void enterRight2Left(View view) {
        slideIn(view, view.getWidth(), 0);
    }

    /** hide: out to the right */
    public static void enterLeft2Right(View view) {
        slideOut(view, view.getWidth(), 0);
    }

    /** show: up from the bottom */
    public static void fromBottomToUp(View view) {
        slideIn(view, 0, view.getHeight());
    }

    /** hide: down out of the bottom */
    public static void fromUpToBottom(View view) {
        slideOut(view, 0, view.getHeight());
    }

    /** show: down from the top */
    public static void enterUp2Bottom(View view) {
        slideIn(view, 0, -view.getHeight());
    }

    /** hide: up out of the top */
    public static void enterBottom2Up(View view) {
        slideOut(view, 0, -view.getHeight());
    }
}
