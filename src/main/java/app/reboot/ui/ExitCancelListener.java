package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;

public class ExitCancelListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty: the AlertDialog closes itself after a button click, so nothing else runs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action required
    }
}
