/*
 * PermissionRequester callback that clears the activity's pickingImage flag whenever resetFlag is
 * invoked.
 */
package app.reboot.ui;

import com.jallevio.rebootmetrial.MainActivity;

public class ResetFlagListener implements PermissionRequester.PermissionCallback {
    public final MainActivity activity;

    public ResetFlagListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resetFlag() {
        this.activity.pickingImage = false;
    }
}
