package com.jallevio.rebootmetrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Each test starts from a fresh MainActivity whose setup chooser is the latest dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TapTargetSetupTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // A first start opens the setup chooser
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works only while the latest dialog is an AlertDialog. The button is
     * AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
    }

    /**
     * Advances the main looper's clock, so work posted with a delay of up to that many seconds
     * runs.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the image picker with a screenshot, then touches it from one point to another. */
    private void pickAndTouch(int x, int y, int upX, int upY) throws Exception {
        // A seeded random image gives the same PNG bytes on every run.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri uri = Uri.parse("content://media/screenshot.png");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Fails with a NullPointerException unless the preceding step started the document picker.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Gives the app two seconds of main-looper time to decode the pick and show the
        // coordinates layout.
        idle(2);
        assertTrue(activity.coordinatesLayout.isShown());
        activity.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, upY, 0));
        assertFalse(activity.coordinatesLayout.isShown());
    }

    @Test
    public void screenshotsTouchedSaveBothStepsTargets() throws Exception {
        click(AlertDialog.BUTTON_POSITIVE);
        dialog().findViewById(R.id.stepTwoRadio).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        dialog().findViewById(R.id.stepOneSlider).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        // The down point is stored as where_to_tap and the up point as step_one_slider_target,
        // each as x:y, for example 120:340 and 500:340.
        pickAndTouch(120, 340, 500, 340);
        assertEquals("120:340", activity.prefs.getString("where_to_tap", null));
        assertEquals("500:340", activity.prefs.getString("step_one_slider_target", null));

        click(AlertDialog.BUTTON_POSITIVE);
        // Down and up at the same point, so step two saves only two_steps_reboot and no slider
        // target.
        pickAndTouch(200, 600, 200, 600);
        assertEquals("200:600", activity.prefs.getString("two_steps_reboot", null));
        assertFalse(activity.prefs.contains("step_two_slider_target"));
        assertTrue("then the reboot time", dialog() instanceof TimePickerDialog);
    }

    @Test
    public void buttonTextsAreSavedWithThePause() {
        click(AlertDialog.BUTTON_NEUTRAL);
        dialog().findViewById(R.id.stepTwoRadio).performClick();
        ((EditText) dialog().findViewById(R.id.stepOneText)).setText("Neustart");
        ((EditText) dialog().findViewById(R.id.stepTwoText)).setText("Tippen zum Neustart");
        ((SeekBar) dialog().findViewById(R.id.pauseBar)).setProgress(3);
        // The label follows the seek bar at once, before the dialog is confirmed.
        assertEquals("Pause Between Clicks - 3 Seconds", ((TextView) dialog().findViewById(R.id.pauseLabel)).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Neustart", activity.prefs.getString("buttonTextStepOne", null));
        assertEquals("Tippen zum Neustart", activity.prefs.getString("buttonTextStepTwo", null));
        assertTrue(activity.prefs.getBoolean("simpleSetupStepTwo", false));
        assertEquals(3, activity.prefs.getInt("pauseBetweenClicks", 0));
        assertTrue("then the reboot time", dialog() instanceof TimePickerDialog);
    }

    @Test
    public void imagePermissionIsAskedAndARefusalSaysSo() {
        MainActivity.showScreenshotPrompt(activity);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // pickingImage is already set while the permission request is pending.
        assertTrue(activity.pickingImage);
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You may not be able to use simplified tap-target setup.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.keepAppOpen);
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.pickingImage);
    }

    @Test
    public void aMissingOrUndecodableCaptureIsRetriedThenTheFallbackOpens() throws Exception {
        // Makes Robolectric reject bytes that are not a real image, so the zero-filled file below
        // fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity.showScreenshotPrompt(activity);
        ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty result Intent carries no capture data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        idle(4);
        // Four seconds pass with no file at all, then a 2048-byte file of zeros appears that
        // cannot be decoded.
        Files.write(Paths.get(activity.screenshotPath), new byte[2048]);
        idle(2);
        assertEquals("retried twice", 2, activity.captureAttempts);
        idle(2);
        // After two more seconds the retries are used up and the fallback asks for a manual
        // screenshot.
        assertEquals("The screen could not be captured. Take a screenshot of the power menu and select it.", message());
    }

    @Test
    public void anUnreadablePickSaysSoAndShowsNoOlderScreenshot() throws Exception {
        // An undecodable file at the capture path must not be shown in place of the failed pick.
        Files.write(Paths.get(activity.screenshotPath), new byte[2048]);
        // The Uri has no registered stream, so it cannot be opened.
        activity.onActivityResult(2262, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/gone.png")));
        idle(2);
        assertFalse(activity.coordinatesLayout.isShown());
        assertEquals("The screenshot could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
