/*
 * Dialog button handler that only dismisses the dialog passed to onClick; the stored activity is
 * never touched.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DismissDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
