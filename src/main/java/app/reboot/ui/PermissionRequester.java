package app.reboot.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Requests only the runtime permissions not yet held. It keeps the last activity, request code and
 * callback so that handlePermissionResult can match the result.
 */
public class PermissionRequester {
    public Activity activity;
    public int requestCode;
    public PermissionCallback callback;

    public interface PermissionCallback {
        void resetFlag();
    }

    /**
     * If every permission is already granted, resetFlag() runs at once and no request is made. An
     * empty permissions array takes the same path.
     */
    public void requestMissingPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;

        ArrayList<String> missingPermissions = new ArrayList<>();
        boolean alreadyGranted = false;

        // Filter the permissions that are already granted
        for (String permission : permissions) {
            alreadyGranted = ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!alreadyGranted) {
                missingPermissions.add(permission);
            }
        }

        String[] finalPermissions = missingPermissions.toArray(new String[0]);

        // Request missing permissions
        if (finalPermissions.length == 0) {
            this.callback.resetFlag();
        } else {
            ActivityCompat.requestPermissions(this.activity, finalPermissions, requestCode);
        }
    }

    /**
     * Results with another request code are ignored. resetFlag() runs only when every entry is
     * granted. A denial or an empty result array shows a toast and clears keepAppOpen. That path
     * requires the callback to be a ResetFlagListener.
     */
    public void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                if (granted) {
                    this.callback.resetFlag();
                } else {
                    ResetFlagListener failureCallback = (ResetFlagListener) this.callback;
                    Toast.makeText(failureCallback.activity, "You may not be able to use simplified tap-target setup.", Toast.LENGTH_SHORT).show();
                    failureCallback.activity.keepAppOpen = false;
                }
            } else {
                ResetFlagListener failureCallback = (ResetFlagListener) this.callback;
                Toast.makeText(failureCallback.activity, "You may not be able to use simplified tap-target setup.", Toast.LENGTH_SHORT).show();
                failureCallback.activity.keepAppOpen = false;
            }
        }
    }
}
