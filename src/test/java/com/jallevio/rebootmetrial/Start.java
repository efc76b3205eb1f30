package com.jallevio.rebootmetrial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app in its host: Robolectric launches MainActivity, creates PowerMenuService and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Only onCreate runs here; the service is never started or bound.
        Robolectric.buildService(PowerMenuService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Main screen of " + activity.getTitle() + ":");
        print(activity.findViewById(R.id.rootView));
        // Throws a NullPointerException if the start opened no dialog. A first start is expected
        // to show the setup chooser.
        System.out.println("Open dialog: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    /**
     * Prints visible, non-empty texts depth-first in layout order. Children of a hidden group are
     * still visited but print nothing, because isShown also checks ancestors.
     */
    private static void print(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
