/*
 * Button listener that opens the system document picker for an image with request code 2262 and
 * puts the activity into step-one target setup. pickingImage and settingStepOne become true,
 * settingStepTwo and both capture flags become false, and the dialog is dismissed.
 */
package app.reboot.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jallevio.rebootmetrial.MainActivity;

public class PickImageAltClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public PickImageAltClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent imageIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            imageIntent.setType("image/*");
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            this.activity.startActivityForResult(imageIntent, 2262);
            // The flags are set after the picker is launched, so if the launch throws, the catch
            // skips every later line and the state and dialog stay unchanged.
            this.activity.pickingImage = true;
            this.activity.settingStepOne = true;
            this.activity.settingStepTwo = false;
            this.dialog.dismiss();
            this.activity.captureStepOne = false;
            this.activity.captureStepTwo = false;
        } catch (Exception ignore) {
        }
    }
}
