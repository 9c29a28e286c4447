package app.dns.util;

import android.view.View;

/**
 * Scales plan cards: 1.07 for the focused or selected card, 1 to reset the other one.
 */
public class ScaleAnimator {

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}
