package com.brarolix.radiofoorti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarolix.radiofoorti.service.MyRadioService;
import com.github.ybq.android.spinkit.style.MultiplePulse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The player screen's controls, started offline: the buttons, audio focus and the spinner do not
 * depend on the network, and no ad request is made.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRadioActivityTest {

    private PlayRadioActivity player;
    private ShadowApplication app;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void openOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the activity treats the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app = shadowOf(RuntimeEnvironment.getApplication());
        player = Robolectric.buildActivity(PlayRadioActivity.class).setup().get();
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing ? View.GONE : View.VISIBLE, player.findViewById(R.id.imageButtonPlay).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, player.findViewById(R.id.imageButtonPause).getVisibility());
        // Pops the oldest request of the matching kind, so each call uses up one request.
        Intent service = playing ? app.getNextStartedService() : app.getNextStoppedService();
        assertEquals(MyRadioService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void offlineStartStopsServiceAndSaysSo() {
        assertEquals(MyRadioService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Idling runs the posted work that shows the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = player.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(player.getString(R.string.no_internet_connection), snackbar.getText().toString());
    }

    @Test
    public void pauseStopsAndPlayStartsTheService() {
        // Drains the stop request made by the offline open.
        app.getNextStoppedService();
        player.findViewById(R.id.imageButtonPause).performClick();
        assertPlaying(false);
        player.findViewById(R.id.imageButtonPlay).performClick();
        assertPlaying(true);
    }

    @Test
    public void anyFocusLossPausesAndGainPlaysAgain() {
        app.getNextStoppedService();
        player.findViewById(R.id.imageButtonPlay).performClick();
        // Drains the play's start request, so each check in the loop sees only requests made by
        // the focus changes.
        app.getNextStartedService();
        // All three kinds of loss, including transient and can-duck, must pause and stop the
        // service.
        for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
            player.onAudioFocusChange(loss);
            assertPlaying(false);
        }
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(true);
    }

    @Test
    public void focusGainAfterPauseStaysPaused() {
        app.getNextStoppedService();
        player.findViewById(R.id.imageButtonPause).performClick();
        // Drains the pause's stop request, so the null check below proves that the focus gain
        // requested nothing.
        app.getNextStoppedService();
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(false);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void serviceBufferingShowsSpinnerUntilReady() throws Exception {
        ProgressBar spinner = player.findViewById(R.id.spin_kit);
        // The service is only created, not started; that alone begins buffering, and idling
        // delivers the state to the activity.
        ServiceController<MyRadioService> service = Robolectric.buildService(MyRadioService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(spinner.getIndeterminateDrawable() instanceof MultiplePulse);
        // While buffering, the window ignores touches.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        StandInServer.runUntil(() -> spinner.getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Destroyed so that its player threads do not outlive the test.
        service.destroy();
    }
}
