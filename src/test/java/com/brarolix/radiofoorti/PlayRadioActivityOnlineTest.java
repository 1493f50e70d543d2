package com.brarolix.radiofoorti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.brarolix.radiofoorti.config.Config;
import com.brarolix.radiofoorti.service.MyRadioService;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The player screen online, against the stand-in ad admin panel: the slider, ads and reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayRadioActivityOnlineTest {

    /**
     * Controllers in opening order; leavingStopsTimerFocusAndService relies on index 0 being its
     * own player.
     */
    private final List<ActivityController<PlayRadioActivity>> players = new ArrayList<>();
    /**
     * The URLs as loaded, saved by each test instance so that close() can undo a test's
     * replacement.
     */
    private final String ads = Config.AD_IMAGE_BANNER;
    private final String flag = Config.FIREBASE_ISACTIVE;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void close() {
        Config.AD_IMAGE_BANNER = ads;
        Config.FIREBASE_ISACTIVE = flag;
        for (ActivityController<PlayRadioActivity> player : players) {
            // Skips players that a test has already destroyed itself.
            if (!player.get().isDestroyed()) {
                player.destroy();
            }
        }
    }

    private PlayRadioActivity open() {
        ActivityController<PlayRadioActivity> player = Robolectric.buildActivity(PlayRadioActivity.class).setup();
        players.add(player);
        return player.get();
    }

    private static ImageView ad(PlayRadioActivity player) {
        return player.findViewById(R.id.adImageBottom);
    }

    private static void awaitAd(PlayRadioActivity player) throws InterruptedException {
        // A drawable on the ad view means the ad list and image have both arrived; the wait gives
        // up after 10 s without failing.
        StandInServer.runUntil(() -> ad(player).getDrawable() != null, 10000);
    }

    @Test
    public void onlineStartPlaysAndFillsTheSlider() throws Exception {
        PlayRadioActivity player = open();
        // Opening online starts MyRadioService at once.
        assertEquals(MyRadioService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, player.findViewById(R.id.imageButtonPlay).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageButtonPause).getVisibility());
        SliderLayout slider = player.findViewById(R.id.slider);
        BaseSliderView first = slider.getCurrentSlider();
        // Two moves coming back to the first slide show that the slider holds exactly two slides.
        slider.moveNextPosition(false);
        assertNotSame(first, slider.getCurrentSlider());
        slider.moveNextPosition(false);
        assertSame(first, slider.getCurrentSlider());
        awaitAd(player);
    }

    @Test
    public void adIsFetchedAndShownWithItsCloseButton() throws Exception {
        PlayRadioActivity player = open();
        awaitAd(player);
        assertEquals(View.VISIBLE, ad(player).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ad_x).getVisibility());
        // The timer is a thread that is alive once the ad is shown.
        assertTrue(player.timer.isAlive());
        // Without the phone-state permission the device id is a random one of 15 digits.
        assertTrue(PlayRadioActivity.device_imei, PlayRadioActivity.device_imei.matches("\\d{15}"));
    }

    @Test
    public void closeButtonHidesTheAd() throws Exception {
        PlayRadioActivity player = open();
        awaitAd(player);
        player.findViewById(R.id.ad_x).performClick();
        assertEquals(View.GONE, ad(player).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ad_x).getVisibility());
    }

    /** The flag and the ads race, so a first player fetches the flag and a second one reports. */
    private List<ShadowLog.LogItem> reportsOfSecondPlayer(int flagBefore, int flagAfter) throws Exception {
        PlayRadioActivity.insertIntoFirebase = flagBefore;
        PlayRadioActivity first = open();
        StandInServer.runUntil(() -> PlayRadioActivity.insertIntoFirebase == flagAfter && ad(first).getDrawable() != null, 10000);
        assertEquals(flagAfter, PlayRadioActivity.insertIntoFirebase);
        // Clears the log so that only the second player's database writes are returned.
        ShadowLog.clear();
        awaitAd(open());
        return ShadowLog.getLogsForTag("FirebaseDatabase");
    }

    @Test
    public void impressionIsReportedWhileActive() throws Exception {
        List<ShadowLog.LogItem> reports = reportsOfSecondPlayer(0, 1);
        assertEquals(1, reports.size());
        // The path is ad_report_lite, then the ad's name/company/campaign, the device id and a
        // push key ('-' and digits). The value is a time of the form 00/00/0000 00:00:00.
        assertTrue(reports.get(0).msg, reports.get(0).msg.matches("setValue ad_report_lite/"
                + "(Tea1/Green Leaf Ltd/Morning|Phone2/Blue Wave/Winter Sale)/" + PlayRadioActivity.device_imei
                + "/-\\d+ = \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void lastFlagOfZeroReportsNothing() throws Exception {
        // The served list ends with is_active 0, so starting from 1 the flag falls to 0 and the
        // second player writes no report.
        Config.FIREBASE_ISACTIVE = StandInServer.serve("[{\"is_active\":1},{\"is_active\":0}]");
        assertTrue(reportsOfSecondPlayer(1, 0).isEmpty());
    }

    @Test
    public void emptyOrBadAdListStartsNoTimer() throws Exception {
        // Neither an empty list nor a list whose only item has just an id may start a timer.
        for (String list : new String[] {"[]", "[{\"id\":1}]"}) {
            Config.AD_IMAGE_BANNER = StandInServer.serve(list);
            PlayRadioActivity player = open();
            // The condition is never true, so this just steps 1.5 s to give the fetch time to
            // finish.
            StandInServer.runUntil(() -> false, 1500);
            assertNull(list, player.timer);
            assertEquals(View.GONE, ad(player).getVisibility());
        }
    }

    @Test
    public void leavingStopsTimerFocusAndService() throws Exception {
        PlayRadioActivity player = open();
        awaitAd(player);
        Thread timer = player.timer;
        // Destroying this test's first player must end the timer within 1 s, abandon audio focus
        // with the activity as listener, and stop the service.
        players.get(0).destroy();
        timer.join(1000);
        assertFalse(timer.isAlive());
        assertSame(player, shadowOf((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        assertEquals(MyRadioService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // Left before the ad list arrives: no timer runs on afterwards.
        PlayRadioActivity early = Robolectric.buildActivity(PlayRadioActivity.class).create().destroy().get();
        StandInServer.runUntil(() -> early.timer != null, 3000);
        assertTrue(early.timer == null || !early.timer.isAlive());
    }
}
