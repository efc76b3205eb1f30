/*
 * Empty dialog button handler: onClick runs no code, so a press on the button gets only the
 * dialog's default behavior.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class NoOpDialogClickD implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NoOpDialogClickD(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
