/*
 * Button listener that opens the activity's slider setup dialog before dismissing its own. An
 * exception from either call is swallowed, and one from the first leaves the current dialog
 * showing.
 */
package app.reboot.ui;

import android.app.AlertDialog;
import android.view.View;

import com.jallevio.rebootmetrial.MainActivity;

public class ConfirmAndDismissClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ConfirmAndDismissClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            MainActivity.showSliderSetupDialog(this.activity);
            this.dialog.dismiss();
        } catch (Exception ignore) {
        }
    }
}
