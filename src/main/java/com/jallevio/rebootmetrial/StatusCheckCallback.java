package com.jallevio.rebootmetrial;

import android.widget.Toast;

import app.reboot.ui.WebsiteCheckTimer;

import java.io.IOException;

/** Hears the status page's answer and hands it to WebsiteCheckTimer on the main thread. */
public class StatusCheckCallback {
    public final StatusCheckClient client;

    public StatusCheckCallback(StatusCheckClient client) {
        this.client = client;
    }

    public void onResponse(String body) {
        client.activity.runOnUiThread(() -> {
            client.activity.remoteEnabled = true;
            new WebsiteCheckTimer(this, 1000, 500, body).start();
        });
    }

    /** A failed request ends as WebsiteCheckTimer ends when the site is down. */
    public void onFailure(IOException error) {
        client.activity.runOnUiThread(() -> {
            MainActivity mainActivity = client.activity;
            mainActivity.appEnabled = false;
            Toast.makeText(mainActivity.getBaseContext(), "Our website is temporarily down. Please try again later. The app will now exit.", Toast.LENGTH_LONG).show();
            mainActivity.prepareExit();
            mainActivity.finishAndRemoveTask();
        });
    }
}
