package app.reboot.ui;

import android.app.AlertDialog;
import android.view.View;

import com.jallevio.rebootmetrial.MainActivity;

public class ClearPrefsAltListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ClearPrefsAltListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Removes the six setup keys, each with its own synchronous commit. The contains() checks make
     * absent keys a no-op.
     */
    @Override
    public void onClick(View v) {
        // A failure while clearing is swallowed, and the auto-setup dialog is still shown.
        try {
            // Remove stored tap-target preferences
            if (activity.prefs.contains("simpleSetupStepOne")) {
                activity.prefs.edit().remove("simpleSetupStepOne").commit();
            }
            if (activity.prefs.contains("simpleSetupStepTwo")) {
                activity.prefs.edit().remove("simpleSetupStepTwo").commit();
            }
            if (activity.prefs.contains("buttonTextStepOne")) {
                activity.prefs.edit().remove("buttonTextStepOne").commit();
            }
            if (activity.prefs.contains("buttonTextStepTwo")) {
                activity.prefs.edit().remove("buttonTextStepTwo").commit();
            }
            if (activity.prefs.contains("pauseBetweenClicks")) {
                activity.prefs.edit().remove("pauseBetweenClicks").commit();
            }
            if (activity.prefs.contains("showMenuOnly")) {
                activity.prefs.edit().remove("showMenuOnly").commit();
            }
        } catch (Exception ignored) {
        }
        // The next dialog opens before this one is dismissed. If opening it throws, this dialog
        // stays open.
        try {
            // Show the 'Auto Setup' dialog after preferences have been cleared
            MainActivity.showAutoSetupDialog(activity);
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
