package com.jallevio.rebootmetrial;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Asks the status page (the setting status_url) for the page that holds this install's entry, off the main thread. */
public class StatusCheckClient {
    public final MainActivity activity;
    /** The text that stands before this install's entry on the status page. */
    public final String marker;

    public StatusCheckClient(MainActivity activity, String marker) {
        this.activity = activity;
        this.marker = marker;
    }

    public void check(StatusCheckCallback callback) {
        String address = activity.getString(R.string.status_url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    callback.onResponse(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
                }
            } catch (IOException e) {
                callback.onFailure(e);
            }
        }).start();
    }
}
