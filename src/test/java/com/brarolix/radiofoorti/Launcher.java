package com.brarolix.radiofoorti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brarolix.radiofoorti.service.MyRadioService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the app: Robolectric plays Android's part as the host. Not a test: the plain test
 * run leaves it out, {@code mvn -q test -Dtest=Launcher} runs it (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * The one running service, or null; run() builds it on the first start request and clears it
     * on a stop, so a start request that arrives while it runs is popped and ignored.
     */
    private ServiceController<MyRadioService> service;

    @Test
    public void run() throws Exception {
        // Set before StandInServer.start, which reads this stream once to decide where the
        // server's access log goes.
        ShadowLog.stream = System.out;
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host("launching " + launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the splash's delayed
        // hand-over begins here.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Intent next = null;
        // Has no step limit: it ends only once some activity has been started.
        while (next == null) {
            next = run(Duration.ofMillis(100));
        }
        host("the splash started " + next.getComponent().getClassName());
        ActivityController<PlayRadioActivity> player = Robolectric.buildActivity(PlayRadioActivity.class, next).setup();
        long seconds = Long.getLong("launcher.seconds", 40);
        // Each pass is a 100 ms tick, so the default of 40 seconds gives 400 ticks.
        for (long i = 0; i < seconds * 10; i++) {
            run(Duration.ofMillis(100));
        }
        View screen = player.get().getWindow().getDecorView();
        // The class's NATIVE graphics mode is what lets draw() put real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host("saved target/screen.png; closing the player");
        player.pause().stop().destroy();
        // One more tick lets run() see the stop request made while the player closed, and destroy
        // the service.
        run(Duration.ofMillis(100));
        host("done");
    }

    /** Lets the clock and the main looper run for a step, starts and stops the service as asked. */
    private Intent run(Duration step) throws InterruptedException {
        // Real sleep lets the network and player threads make progress alongside the simulated
        // clock.
        Thread.sleep(step.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(step);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = app.getNextStartedService();
        if (started != null && service == null) {
            host("starting MyRadioService");
            service = Robolectric.buildService(MyRadioService.class, started).create().startCommand(0, 1);
        }
        // Each call pops at most one stop request from the queue.
        if (app.getNextStoppedService() != null && service != null) {
            host("stopping MyRadioService");
            service.destroy();
            service = null;
        }
        // Null until the app starts an activity; the first loop in run() waits on this.
        return app.getNextStartedActivity();
    }

    private static void host(String message) {
        System.out.println("[host] " + message);
    }
}
