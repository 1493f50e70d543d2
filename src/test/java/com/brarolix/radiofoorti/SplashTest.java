/*
 * Checks start-up. The application has registered its notification channel before the test runs.
 * The splash, once set up, starts PlayRadioActivity and finishes when 2 s of looper time have
 * passed, but has done neither at 1.9 s.
 */
package com.brarolix.radiofoorti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.brarolix.radiofoorti.app.FoortiApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application makes its channel, the splash hands over to the player after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashStartsPlayerAfterTwoSeconds() {
        FoortiApplication app = (FoortiApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(FoortiApplication.CHANNEL_ID));

        RadioFoortiSplashActivity splash = Robolectric.buildActivity(RadioFoortiSplashActivity.class).setup().get();
        // idleFor advances only the simulated clock; 1900 ms stops just short of the 2000 ms
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The remaining 100 ms bring the total to 2000 ms, which releases the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayRadioActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
