package com.jallevio.rebootmetrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * On this machine the app's own status request is refused, so tests that feed answers first wait
 * for that exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialAndAdsTest {
    private static final String DOWN = "Our website is temporarily down. Please try again later. The app will now exit.";
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the app's own status check, which this machine refuses. */
    private void awaitRefusal() throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds in all, idling the main looper so
        // the posted refusal can finish the activity.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The status page answers. */
    private void answer(String body) {
        // Calls the callback directly, without the network. Seven seconds of looper time let any
        // delayed follow-up run.
        new StatusCheckCallback(new StatusCheckClient(activity, "id42")).onResponse(body);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private static String daysAgo(int days) {
        // Uses the local-time yyyyMMdd form that the status lines carry between the brackets.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void aRefusedStatusCheckExitsTheApp() throws InterruptedException {
        awaitRefusal();
        assertTrue(activity.isFinishing());
        assertFalse(activity.appEnabled);
        assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInterstitialIsLoadedAndShownAtStart() {
        activity.pickingImage = true;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the ad was shown and dismissed", activity.pickingImage);
    }

    @Test
    public void entriesWithinFifteenDaysKeepTheAppAndOlderOnesEndIt() throws InterruptedException {
        awaitRefusal();
        answer("<p>id42:[" + daysAgo(20) + "]:mtIMHgRK3RrTAfumBZ</p>");
        assertTrue("the very first start keeps the app", activity.appEnabled);
        // Removing twostepsreboot lets the later expiry be seen to write it again.
        activity.prefs.edit().remove("twostepsreboot").commit();

        answer("<p>id42:[" + daysAgo(10) + "]:mtIMHgRK3RrTAfumBZ</p>");
        assertEquals(10, activity.dayDifference);
        assertTrue(activity.appEnabled);
        answer("User Added:mtIMHgRK3RrTAfumBZ");
        assertEquals(activity.todayDate, activity.remoteDate);
        assertTrue(activity.appEnabled);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sixteen days is past the fifteen-day limit, so the app is disabled and the store page
        // opens.
        answer("<p>id42:[" + daysAgo(16) + "]:mtIMHgRK3RrTAfumBZ</p>");
        assertFalse(activity.appEnabled);
        assertTrue(activity.prefs.contains("twostepsreboot"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void anEntryInAnotherFormExits() throws InterruptedException {
        awaitRefusal();
        ShadowToast.reset();
        // Re-enabled by hand so the exit below comes from the malformed answer, not from the
        // earlier refusal.
        activity.appEnabled = true;
        answer("<p>id42:[" + daysAgo(1) + "]:v2:mtIMHgRK3RrTAfumBZ</p>");
        assertFalse(activity.appEnabled);
        assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
    }
}
