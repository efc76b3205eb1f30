package com.jallevio.rebootmetrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * These tests drive PowerMenuService with process-local broadcasts, fake window nodes and a
 * controlled main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerMenuServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private ServiceController<PowerMenuService> controller;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("myOptions", 0);
        // Do Not Disturb access is granted by default. One test takes it back.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
    }

    /** LocalBroadcastManager is one for the process: a service left registered would take the next test's broadcasts. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private PowerMenuService start(boolean fromStore) {
        if (fromStore) {
            // Only this installer lets the service reboot.
            // nothingRebootsUnlessInstalledFromTheStore checks the other case.
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        }
        controller = Robolectric.buildService(PowerMenuService.class).create();
        return controller.get();
    }

    private void send(String extra, String value) {
        Intent intent = new Intent("com.jallevio.rebootmetrial.ACCESSIBILITY_ACTION").putExtra("action", 6);
        if (extra != null) intent.putExtra(extra, value);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so it has to be idled.
        shadowOf(getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The gestures dispatched, as "x:y" for a tap and "x:y>x:y" for a slide. */
    private static List<String> gestures(PowerMenuService service) {
        List<String> gestures = new ArrayList<>();
        for (ShadowAccessibilityService.GestureDispatch dispatch : shadowOf(service).getGesturesDispatched()) {
            // approximate() returns triples of (fraction, x, y), so p[1] and p[2] are the first
            // point and the last two values are the end point.
            float[] p = dispatch.description().getStroke(0).getPath().approximate(0.5f);
            String from = (int) p[1] + ":" + (int) p[2], to = (int) p[p.length - 2] + ":" + (int) p[p.length - 1];
            gestures.add(from.equals(to) ? from : from + ">" + to);
        }
        return gestures;
    }

    private static AccessibilityNodeInfo node(String text, int left, int top) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        // Each node is 100 by 50, so its centre is at (left + 50, top + 25). For example, (100,
        // 200) gives 150:225.
        node.setBoundsInScreen(new Rect(left, top, left + 100, top + 50));
        return node;
    }

    @Test
    public void broadcastOpensThePowerMenuAndSavesTheRingerMode() {
        PowerMenuService service = start(false);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        send(null, null);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());
        assertEquals(2, prefs.getInt("AudioMode", -1));
    }

    @Test
    public void rebootTapsTheSavedTargetMutedAndRepeats() {
        prefs.edit().putString("where_to_tap", "120:340").putBoolean("mute_on_reboot", true).commit();
        PowerMenuService service = start(true);
        send("startclick", "clickme");
        idle(3);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
        assertTrue(prefs.contains("DND_State"));
        // The power menu is opened twice within three seconds.
        assertEquals(List.of(6, 6), shadowOf(service).getGlobalActionsPerformed());
        idle(20);
        // Robolectric never actually restarts, so the same target keeps being tapped: seven times
        // by 23 seconds.
        assertEquals(List.of("120:340", "120:340", "120:340", "120:340", "120:340", "120:340", "120:340"), gestures(service));
    }

    @Test
    public void twoStepRebootAlternatesSlideAndTap() {
        // Step one slides from where_to_tap to the slider target. Step two taps the point in
        // two_steps_reboot.
        prefs.edit().putString("where_to_tap", "120:340").putBoolean("step_one_slider", true).putString("step_one_slider_target", "500:340")
                .putString("two_steps_reboot", "200:600").commit();
        PowerMenuService service = start(true);
        send("startclick", "clickme");
        idle(8);
        assertEquals(List.of("120:340>500:340", "200:600"), gestures(service));
    }

    @Test
    public void buttonTextIsFoundAndTappedInTwoSteps() {
        prefs.edit().putString("buttonTextStepOne", "Restart").putBoolean("simpleSetupStepTwo", true)
                .putString("buttonTextStepTwo", "Tap to reboot").putInt("pauseBetweenClicks", 2).putBoolean("showMenuOnly", true).commit();
        PowerMenuService service = start(true);
        // The menu's buttons sit in a group: step two is still tapped once
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), menu = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo restart = node("Restart", 100, 200);
        shadowOf(root).addChild(menu);
        shadowOf(menu).addChild(restart);
        shadowOf(menu).addChild(node("Power off", 100, 400));
        AccessibilityNodeInfo confirm = node("Tap to reboot", 300, 800);
        // The text search runs over this tree, in which "Restart" is nested one level down.
        shadowOf(service).setRootInActiveWindow(root);

        send(null, null);
        idle(5);
        assertEquals("showMenuOnly shows the menu and taps nothing", List.of(), gestures(service));
        assertFalse(prefs.contains("showMenuOnly"));

        send(null, null);
        idle(1);
        // This is the centre of the "Restart" node. The node also gets an ACTION_CLICK.
        assertEquals(List.of("150:225"), gestures(service));
        assertTrue(shadowOf(restart).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // The window changes to the confirm screen before step two is due.
        shadowOf(service).setRootInActiveWindow(confirm);
        idle(2);
        // 350:825 is the centre of the "Tap to reboot" node at (300, 800).
        assertEquals(List.of("150:225", "350:825"), gestures(service));
    }

    @Test
    public void clickBackPressesBackLater() {
        PowerMenuService service = start(false);
        send("clickback", "clickit");
        // The back action is delayed, not sent at once.
        assertFalse(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
        idle(2);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
    }

    @Test
    public void restartRestoresVolumesDoNotDisturbAndRinger() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        prefs.edit().putInt("DND_State", 2).putInt("AudioMode", 2).commit();
        // A new start of the service puts back what an earlier reboot saved, then removes the
        // saved keys.
        start(false);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(prefs.contains("DND_State") || prefs.contains("AudioMode"));
    }

    /** Android refuses a Do Not Disturb change to an app without policy access, which Robolectric's shadow allows. */
    @Implements(NotificationManager.class)
    public static class PolicyEnforcingNotificationManager extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void setInterruptionFilter(int interruptionFilter) {
            if (!isNotificationPolicyAccessGranted()) throw new SecurityException("Notification policy access denied");
            super.setInterruptionFilter(interruptionFilter);
        }
    }

    @Test
    @Config(shadows = PolicyEnforcingNotificationManager.class)
    public void withoutDoNotDisturbAccessTheRingerIsRestoredAndTheRebootMutes() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        AudioManager audio = app.getSystemService(AudioManager.class);
        prefs.edit().putInt("AudioMode", 2).putBoolean("mute_on_reboot", true).commit();
        start(true);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        send("startclick", "clickme");
        idle(3);
        // Without Do Not Disturb access, muting falls back to the lowest ring volume.
        assertEquals(audio.getStreamMinVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    /** Android refuses an exact alarm to an app that may not schedule them, which Robolectric's shadow allows. */
    @Implements(AlarmManager.class)
    public static class ExactAlarmEnforcingAlarmManager extends ShadowAlarmManager {
        @Implementation
        @Override
        protected void setExactAndAllowWhileIdle(int type, long triggerAtTime, PendingIntent operation) {
            // Enforcing this makes the test prove there is a fallback when exact alarms are
            // refused.
            if (!canScheduleExactAlarms()) throw new SecurityException("Exact alarms are not allowed");
            super.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
        }
    }

    @Test
    @Config(shadows = ExactAlarmEnforcingAlarmManager.class)
    public void scheduledRebootIsSetOnSelectedDaysBeforeItsTimeAndFiresTheReboot() {
        TimeZone zone = TimeZone.getDefault();
        // Exact alarms are allowed at first. The end of the test takes that away.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        try {
            // A time zone where it is about noon now, so that 23:59 is still ahead and 00:00 is past
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            prefs.edit().putBoolean("auto_reboot", true).putString("auto_reboot_time", "23:59").putString("where_to_tap", "120:340")
                    .putString("selectedDays", "1234567".replace("" + today, "")).commit();
            // Each new service schedules when it is created, as the peek further down shows.
            start(true).onDestroy();
            // With no saved days all days count, but 00:00 is already past today, so still no
            // alarm is set.
            prefs.edit().remove("selectedDays").putString("auto_reboot_time", "00:00").commit();
            start(true).onDestroy();
            assertTrue("no alarm on a day left out, nor once the time is past", alarms.getScheduledAlarms().isEmpty());

            prefs.edit().putString("auto_reboot_time", "23:59").commit();
            PowerMenuService service = start(true);
            Calendar expected = Calendar.getInstance();
            expected.set(Calendar.HOUR_OF_DAY, 23);
            expected.set(Calendar.MINUTE, 59);
            // The alarm goes off ten seconds before the chosen minute, at 23:59:50. Comparing in
            // whole seconds hides the milliseconds.
            expected.set(Calendar.SECOND, 50);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);

            // Firing the alarm goes through AlarmReceiver to the service's power dialog action.
            alarms.fireAlarm(alarm);
            shadowOf(getMainLooper()).idle();
            assertEquals(List.of(6), shadowOf(service).getGlobalActionsPerformed());
            idle(6);
            assertEquals("120:340", gestures(service).get(0));

            MainActivity.cancelAutoRebootAlarm(Robolectric.buildActivity(MainActivity.class).create().get());
            assertTrue("the activity cancels the alarm the service set", alarms.getScheduledAlarms().isEmpty());

            // The same reboot time is expected when exact alarms are refused.
            ShadowAlarmManager.setCanScheduleExactAlarms(false);
            service.scheduleAutoReboot();
            assertEquals("refused exact alarms, the reboot is still set", expected.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        } finally {
            // The default time zone belongs to the whole process, so it is restored for the tests
            // that follow.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serviceStartsAgainWhenDestroyedWhileARebootIsPending() {
        start(true);
        controller.destroy();
        idle(1);
        // Destroying the service with a reboot set starts it again within a second.
        assertEquals(PowerMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingRebootsUnlessInstalledFromTheStore() {
        PowerMenuService service = start(false);
        send("startclick", "clickme");
        idle(10);
        assertEquals(List.of(), gestures(service));
        assertEquals(List.of(6), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void nothingRebootsOnceTheTrialHasEnded() {
        // With this flag set to false, the test expects the trial to count as ended.
        prefs.edit().putBoolean("twostepsreboot", false).commit();
        PowerMenuService service = start(true);
        send("startclick", "clickme");
        idle(10);
        assertEquals(List.of(), gestures(service));
    }
}
