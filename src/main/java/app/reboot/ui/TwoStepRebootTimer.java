package app.reboot.ui;

import android.os.CountDownTimer;

import com.jallevio.rebootmetrial.PowerMenuService;

public class TwoStepRebootTimer extends CountDownTimer {
    public final PowerMenuService service;

    public TwoStepRebootTimer(PowerMenuService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Count the timer's ticks
        service.tickCount++;
    }

    @Override
    public void onFinish() {
        try {
            // A present twostepsreboot key disables the action. It is a different key from
            // two_steps_reboot, which selects two-step mode.
            if (service.prefs.contains("twostepsreboot")) {
                service.rebootPending = false;
            }

            if (service.rebootPending) {
                // Single-step mode repeats step one each round at tapX/tapY: a swipe when
                // step_one_slider exists, otherwise a tap.
                if (!service.prefs.contains("two_steps_reboot")) {
                    if (!service.prefs.contains("step_one_slider")) {
                        service.tap(service.tapX, service.tapY);
                    } else {
                        service.swipe(service.tapX, service.tapY, service.sliderX, service.sliderY);
                    }
                    service.tapCount++;
                } else {
                    // Handle the two-step reboot logic
                    service.tapCount++;
                    // tapCount is incremented first, so odd counts (1, 3, 5) run step one and even
                    // counts (2, 4, 6) run step two.
                    if (service.tapCount % 2 != 0) {
                        if (service.prefs.contains("step_one_slider")) {
                            service.swipe(service.tapX, service.tapY, service.sliderX, service.sliderY);
                        } else {
                            service.tap(service.tapX, service.tapY);
                        }
                    } else {
                        // Parses "x:y": for example, "540:1200" gives stepTwoX 540 and stepTwoY
                        // 1200, with "100:100" as the default. A malformed value throws, and this
                        // round ends without rescheduling.
                        String current_target = service.prefs.getString("two_steps_reboot", "100:100");
                        String[] afterSplit = current_target.split(":");
                        service.stepTwoX = Integer.parseInt(String.valueOf(afterSplit[0]));
                        service.stepTwoY = Integer.parseInt(String.valueOf(afterSplit[1]));

                        if (service.prefs.contains("step_two_slider")) {
                            String target_coordinates = service.prefs.getString("step_two_slider_target", "100:100");
                            String[] afterSplitStepTwo = target_coordinates.split(":");
                            // sliderX/sliderY now hold the step-two slider target and keep it for
                            // later step-one swipes.
                            service.sliderX = Integer.parseInt(String.valueOf(afterSplitStepTwo[0]));
                            service.sliderY = Integer.parseInt(String.valueOf(afterSplitStepTwo[1]));
                            service.swipe(service.stepTwoX, service.stepTwoY, service.sliderX, service.sliderY);
                        } else {
                            service.tap(service.stepTwoX, service.stepTwoY);
                        }
                    }
                }

                // Counting from 0, rounds continue through the seventh action. After that tapCount
                // resets to 0 and no new countdown starts.
                if (service.tapCount <= 6) {
                    PowerMenuService.startRebootCountdown(service);
                } else {
                    service.tapCount = 0;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
