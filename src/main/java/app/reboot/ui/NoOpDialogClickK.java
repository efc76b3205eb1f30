/*
 * Dialog button handler whose onClick does nothing, so a press leaves app state unchanged and any
 * closing to the dialog.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class NoOpDialogClickK implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NoOpDialogClickK(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
