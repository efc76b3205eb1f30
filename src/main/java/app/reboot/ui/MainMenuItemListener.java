package app.reboot.ui;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.PowerMenuService;
import com.jallevio.rebootmetrial.R;

public class MainMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled id returns true even when its body throws, so the click counts as consumed.
        // Unknown ids return false.
        int id = item.getItemId();

        switch (id) {
            case R.id.testtarget:
                try {
                    // Tap target test dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                    String title = activity.getResources().getString(R.string.setup_16);
                    String message = activity.getResources().getString(R.string.setup_21);
                    builder.setTitle(title).setMessage(message);
                    builder.setPositiveButton(activity.getResources().getString(R.string.main_activ27), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The PowerMenuService component is enabled before the broadcast.
                            // DONT_KILL_APP keeps this process running while the component state
                            // changes.
                            ComponentName cn = new ComponentName(activity.getApplicationContext(), PowerMenuService.class);
                            PackageManager pm = activity.getApplicationContext().getPackageManager();
                            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            Intent rebootIntent = new Intent("com.jallevio.rebootmetrial.ACCESSIBILITY_ACTION");
                            rebootIntent.putExtra("action", AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                            rebootIntent.putExtra("startclick", "clickme");

                            // Tap-target extras are added only when a step-one text is saved.
                            // Otherwise the broadcast carries just action and startclick.
                            if (activity.prefs.contains("buttonTextStepOne")) {
                                activity.buttonTextStepOne = activity.prefs.getString("buttonTextStepOne", "Restart");
                                activity.buttonTextStepTwo = activity.prefs.getString("buttonTextStepTwo", "Tap to reboot");
                                activity.twoStepsEnabled = false;
                                // A missing simpleSetupStepTwo key reads as false, so steps_No
                                // becomes "one_step".
                                activity.twoStepsEnabled = activity.prefs.getBoolean("simpleSetupStepTwo", false);
                                String stepsNo = activity.twoStepsEnabled ? "two_steps" : "one_step";
                                // The pause defaults to 1 when the key is absent.
                                activity.pauseValue = activity.prefs.getInt("pauseBetweenClicks", 1);
                                rebootIntent.putExtra("steps_No", stepsNo);
                                rebootIntent.putExtra("to_doit", activity.buttonTextStepOne);
                                rebootIntent.putExtra("pauseValue", activity.pauseValue);
                                // to_doit_step2 is sent only in two-step mode, so a receiver must
                                // treat it as optional.
                                if (activity.twoStepsEnabled) {
                                    rebootIntent.putExtra("to_doit_step2", activity.buttonTextStepTwo);
                                }
                            }
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this process get it.
                            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(rebootIntent);
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.main_activ8), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The background is applied after show(). A failure here is swallowed and
                    // leaves the dialog visible.
                    alert.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
                } catch (Exception ignored) {}
                return true;

            case R.id.startwizard:
                try {
                    // Resets wizard state: wizardstarted is removed and wizardcompleted is set to
                    // true. The tap-target keys are then cleared as in the clear-prefs listeners.
                    activity.awaitingRebootTime = Boolean.FALSE;
                    activity.prefs.edit().remove("wizardstarted").commit();
                    activity.prefs.edit().putBoolean("wizardcompleted", true).commit();

                    try {
                        // Clean up prefs if they exist
                        if (activity.prefs.contains("simpleSetupStepOne")) {
                            activity.prefs.edit().remove("simpleSetupStepOne").commit();
                        }
                        if (activity.prefs.contains("simpleSetupStepTwo")) {
                            activity.prefs.edit().remove("simpleSetupStepTwo").commit();
                        }
                        if (activity.prefs.contains("buttonTextStepOne")) {
                            activity.prefs.edit().remove("buttonTextStepOne").commit();
                        }
                        if (activity.prefs.contains("buttonTextStepTwo")) {
                            activity.prefs.edit().remove("buttonTextStepTwo").commit();
                        }
                        if (activity.prefs.contains("pauseBetweenClicks")) {
                            activity.prefs.edit().remove("pauseBetweenClicks").commit();
                        }
                        if (activity.prefs.contains("showMenuOnly")) {
                            activity.prefs.edit().remove("showMenuOnly").commit();
                        }
                    } catch (Exception ignored) {}

                    // Restart activity
                    new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {}
                        @Override
                        public void onFinish() {
                            Intent reset = new Intent(activity, MainActivity.class);
                            activity.startActivity(reset);
                        }
                    }.start();
                    activity.finishAndRemoveTask();
                } catch (Exception ignored) {}
                return true;

            case R.id.showpwrmenu:
                try {
                    // Reuses button1's own click handler. If the view is missing, the exception is
                    // swallowed and the item still returns true.
                    Button bt1v = activity.findViewById(R.id.button1);
                    bt1v.callOnClick();
                } catch (Exception ignored) {}
                return true;

            case R.id.help:
                try {
                    // Help layout
                    activity.helpLayout = activity.findViewById(R.id.layouthelp);
                    // Acts only while the help layout is hidden, so choosing Help again changes
                    // nothing. The main controls are hidden and helpVisible is set before helpBtn1
                    // is clicked.
                    if (!activity.helpLayout.isShown()) {
                        TextView rebootTimeText = activity.findViewById(R.id.textView3);
                        Switch autoRebootSwitch = activity.findViewById(R.id.switch3);
                        Switch muteSwitch = activity.findViewById(R.id.switch4);
                        rebootTimeText.setVisibility(View.GONE);
                        autoRebootSwitch.setVisibility(View.GONE);
                        muteSwitch.setVisibility(View.GONE);
                        Button testButton1 = activity.findViewById(R.id.button_test1);
                        Button testButton2 = activity.findViewById(R.id.button_test2);
                        Button testButton3 = activity.findViewById(R.id.button_test3);
                        Button testButton4 = activity.findViewById(R.id.button_test4);
                        Button testButton5 = activity.findViewById(R.id.button_test5);
                        Button testButton6 = activity.findViewById(R.id.button_test6);
                        Button menuButton = activity.findViewById(R.id.button_menu);
                        testButton1.setVisibility(View.GONE);
                        testButton2.setVisibility(View.GONE);
                        testButton3.setVisibility(View.GONE);
                        testButton4.setVisibility(View.GONE);
                        testButton5.setVisibility(View.GONE);
                        testButton6.setVisibility(View.GONE);
                        menuButton.setVisibility(View.GONE);
                        activity.helpLayout.setVisibility(View.VISIBLE);
                        activity.helpVisible = true;

                        // Runs helpBtn1's click handler as if the user had pressed it.
                        Button helpButton = activity.findViewById(R.id.helpBtn1);
                        helpButton.callOnClick();
                    }
                } catch (Exception ignored) {}
                return true;

            case R.id.activatesrvc:
                try {
                    // Start Accessibility Settings
                    Intent openSettingsIntent = new Intent();
                    openSettingsIntent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    activity.startActivity(openSettingsIntent);
                    // Both flags are set only after startActivity returns. If Settings fails to
                    // launch, they keep their old values.
                    activity.accessibilityDialogShown = true;
                    activity.accessibilityPending = true;
                } catch (Exception ignored) {}
                return true;

            case R.id.shareapp:
                try {
                    // Share app functionality
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                    // The text is the localized prefix, then a store URL built from
                    // getPackageName(), then two newlines.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.main_activ25) + "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n");
                    // A chooser is used, so the user picks the sharing app each time.
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.main_activ26)));
                } catch (Exception ignored) {}
                return true;

            case R.id.rateapp:
                try {
                    // Rate app functionality
                    MainActivity.promptRating(activity);
                } catch (Exception ignored) {}
                return true;

            default:
                return false;
        }
    }
}
