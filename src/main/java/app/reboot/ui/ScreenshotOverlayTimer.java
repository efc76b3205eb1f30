/*
 * When the countdown ends, loads the screenshot saved at the activity's screenshotPath and, if it
 * decodes, shows it full screen so the user can touch the point to tap and, for slider steps, drag
 * to the target. The touch is saved to preferences for step one or step two, depending on the
 * activity's settingStepOne and settingStepTwo flags. After saving, the normal controls come back
 * and the flow moves on to the second-step dialog or the reboot-time prompt. If the file is
 * missing, too small or undecodable, the activity's blink timer is started while captureAttempts
 * is below 2, and the setup dialog opens at 2.
 */
package app.reboot.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.R;

import java.io.File;

public class ScreenshotOverlayTimer extends CountDownTimer {
    public final MainActivity activity;

    public ScreenshotOverlayTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        final MainActivity mainActivity = this.activity;
        // The file must exist and be larger than 1024 bytes before decoding is tried; a smaller
        // file is handled like a missing one and goes to the retry branch.
        final File screenshotFile = new File(mainActivity.screenshotPath);
        final boolean fileOk = screenshotFile.exists();
        final boolean fileSizeOk = screenshotFile.length() > 1024;
        try {
            // BitmapFactory.decodeFile returns null for data it cannot decode, which also sends
            // control to the retry branch.
            final Bitmap decodedBitmap = fileOk && fileSizeOk ? BitmapFactory.decodeFile(mainActivity.screenshotPath) : null;
            if (decodedBitmap != null) {
                Bitmap screenshotBitmap = Bitmap.createBitmap(decodedBitmap);

                // Also deletes the file one second later, in addition to the immediate delete at
                // the end of this branch; File.delete simply returns false if the file is already
                // gone.
                new CountDownTimer(1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        try {
                            screenshotFile.delete();
                        } catch (Exception ignore) {}
                    }
                }.start();

                // Show image for target selection
                if (!mainActivity.coordinatesLayout.isShown()) {
                    // The action bar, status bar and main controls stay hidden while the overlay
                    // is up, and the ACTION_UP branch restores each of them, so any control hidden
                    // here must also be shown again there. The whole block is skipped if the
                    // overlay is already showing, so a second finish does not replace the image or
                    // its listeners.
                    mainActivity.getActionBar().hide();
                    // Hide the status bar while the screenshot is shown.
                    final View decorView = mainActivity.getWindow().getDecorView();
                    // Below API 30 (R) the system UI flag hides the status bar; from R on, the
                    // WindowInsetsController does it. The restore step uses the same split.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else {
                        decorView.getWindowInsetsController().hide(WindowInsets.Type.statusBars());
                    }
                    final TextView rebootTimeText = mainActivity.findViewById(R.id.textView3);
                    final Switch autoRebootSwitch = mainActivity.findViewById(R.id.switch3);
                    final Switch muteSwitch = mainActivity.findViewById(R.id.switch4);
                    Button buttonTest1 = mainActivity.findViewById(R.id.button_test1);
                    Button buttonTest2 = mainActivity.findViewById(R.id.button_test2);
                    Button buttonTest3 = mainActivity.findViewById(R.id.button_test3);
                    Button buttonTest4 = mainActivity.findViewById(R.id.button_test4);
                    Button buttonTest5 = mainActivity.findViewById(R.id.button_test5);
                    Button buttonTest6 = mainActivity.findViewById(R.id.button_test6);
                    Button buttonMenu = mainActivity.findViewById(R.id.button_menu);
                    buttonTest1.setVisibility(View.GONE);
                    buttonTest2.setVisibility(View.GONE);
                    buttonTest3.setVisibility(View.GONE);
                    buttonTest4.setVisibility(View.GONE);
                    buttonTest5.setVisibility(View.GONE);
                    buttonTest6.setVisibility(View.GONE);
                    buttonMenu.setVisibility(View.GONE);
                    rebootTimeText.setVisibility(View.GONE);
                    autoRebootSwitch.setVisibility(View.GONE);
                    muteSwitch.setVisibility(View.GONE);

                    mainActivity.coordinatesLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = mainActivity.coordinatesLayout.findViewById(R.id.imageView);
                    imageView.setImageBitmap(screenshotBitmap);
                    // Shows a snackbar with string str201 over the image; the first touch
                    // dismisses it.
                    mainActivity.snackbar = mainActivity.createSnackbar(mainActivity.findViewById(R.id.rootView), mainActivity.getResources().getString(R.string.str201));
                    mainActivity.snackbar.show();
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        // Down and up points are kept between events as "x:y" strings in the image
                        // view's own coordinates, truncated to whole pixels: a press at (120.7,
                        // 300.2) stores "120:300".
                        public String downPoint = "";
                        public String upPoint = "";
                        public int downX = 0;
                        public int downY = 0;
                        public int upX = 0;
                        public int upY = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            try {
                                // Any touch dismisses the instruction snackbar; the catch covers a
                                // snackbar that is missing.
                                mainActivity.snackbar.dismiss();
                            } catch (Exception ignore) {}
                            int action = event.getAction();
                            // Move events are ignored. Only the press and release are recorded, so
                            // a drag yields a start point and an end point.
                            if (action == MotionEvent.ACTION_DOWN) {
                                downX = (int) event.getX();
                                downY = (int) event.getY();
                                downPoint = downX + ":" + downY;
                            } else if (action == MotionEvent.ACTION_UP) {
                                upX = (int) event.getX();
                                upY = (int) event.getY();
                                upPoint = upX + ":" + upY;
                                // Step one saves the press point as where_to_tap and, only when
                                // step_one_slider is true, the release point as the slider target.
                                // Removing two_steps_reboot means a new step one discards any
                                // earlier second step, which then has to be set again. All waiting
                                // flags are cleared so this branch runs once per selection.
                                if (mainActivity.settingStepOne) {
                                    mainActivity.prefs.edit().putString("where_to_tap", downPoint).apply();
                                    if (mainActivity.prefs.getBoolean("step_one_slider", false)) {
                                        mainActivity.prefs.edit().putString("step_one_slider_target", upPoint).apply();
                                    }
                                    mainActivity.prefs.edit().remove("two_steps_reboot").apply();
                                    mainActivity.awaitingTap = false;
                                    mainActivity.pickingImage = false;
                                    mainActivity.awaitingSlide = false;
                                    mainActivity.awaitingTarget = false;
                                    mainActivity.settingStepOne = false;
                                }
                                // Step two stores its press point under two_steps_reboot and, when
                                // step_two_slider is true, its release point as the step-two
                                // slider target.
                                if (mainActivity.settingStepTwo) {
                                    mainActivity.prefs.edit().putString("two_steps_reboot", downPoint).apply();
                                    if (mainActivity.prefs.getBoolean("step_two_slider", false)) {
                                        mainActivity.prefs.edit().putString("step_two_slider_target", upPoint).apply();
                                    }
                                    mainActivity.awaitingTap = false;
                                    mainActivity.pickingImage = false;
                                    mainActivity.awaitingSlide = false;
                                    mainActivity.awaitingTarget = false;
                                    mainActivity.settingStepTwo = false;
                                }
                                // The controls hidden when the overlay opened are made visible
                                // again, and the status bar is restored using the same API split.
                                rebootTimeText.setVisibility(View.VISIBLE);
                                autoRebootSwitch.setVisibility(View.VISIBLE);
                                muteSwitch.setVisibility(View.VISIBLE);
                                Button testButton1 = mainActivity.findViewById(R.id.button_test1);
                                Button testButton2 = mainActivity.findViewById(R.id.button_test2);
                                Button testButton3 = mainActivity.findViewById(R.id.button_test3);
                                Button testButton4 = mainActivity.findViewById(R.id.button_test4);
                                Button testButton5 = mainActivity.findViewById(R.id.button_test5);
                                Button testButton6 = mainActivity.findViewById(R.id.button_test6);
                                Button menuButton = mainActivity.findViewById(R.id.button_menu);
                                testButton1.setVisibility(View.VISIBLE);
                                testButton2.setVisibility(View.VISIBLE);
                                testButton3.setVisibility(View.VISIBLE);
                                testButton4.setVisibility(View.VISIBLE);
                                testButton5.setVisibility(View.VISIBLE);
                                testButton6.setVisibility(View.VISIBLE);
                                menuButton.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                } else {
                                    decorView.getWindowInsetsController().show(WindowInsets.Type.statusBars());
                                }
                                mainActivity.coordinatesLayout.setVisibility(View.GONE);
                                // secondStepPrompted being true means this release finished step
                                // two after the second-step dialog, so the user is sent on to set
                                // the reboot time. programmaticClick is set before clicking
                                // textView3 so that its handler can tell the click came from code.
                                if (mainActivity.secondStepPrompted) {
                                    mainActivity.snackbar = mainActivity.createSnackbar(mainActivity.findViewById(R.id.rootView),
                                            "Tap target settings completed. Please set the reboot time.");
                                    mainActivity.snackbar.show();
                                    mainActivity.programmaticClick = true;
                                    mainActivity.findViewById(R.id.textView3).performClick();
                                }
                                // Single-step mode goes straight to the reboot time. In two-step
                                // mode the first finished touch sets secondStepPrompted and opens
                                // the second-step dialog, and the next finished touch goes through
                                // the branch above.
                                if (!mainActivity.twoStepMode) {
                                    mainActivity.snackbar = mainActivity.createSnackbar(mainActivity.findViewById(R.id.rootView),
                                            "Tap target settings completed. Please set the reboot time.");
                                    mainActivity.snackbar.show();
                                    mainActivity.programmaticClick = true;
                                    mainActivity.findViewById(R.id.textView3).performClick();
                                } else if (!mainActivity.secondStepPrompted) {
                                    mainActivity.secondStepPrompted = true;
                                    MainActivity.showSecondStepDialog(mainActivity);
                                }
                            }
                            // Returning true consumes every event, which is what keeps the
                            // ACTION_UP that follows each ACTION_DOWN coming to this listener.
                            return true;
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            String toastMessage = "X & Y - " + location[0] + " " + location[1];
                            Toast toast = Toast.makeText(mainActivity.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
                            toast.show();
                            mainActivity.coordinatesLayout.setVisibility(View.GONE);
                        }
                    });
                }
                // Deletes the screenshot once this branch is done with it, whether or not the
                // overlay was built.
                new File(mainActivity.screenshotPath).delete();
            } else {
                // Screenshot missing, too small or not an image: retry, then fall back to the setup dialog
                if (mainActivity.captureAttempts < 2) {
                    // With captureAttempts at 0 or 1 the blink timer runs again; at 2 the setup
                    // dialog opens instead; at 3 or more nothing is shown. For example, three
                    // failures in a row give blink, blink, then the dialog.
                    MainActivity.startBlinkTimer(mainActivity);
                } else if (mainActivity.captureAttempts == 2) {
                    MainActivity.showScreenshotSetupDialog(mainActivity);
                }
                // The counter rises on every failure. DismissAndStartCaptureClickListener sets it
                // back to 0 when a new capture starts.
                mainActivity.captureAttempts = mainActivity.captureAttempts + 1;
            }
        } catch (Exception ignore) {
        }
    }
}
