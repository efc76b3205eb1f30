package com.jallevio.rebootmetrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

/**
 * These tests drive the main screen against a created PowerMenuService.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ServiceController<PowerMenuService> service;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This marks the app as installed from the store. PowerMenuServiceTest shows that nothing
        // reboots otherwise.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        // The service has to exist so that the screen's broadcasts reach it. tearDown destroys it
        // so it does not take the next test's broadcasts.
        service = Robolectric.buildService(PowerMenuService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void menu(int item) {
        activity.findViewById(R.id.button_menu).performClick();
        // This calls the popup's listener directly instead of tapping a menu row.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work that the dialog buttons post to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsThePowerMenuAndSetsTheScheduledReboot() {
        activity.findViewById(R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        // 6 is GLOBAL_ACTION_POWER_DIALOG.
        assertEquals(List.of(6), shadowOf(service.get()).getGlobalActionsPerformed());
        assertTrue(activity.prefs.getBoolean("showMenuOnly", false));

        activity.findViewById(R.id.switch4).performClick();
        assertTrue(activity.prefs.getBoolean("mute_on_reboot", false));

        activity.findViewById(R.id.textView3).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(4, 30);
        click(AlertDialog.BUTTON_POSITIVE);
        // Item 0 is Sunday, which starts ticked, so this click unticks it and "1" leaves the saved
        // days.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("04:30", activity.prefs.getString("auto_reboot_time", null));
        assertEquals("2,3,4,5,6,7", activity.prefs.getString("selectedDays", null));
        assertEquals("Reboot time: 04:30 (Mon, Tue, Wed, Thu, Fri, Sat)", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        Switch autoReboot = activity.findViewById(R.id.switch3);
        assertTrue(autoReboot.isChecked() && activity.prefs.getBoolean("auto_reboot", false));

        // The switch is on after the time was picked, so this click turns it off.
        autoReboot.performClick();
        assertFalse(activity.prefs.getBoolean("auto_reboot", true));
        // Turned on with no tap target, it offers the setup; cancelled, it turns off again
        autoReboot.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(autoReboot.isChecked() || activity.prefs.getBoolean("auto_reboot", true));
    }

    @Test
    public void menuTestsTheTargetAndOpensSettingsShareRateAndTheWizard() {
        // A button text counts as a tap target, so the test menu item goes ahead.
        activity.prefs.edit().putString("buttonTextStepOne", "Restart").commit();
        menu(R.id.testtarget);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(6), shadowOf(service.get()).getGlobalActionsPerformed());
        menu(R.id.showpwrmenu);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(6, 6), shadowOf(service.get()).getGlobalActionsPerformed());

        menu(R.id.activatesrvc);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        menu(R.id.shareapp);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jallevio.rebootmetrial"));
        menu(R.id.rateapp);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        menu(R.id.startwizard);
        assertFalse(activity.prefs.contains("buttonTextStepOne"));
        // Restarting the wizard relaunches MainActivity about a second later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpHidesTheControlsUntilBack() {
        menu(R.id.help);
        assertTrue(activity.findViewById(R.id.helpText).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.switch3).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.layouthelp).isShown());
        assertTrue(activity.findViewById(R.id.switch3).isShown());
    }
}
