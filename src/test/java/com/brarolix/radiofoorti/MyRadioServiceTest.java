package com.brarolix.radiofoorti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.brarolix.radiofoorti.app.FoortiApplication;
import com.brarolix.radiofoorti.service.MyRadioService;

import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The radio service in the foreground, streaming the stand-in's WAV. */
@RunWith(RobolectricTestRunner.class)
public class MyRadioServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * The tag keeps its trailing space. Before any entry this gives "", so the contains() check in
     * the wait stays false.
     */
    private static String lastState() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("is loading ");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void serviceStreamsInTheForegroundUntilDestroyed() throws Exception {
        // Snapshot taken before the service exists, so only threads it starts are checked at the
        // end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<MyRadioService> controller = Robolectric.buildService(MyRadioService.class).create();
        MyRadioService service = controller.get();
        // onStartCommand is called on the created service directly, so its return value can be
        // checked.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(FoortiApplication.CHANNEL_ID, notification.getChannelId());
        assertEquals("Radio Foorti", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Do Foorti!!!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_foortiman, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(PlayRadioActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertSame(service, ((MyRadioService.MyBinder) service.onBind(new Intent())).getService());

        // Waits for at most 10 s; runUntil does not fail by itself, so a timeout shows up in the
        // next assert with the actual last state.
        StandInServer.runUntil(() -> lastState().contains("1st if"), 10000);
        assertEquals("onPlayerStateChanged: ~~not buffering 1st if~~", lastState());

        controller.destroy();
        assertEquals("onPlayerStateChanged: ~~not playing~~", lastState());
        // The player's threads end with the service.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Player threads are found by their name prefix; each gets up to 1 s to end before it
            // is checked.
            if (thread.getName().startsWith("ExoPlayer") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
