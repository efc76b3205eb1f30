// Stand-in for Material's Snackbar (Material's resources need a newer aapt than Debian's): a line of white text on a
// dark bar at the bottom of the layout, made by make(), shown by show() until dismiss() hides it; a new one shown
// replaces the one before.
// The app's only duration is LENGTH_INDEFINITE, so the duration is not kept.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    private static Snackbar current;
    public static final int LENGTH_INDEFINITE = -2;
    public final ViewGroup parent;
    public final TextView view;

    public static Snackbar make(View anchor, CharSequence text, int duration) {
        return new Snackbar(anchor, text);
    }

    private Snackbar(View anchor, CharSequence text) {
        // Material searches upward for a CoordinatorLayout or the content frame; this uses the
        // anchor or its parent.
        parent = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * anchor.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    /** Shows the text. */
    public void show() {
        if (current != null) {
            current.dismiss();
        }
        current = this;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Hides the text. */
    public void dismiss() {
        parent.removeView(view);
    }
}
