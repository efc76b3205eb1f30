package app.reboot.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

/**
 * Saves the tap-target dialog's choices to prefs, then asks for the reboot time and closes the
 * dialog.
 */
public class TapTargetSaveListener implements View.OnClickListener {
    public final MainActivity activity;
    public final RadioButton stepOneRadio;
    public final RadioButton stepTwoRadio;
    public final EditText stepOneText;
    public final EditText stepTwoText;
    public final SeekBar pauseBar;
    public final AlertDialog dialog;

    public TapTargetSaveListener(MainActivity activity, RadioButton stepOneRadio, RadioButton stepTwoRadio, EditText stepOneText, EditText stepTwoText, SeekBar pauseBar, AlertDialog dialog) {
        this.activity = activity;
        this.stepOneRadio = stepOneRadio;
        this.stepTwoRadio = stepTwoRadio;
        this.stepOneText = stepOneText;
        this.stepTwoText = stepTwoText;
        this.pauseBar = pauseBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // Save radio button selection
            if (stepOneRadio.isChecked()) {
                activity.prefs.edit().putBoolean("simpleSetupStepOne", true).commit();
                activity.prefs.edit().putBoolean("simpleSetupStepTwo", false).commit();
            }
            if (stepTwoRadio.isChecked()) {
                activity.prefs.edit().putBoolean("simpleSetupStepOne", false).commit();
                activity.prefs.edit().putBoolean("simpleSetupStepTwo", true).commit();
            }
        } catch (Exception ignored) {
            return;
        }

        try {
            // Save step text inputs
            String stepOneDefaultText = "";
            String stepTwoDefaultText = "";

            try {
                stepOneDefaultText = stepOneText.getText().toString();
                stepTwoDefaultText = stepTwoText.getText().toString();
            } catch (Exception ignored) {}

            // Store the text inputs in preferences
            activity.prefs.edit().putString("buttonTextStepOne", stepOneDefaultText).commit();
            activity.prefs.edit().putString("buttonTextStepTwo", stepTwoDefaultText).commit();

            // Save the pause seekbar progress value
            try {
                // Stores the raw progress value. Readers default to 1 when the key is absent.
                int pauseBetweenClicks = pauseBar.getProgress();
                activity.prefs.edit().putInt("pauseBetweenClicks", pauseBetweenClicks).commit();
            } catch (Exception ignored) {}

            // Show a Snackbar confirming the settings have been saved
            activity.snackbar = activity.createSnackbar(activity.findViewById(R.id.rootView), "Tap target settings completed. Please set the reboot time.");
            activity.snackbar.show();
            // awaitingRebootTime is set before textView3 is clicked. The dialog is dismissed last
            // and stays open if any earlier step throws.
            activity.awaitingRebootTime = true;
            activity.findViewById(R.id.textView3).performClick();

            dialog.dismiss();  // Dismiss the dialog
        } catch (Exception ignored) {}
    }
}
