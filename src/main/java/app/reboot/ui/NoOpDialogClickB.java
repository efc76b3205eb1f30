/*
 * Dialog button handler whose onClick does nothing; a press leaves all app state as it was and
 * leaves closing to the dialog.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class NoOpDialogClickB implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NoOpDialogClickB(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
