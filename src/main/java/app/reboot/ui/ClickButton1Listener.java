/*
 * Forwards a click to the activity's button1 through callOnClick, which runs that view's click
 * listener directly; a missing view or a throwing listener is silently ignored.
 */
package app.reboot.ui;

import android.view.View;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

public class ClickButton1Listener implements View.OnClickListener {
    public final MainActivity activity;

    public ClickButton1Listener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.findViewById(R.id.button1).callOnClick();
        } catch (Exception ignore) {
        }
    }
}
