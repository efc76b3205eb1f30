package com.jallevio.rebootmetrial;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import app.reboot.ui.AdLoadCallback;
import app.reboot.ui.ApplyAndDismissClickListener;
import app.reboot.ui.ClearPrefsAltListener;
import app.reboot.ui.ClearPrefsListener;
import app.reboot.ui.ConfirmAndDismissClickListener;
import app.reboot.ui.DialogActionClickListener;
import app.reboot.ui.DialogActionClickListenerB;
import app.reboot.ui.DisableSwitchDialogClickListener;
import app.reboot.ui.DismissAndStartCaptureClickListener;
import app.reboot.ui.MainMenuItemListener;
import app.reboot.ui.PauseSeekBarListener;
import app.reboot.ui.PermissionRequester;
import app.reboot.ui.PickImageAltClickListener;
import app.reboot.ui.PickImageClickListener;
import app.reboot.ui.ResetFlagListener;
import app.reboot.ui.ScreenshotHelpClickListener;
import app.reboot.ui.ScreenshotOverlayTimer;
import app.reboot.ui.SetupCancelListener;
import app.reboot.ui.StepsConfirmClickListener;
import app.reboot.ui.TapTargetCancelListener;
import app.reboot.ui.TapTargetSaveListener;
import app.reboot.ui.WizardCancelListener;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringJoiner;

/**
 * Main screen and setup wizard. The fields are public because the listeners in app.reboot.ui read
 * and write them as the wizard moves on.
 */
public class MainActivity extends Activity {
    /**
     * Day i is stored as the digit i + 1, which matches Calendar.DAY_OF_WEEK (Sunday is 1). For
     * example, Monday is stored as "2".
     */
    public static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public SharedPreferences prefs;
    public boolean pickingImage = false;
    public boolean keepAppOpen = false;
    public boolean programmaticClick = false;
    public int captureAttempts = 0;
    public String buttonTextStepOne = "Restart";
    public String buttonTextStepTwo = "Tap to reboot";
    public boolean twoStepsEnabled = false;
    public int pauseValue = 1;
    public Boolean awaitingRebootTime = false;
    public View helpLayout;
    public boolean helpVisible = false;
    public boolean accessibilityDialogShown = false;
    public boolean accessibilityPending = false;
    public boolean settingStepOne = false;
    public boolean settingStepTwo = false;
    public boolean captureStepOne = false;
    public boolean captureStepTwo = false;
    public boolean twoStepMode = false;
    public boolean appEnabled = false;
    public boolean remoteEnabled = false;
    public String remoteDate = "";
    public String todayDate = "";
    public int dayDifference = 0;
    public String screenshotPath;
    public View coordinatesLayout;
    public Snackbar snackbar;
    public boolean awaitingTap = false;
    public boolean awaitingSlide = false;
    public boolean awaitingTarget = false;
    public boolean secondStepPrompted = false;
    public boolean sliderEnabled = false;
    public final PermissionRequester permissionRequester = new PermissionRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The service, showPowerMenu and the tests open these preferences by the same name, so a
        // rename has to reach all of them.
        prefs = getSharedPreferences("myOptions", MODE_PRIVATE);
        // Both the capture service and a picked image are written to this one path. Each new
        // screenshot replaces the last.
        screenshotPath = new File(getFilesDir(), "screenshot.png").getPath();
        helpLayout = findViewById(R.id.layouthelp);
        coordinatesLayout = findViewById(R.id.layoutcoordinates);

        findViewById(R.id.button1).setOnClickListener(v -> showPowerMenu(this));
        Switch autoReboot = findViewById(R.id.switch3);
        // The switch uses a click listener, not a checked-change one, so setChecked from code in
        // pickRebootTime does not run onAutoRebootClicked.
        autoReboot.setChecked(prefs.getBoolean("auto_reboot", false));
        autoReboot.setOnClickListener(v -> onAutoRebootClicked(autoReboot.isChecked()));
        Switch mute = findViewById(R.id.switch4);
        // The state is set before the listener is added, so restoring the saved value writes
        // nothing back.
        mute.setChecked(prefs.getBoolean("mute_on_reboot", false));
        mute.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean("mute_on_reboot", checked).commit());
        showRebootTime();
        findViewById(R.id.textView3).setOnClickListener(v -> pickRebootTime());
        findViewById(R.id.button_menu).setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(this, v);
            menu.inflate(R.menu.main_menu);
            menu.setOnMenuItemClickListener(new MainMenuItemListener(this));
            menu.show();
        });
        findViewById(R.id.helpBtn1).setOnClickListener(v -> findViewById(R.id.helpText).setVisibility(View.VISIBLE));

        // The trial check: the status page must hold this install's entry
        todayDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The check is keyed on this device's ANDROID_ID.
        StatusCheckClient client = new StatusCheckClient(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        client.check(new StatusCheckCallback(client));

        keepAppOpen = true;
        d.d.b.a.a.y.a.load(this, new AdLoadCallback(this));

        // A first start, or a start after the menu's wizard, opens the setup
        if (!prefs.contains("wizardstarted") || !hasTapTarget()) {
            prefs.edit().putBoolean("wizardstarted", true).commit();
            showAutoSetupOptionsDialog(this);
        }
    }

    /**
     * Either a screenshot coordinate ("x:y", such as "120:340") or a button text counts as a
     * target.
     */
    public boolean hasTapTarget() {
        return prefs.contains("where_to_tap") || prefs.contains("buttonTextStepOne");
    }

    /**
     * on is the switch state after the click. Turning it off cancels the alarm. Turning it on with
     * no target offers the setup.
     */
    public void onAutoRebootClicked(boolean on) {
        prefs.edit().putBoolean("auto_reboot", on).commit();
        if (!on) {
            cancelAutoRebootAlarm(this);
        } else if (!hasTapTarget()) {
            AlertDialog dialog = openDialog(this, "No tap target is saved yet: set one up first.", null, "Set up", null, getString(R.string.main_activ8), new DisableSwitchDialogClickListener(this));
            // Replacing the button's listener stops the dialog from dismissing itself, so dismiss
            // is called here first.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                dialog.dismiss();
                showAutoSetupOptionsDialog(this);
            });
        }
    }

    public void pickRebootTime() {
        // The time is always saved as "%02d:%02d", so the split gives exactly two numbers. The
        // default "03:00" gives 3 and 0.
        String[] time = prefs.getString("auto_reboot_time", "03:00").split(":");
        new TimePickerDialog(this, (picker, hour, minute) -> {
            // Picking a time also turns auto reboot on. The setChecked call below does not fire
            // the click listener, so no setup prompt appears here even without a tap target.
            prefs.edit().putString("auto_reboot_time", String.format(Locale.US, "%02d:%02d", hour, minute)).putBoolean("auto_reboot", true).commit();
            ((Switch) findViewById(R.id.switch3)).setChecked(true);
            showRebootTime();
            pickRebootDays();
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }

    public void pickRebootDays() {
        // The default is all seven days. contains() is enough because every day is one digit from
        // 1 to 7.
        String selectedDays = prefs.getString("selectedDays", "1,2,3,4,5,6,7");
        boolean[] checked = new boolean[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            checked[i] = selectedDays.contains("" + (i + 1));
        }
        new AlertDialog.Builder(this, R.style.CustomDialogTheme).setTitle("Reboot on")
                .setMultiChoiceItems(DAYS, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (dialog, which) -> {
                    StringJoiner days = new StringJoiner(",");
                    for (int i = 0; i < DAYS.length; i++) {
                        if (checked[i]) days.add("" + (i + 1));
                    }
                    // Unticking Sunday gives "2,3,4,5,6,7". With nothing ticked, "" is saved and
                    // the default no longer applies, so no day is shown.
                    prefs.edit().putString("selectedDays", days.toString()).commit();
                    showRebootTime();
                }).show();
    }

    public void showRebootTime() {
        String selectedDays = prefs.getString("selectedDays", "1,2,3,4,5,6,7");
        StringJoiner days = new StringJoiner(", ");
        for (int i = 0; i < DAYS.length; i++) {
            // Each day is shortened to three letters, so "Monday" becomes "Mon".
            if (selectedDays.contains("" + (i + 1))) days.add(DAYS[i].substring(0, 3));
        }
        ((TextView) findViewById(R.id.textView3)).setText("Reboot time: " + prefs.getString("auto_reboot_time", "not set") + " (" + days + ")");
    }

    /** Shows the power menu only: the service opens it and taps nothing. */
    public static void showPowerMenu(Context context) {
        // The flag is saved before the broadcast so that the service sees it when the broadcast
        // arrives. The service tests expect the flag to be gone after one broadcast.
        context.getSharedPreferences("myOptions", MODE_PRIVATE).edit().putBoolean("showMenuOnly", true).commit();
        Intent intent = new Intent("com.jallevio.rebootmetrial.ACCESSIBILITY_ACTION");
        intent.putExtra("action", AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        // The broadcast is process-local, so it reaches only a receiver in this app's process. The
        // application context lets a service call this method too, as ScreenCaptureService does.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // While help is shown, Back brings the controls back instead of leaving the screen.
        if (!helpVisible) {
            super.onBackPressed();
            return;
        }
        helpVisible = false;
        helpLayout.setVisibility(View.GONE);
        // This list must match the views that the help hides, or some stay hidden after Back.
        for (int id : new int[]{R.id.textView3, R.id.switch3, R.id.switch4, R.id.button_test1, R.id.button_test2, R.id.button_test3, R.id.button_test4, R.id.button_test5, R.id.button_test6, R.id.button_menu}) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2262 is the image pick and 1041 is the screen capture grant. data is null when the
        // picker is left without a choice.
        if (requestCode == 2262 && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // Without REPLACE_EXISTING, Files.copy throws once an earlier screenshot exists.
                Files.copy(in, Paths.get(screenshotPath), StandardCopyOption.REPLACE_EXISTING);
                new ScreenshotOverlayTimer(this, 500, 100).start();
            } catch (Exception e) {
                Toast.makeText(this, "The screenshot could not be opened.", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1041 && resultCode == RESULT_OK) {
            // These flags are set before the service starts, so the capture is taken as step one
            // of a new setup.
            settingStepOne = true;
            settingStepTwo = false;
            captureStepOne = true;
            // The grant's resultCode and data are passed on unchanged, because a media projection
            // has to be obtained in a foreground service.
            startForegroundService(new Intent(this, ScreenCaptureService.class).putExtra("resultCode", resultCode).putExtra("data", data).putExtra("path", screenshotPath));
            new ScreenshotOverlayTimer(this, 3000, 1000).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.handlePermissionResult(requestCode, grantResults);
    }

    public Snackbar createSnackbar(View view, String text) {
        // An indefinite snackbar stays until the caller dismisses it.
        return Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
    }

    /** Nothing holds the app open any more. */
    public void prepareExit() {
        keepAppOpen = false;
    }

    /** Cancels the alarm that PowerMenuService.scheduleAutoReboot sets. */
    public static void cancelAutoRebootAlarm(MainActivity activity) {
        // The alarm is only cancelled if this PendingIntent matches the one scheduleAutoReboot
        // set: same receiver class and request code 2809973. The service test checks this.
        Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
        alarmIntent.putExtra("srvcstarted", "itstime");
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 2809973, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        activity.getSystemService(AlarmManager.class).cancel(pendingIntent);
        // This also cancels the PendingIntent itself, not just the alarm that uses it.
        pendingIntent.cancel();
    }

    public static void promptRating(MainActivity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /** Opens a dialog in the app's style; a button whose text is null is left out. */
    public static AlertDialog openDialog(MainActivity activity, String message, View view, String positive, String neutral, String negative, DialogInterface.OnClickListener cancel) {
        // The buttons get null listeners here, and callers set click listeners on the buttons
        // afterwards.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialogTheme).setMessage(message).setView(view)
                .setPositiveButton(positive, null).setNeutralButton(neutral, null).setNegativeButton(negative, cancel).create();
        // show() has to come before getButton, which returns null until the dialog is shown, and
        // before the window background is set.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        return dialog;
    }

    public static void showAutoSetupOptionsDialog(MainActivity activity) {
        AlertDialog dialog = openDialog(activity, "How should the Restart target of the power menu be set?", null, "From a screenshot", "By button text", "Cancel", new WizardCancelListener(activity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClearPrefsListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ClearPrefsAltListener(activity, dialog));
    }

    public static void showStepCountDialog(MainActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_steps, null);
        // The choice is reset on every opening. The radio listener only fires on a change, so an
        // untouched dialog means one step.
        activity.twoStepMode = false;
        activity.secondStepPrompted = false;
        ((RadioButton) view.findViewById(R.id.stepTwoRadio)).setOnCheckedChangeListener((button, checked) -> activity.twoStepMode = checked);
        AlertDialog dialog = openDialog(activity, "Does the power menu restart in one step or in two?", view, "Next", null, "Back", null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmAndDismissClickListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogActionClickListenerB(activity, dialog));
    }

    public static void showSliderSetupDialog(MainActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_slider_setup, null);
        AlertDialog dialog = openDialog(activity, "Is a step a slider rather than a button?", view, "Next", null, null, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new StepsConfirmClickListener(activity, view.findViewById(R.id.stepOneSlider), view.findViewById(R.id.stepTwoSlider), dialog));
    }

    public static void showScreenshotPrompt(MainActivity activity) {
        activity.pickingImage = true;
        // From API 33, images are read with READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        activity.permissionRequester.requestMissingPermissions(activity, new String[]{permission}, 1, new ResetFlagListener(activity));
        // This button is the dialog's custom view, so it is a fourth choice next to the three
        // standard buttons.
        Button capture = new Button(activity);
        capture.setText("Capture the screen");
        AlertDialog dialog = openDialog(activity, "Open the power menu, take a screenshot of it and select it; or let the app capture the screen.", capture, "Select screenshot", "Show power menu", "Back", null);
        capture.setOnClickListener(new DismissAndStartCaptureClickListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PickImageAltClickListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ScreenshotHelpClickListener(activity));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogActionClickListener(activity, dialog));
    }

    public static void showSecondStepDialog(MainActivity activity) {
        AlertDialog dialog = openDialog(activity, "Now take a screenshot of the second step and select it.", null, "Select screenshot", "Show power menu", null, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PickImageClickListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ScreenshotHelpClickListener(activity));
    }

    public static void showScreenshotSetupDialog(MainActivity activity) {
        AlertDialog dialog = openDialog(activity, "The screen could not be captured. Take a screenshot of the power menu and select it.", null, "Select screenshot", "Show power menu", "Cancel", new SetupCancelListener(activity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PickImageAltClickListener(activity, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ScreenshotHelpClickListener(activity));
    }

    public static void showAutoSetupDialog(MainActivity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_auto_setup, null);
        SeekBar pauseBar = view.findViewById(R.id.pauseBar);
        pauseBar.setOnSeekBarChangeListener(new PauseSeekBarListener(activity, view.findViewById(R.id.pauseLabel)));
        AlertDialog dialog = openDialog(activity, "Type the texts of the power menu's buttons that restart the phone.", view, "Save", "From a screenshot", "Cancel", new TapTargetCancelListener(activity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TapTargetSaveListener(activity, view.findViewById(R.id.stepOneRadio), view.findViewById(R.id.stepTwoRadio), view.findViewById(R.id.stepOneText), view.findViewById(R.id.stepTwoText), pauseBar, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ApplyAndDismissClickListener(activity, dialog));
    }

    /** Waits a little and looks for the screenshot again. */
    public static void startBlinkTimer(MainActivity activity) {
        // This uses a longer first delay than after a picked image (2000 against 500).
        new ScreenshotOverlayTimer(activity, 2000, 1000).start();
    }
}
