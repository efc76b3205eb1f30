/*
 * Dialog button handler that clears the activity's programmaticClick flag and then clicks switch3.
 * performClick runs the switch's listener at once, so that listener already sees the flag as
 * false.
 */
package app.reboot.ui;

import android.content.DialogInterface;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

public class DisableSwitchDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DisableSwitchDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.programmaticClick = false;
        this.activity.findViewById(R.id.switch3).performClick();
    }
}
