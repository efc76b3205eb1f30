/*
 * When the countdown ends, decides whether the app stays enabled by comparing the server date in
 * remoteDate with todayDate, both yyyyMMdd strings. The day gap is stored in dayDifference. A gap
 * over 15 days, or a false remoteEnabled, disables the app, except on the first start, which is
 * always allowed. A disabled app shows a long toast and, three seconds later, cancels the
 * auto-reboot alarm, opens a store listing and finishes its task.
 */
package app.reboot.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RebootCountdownTimer extends CountDownTimer {
    public final MainActivity activity;

    public RebootCountdownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            this.activity.appEnabled = true;
            MainActivity mainActivity = this.activity;
            String dateString = mainActivity.remoteDate;
            String dateStringToday = mainActivity.todayDate;
            // 4 is the fallback gap. If either string fails to parse, the null Date makes getTime
            // throw inside this try, so days keeps 4, which is under the 15-day limit.
            int days = 4;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date date1 = null;
                Date date2 = null;
                try { date1 = format.parse(dateString); } catch (Exception ignore) {}
                try { date2 = format.parse(dateStringToday); } catch (Exception ignore) {}
                // The gap is absolute, so a remote date after today counts the same as one before
                // it: strings 20 days apart give 20, which exceeds 15. convert drops partial days,
                // and toIntExact throws on int overflow, which also leaves 4.
                long difference = Math.abs(date2.getTime() - date1.getTime());
                days = Math.toIntExact(TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS));
            } catch (Exception ignore) {}
            mainActivity.dayDifference = days;

            if (mainActivity.dayDifference > 15) {
                mainActivity.appEnabled = false;
                // Besides disabling the app, this commits twostepsreboot as false synchronously.
                mainActivity.prefs.edit().putBoolean("twostepsreboot", false).commit();
            }

            // remoteEnabled can only veto here: appEnabled stays true only if the day check did
            // not clear it and remoteEnabled is true.
            mainActivity.appEnabled = mainActivity.remoteEnabled && mainActivity.appEnabled;

            // The first run, detected by the absent FirstStart key, overrides both checks. Writing
            // the key means this happens only while the preferences lack it.
            if (!mainActivity.prefs.contains("FirstStart")) {
                mainActivity.appEnabled = true;
                mainActivity.prefs.edit().putBoolean("FirstStart", false).commit();
            }

            if (!mainActivity.appEnabled) {
                String firstLaunchMsg = mainActivity.getResources().getString(R.string.str7);
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(mainActivity.getBaseContext(), firstLaunchMsg, 1).show();
                // After a short delay, open the Play Store listing and exit the app.

                new CountDownTimer(3000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        try {
                            // Any failure in these three steps is swallowed, so a throw from one
                            // of them skips the steps after it.
                            MainActivity.cancelAutoRebootAlarm(mainActivity);
                            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.restartapp"));
                            mainActivity.startActivity(webIntent);
                            mainActivity.finishAndRemoveTask();
                        } catch (Exception ignore) {}
                    }
                }.start();
            }
        } catch (Exception ignore) {}
    }
}
