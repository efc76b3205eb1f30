/*
 * Confirm handler for a dialog with two radio buttons. It records which reboot steps use a slider,
 * then opens the screenshot prompt and closes the dialog. ScreenshotOverlayTimer reads
 * step_one_slider and step_two_slider to decide whether to save the drag end point as a slider
 * target.
 */
package app.reboot.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import com.jallevio.rebootmetrial.MainActivity;

public class StepsConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final RadioButton stepOneRadio;
    public final RadioButton stepTwoRadio;
    public final AlertDialog dialog;

    public StepsConfirmClickListener(MainActivity activity, RadioButton rb1, RadioButton rb2, AlertDialog dialog) {
        this.activity = activity;
        this.stepOneRadio = rb1;
        this.stepTwoRadio = rb2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // Both keys are removed first, so an unchecked radio leaves no earlier true value;
            // sliderEnabled is only ever set true here, never cleared.
            this.activity.prefs.edit().remove("step_one_slider").commit();
            this.activity.prefs.edit().remove("step_two_slider").commit();
            if (this.stepOneRadio.isChecked()) {
                this.activity.prefs.edit().putBoolean("step_one_slider", true).commit();
                this.activity.sliderEnabled = true;
            }
            if (this.stepTwoRadio.isChecked()) {
                this.activity.prefs.edit().putBoolean("step_two_slider", true).commit();
                this.activity.sliderEnabled = true;
            }
            MainActivity.showScreenshotPrompt(this.activity);
            this.dialog.dismiss();
        } catch (Exception ignore) {
        }
    }
}
