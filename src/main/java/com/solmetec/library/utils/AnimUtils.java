/*
 * Stateless helper that plays a two-step scale pulse on a view: up to 1.2 over 100 ms, then back
 * to 1 over 100 ms.
 */
package com.solmetec.library.utils;

import android.view.View;

/**
 * Click feedback: a tapped button swells a little and settles back.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    public static void animate(final View view) {
        // Cancelling first makes a fast second tap restart the pulse from the current scale.
        view.animate().cancel();
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }
}
