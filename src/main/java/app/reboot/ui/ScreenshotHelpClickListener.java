/*
 * Button listener that runs button1's click handler and then shows a long toast asking the user to
 * take a screenshot and select it. If the click handler throws, the toast is skipped.
 */
package app.reboot.ui;

import android.view.View;
import android.widget.Toast;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

public class ScreenshotHelpClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ScreenshotHelpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.findViewById(R.id.button1).callOnClick();
            Toast.makeText(this.activity.getApplicationContext(), "Please take a screenshoot, then tap on 'Select Screenshot'.", Toast.LENGTH_LONG).show();
        } catch (Exception ignore) {
        }
    }
}
