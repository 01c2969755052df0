package jp.co.dradanor.Snapeee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks at what a screen shows, as a user reads it. */
public final class TestViews {
    private TestViews() {
    }

    /** Whether a visible text view under root shows this text. */
    public static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
