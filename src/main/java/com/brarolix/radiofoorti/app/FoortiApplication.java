/*
 * Application subclass that, when the process starts, keeps a static reference to itself,
 * registers the notification channel the radio service posts under, and obtains the Firebase
 * Analytics instance. The channel has to exist before a foreground notification using CHANNEL_ID
 * is shown on Android 8.0 and later.
 */
package com.brarolix.radiofoorti.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FoortiApplication extends Application {

    public static final String TAG = FoortiApplication.class
            .getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;


    public static final String CHANNEL_ID = "FoortiRadioService";

    private static FoortiApplication mInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        createNotificationChannel();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; older versions skip this step, and
        // NotificationCompat there ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH
                    );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized FoortiApplication getInstance() {
        return mInstance;
    }

}
