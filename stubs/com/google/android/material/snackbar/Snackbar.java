// Stand-in for Material's Snackbar (Material's resources need a newer aapt than Debian's): a line of text at the
// bottom of the layout, shown by j() until a(int) hides it; a new one shown replaces the one before.
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    private static Snackbar current;
    public final ViewGroup parent;
    public final TextView view;

    public Snackbar(View anchor, CharSequence text) {
        parent = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        view = new TextView(anchor.getContext());
        view.setText(text);
    }

    /** Shows the text. */
    public void j() {
        if (current != null) {
            current.a(0);
        }
        current = this;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Hides the text; the argument is the reason. */
    public void a(int event) {
        parent.removeView(view);
    }
}
