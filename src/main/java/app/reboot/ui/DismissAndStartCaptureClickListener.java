/*
 * Button listener that closes its dialog, resets the capture retry counter and asks the system for
 * screen-capture permission with request code 1041.
 */
package app.reboot.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.view.View;

import com.jallevio.rebootmetrial.MainActivity;

public class DismissAndStartCaptureClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DismissAndStartCaptureClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            this.dialog.dismiss();
            // captureAttempts is the counter ScreenshotOverlayTimer checks before retrying, so
            // each new capture gets its two retries again before the setup dialog appears.
            this.activity.captureAttempts = 0;
            this.activity.startActivityForResult(((MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 1041);
        } catch (Exception ignore) {
        }
    }
}
