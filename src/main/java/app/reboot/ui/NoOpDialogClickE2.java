/*
 * Dialog button handler whose onClick is empty, so the button runs no app code when pressed beyond
 * the dialog's defaults.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class NoOpDialogClickE2 implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NoOpDialogClickE2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
