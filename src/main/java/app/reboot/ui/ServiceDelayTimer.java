package app.reboot.ui;

import android.os.CountDownTimer;
import android.view.accessibility.AccessibilityWindowInfo;

import com.jallevio.rebootmetrial.PowerMenuService;

import java.util.List;

/**
 * A one-shot delay: ticks do nothing, and only onFinish acts, by tapping the step-one targets.
 */
public class ServiceDelayTimer extends CountDownTimer {
    public final PowerMenuService service;

    public ServiceDelayTimer(PowerMenuService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // No action required on tick
    }

    @Override
    public void onFinish() {
        try {
            List<AccessibilityWindowInfo> mylist = service.getWindows();
            for (AccessibilityWindowInfo nd : mylist) {
            }
            // Starts the step-one search from the active window's root at depth 0. Any exception
            // is swallowed.
            PowerMenuService.tapStepOneNodes(service, service.getRootInActiveWindow(), 0);
        } catch (Exception ignored) {}
    }
}
