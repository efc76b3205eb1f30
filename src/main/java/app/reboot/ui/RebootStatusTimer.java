package app.reboot.ui;

import android.os.CountDownTimer;

import com.jallevio.rebootmetrial.PowerMenuService;

/**
 * A self-rescheduling timer. Each finish applies the reboot decision and starts a new 180000 ms (3
 * minute) timer with 1 s ticks.
 */
public class RebootStatusTimer extends CountDownTimer {
    public final PowerMenuService service;

    public RebootStatusTimer(PowerMenuService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // No action required on each tick
    }

    @Override
    public void onFinish() {
        // Everything runs in one try. If any step throws, the next timer is never started and the
        // cycle stops. A present twostepsreboot key forces the cancel path.
        try {
            // Check if "twostepsreboot" is present and needs resetting
            if (service.prefs.contains("twostepsreboot")) {
                service.rebootPending = false;
            }

            // If reboot is pending, schedule the reboot
            if (service.rebootPending) {
                service.scheduleAutoReboot();
            }

            // If reboot is not pending, cancel the reboot
            if (!service.rebootPending) {
                service.cancelAutoReboot();
            }

            // Cleanup DND and Audio state from preferences
            try {
                // DND_State and AudioMode are removed on every cycle, each in its own try, so one
                // failure does not skip the other.
                service.prefs.edit().remove("DND_State").commit();
            } catch (Exception ignored) {}

            try {
                service.prefs.edit().remove("AudioMode").commit();
            } catch (Exception ignored) {}

            // Set and start the next 3-minute timer
            new RebootStatusTimer(service, 180000, 1000).start();

        } catch (Exception ignored) {}
    }
}
