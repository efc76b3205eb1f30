package com.jallevio.rebootmetrial;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Turns the alarm that PowerMenuService.scheduleAutoReboot sets into the service's reboot broadcast. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the alarm's intent carries this extra pair, so any other broadcast reaching this
        // receiver is ignored.
        if ("itstime".equals(intent.getStringExtra("srvcstarted"))) {
            Intent reboot = new Intent("com.jallevio.rebootmetrial.ACCESSIBILITY_ACTION");
            // These are the same action and extra that the tests send to start a reboot, so the
            // alarm reboots just as a manual request does.
            reboot.putExtra("action", AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
            reboot.putExtra("startclick", "clickme");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(reboot);
        }
    }
}
