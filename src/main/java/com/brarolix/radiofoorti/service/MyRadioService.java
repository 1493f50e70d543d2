/*
 * Service that starts streaming the configured radio URL with ExoPlayer as soon as it is created,
 * and reports buffering state through broadcasts whose action is "buffer" or "not_buffer".
 * onCreate builds and starts the player, onStartCommand moves the service to the foreground with a
 * notification that opens PlayRadioActivity, and onDestroy stops and releases the player. Bound
 * clients reach the service instance through MyBinder and may register a Play callback, which is
 * kept in play.
 */
package com.brarolix.radiofoorti.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.brarolix.radiofoorti.PlayRadioActivity;
import com.brarolix.radiofoorti.R;
import com.brarolix.radiofoorti.app.FoortiApplication;
import com.brarolix.radiofoorti.config.Config;

public class MyRadioService extends Service {

    private static final String TAG = "MyLocationService";
    /**
     * Receivers must filter on these exact action strings to get the state updates.
     */
    private static final String BUFFER = "buffer";
    private static final String NOT_BUFFER = "not_buffer";
    private ProgressiveMediaSource mediaSource;
    private SimpleExoPlayer player;
    /**
     * The same binder object is returned for every bind request.
     */
    IBinder iBinder = new MyBinder();
    Play play;

    @Override
    public void onCreate() {
        super.onCreate();
        playMusic();

    }
    /**
     * Builds the pipeline: the bandwidth meter is passed to the data source factory so it measures
     * stream transfers, the source reads Config.STREAMING_URL progressively, and the player gets
     * an adaptive track selector.
     */
    private void playMusic() {


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Radio Foorti"), bandwidthMeter);


        // This is the MediaSource representing the media to be played.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(Config.STREAMING_URL));


        // Create an ExoPlayer instance.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();


        // Added before prepare, so that the first BUFFERING reaches it.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Example: playWhenReady true in STATE_READY sends only not_buffer; playWhenReady
                // true in STATE_BUFFERING sends not_buffer and then buffer, so receivers end on
                // buffer.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    Log.d("is loading ", "onPlayerStateChanged: ~~not buffering 1st if~~");
                    sendBroadcastNotBuffer();

                }
                else if (playWhenReady) {
                    Log.d("is loading ", "onPlayerStateChanged: ~~not buffering 1st elseif~~");
                    sendBroadcastNotBuffer();

                    if(playbackState == Player.STATE_BUFFERING){
                        Log.d("is loading ", "onPlayerStateChanged: ~~buffering~~");
                        sendBroadcastBuffer();

                    }
                } else {
                    Log.d("is loading ", "onPlayerStateChanged: ~~not playing~~");
                    sendBroadcastNotBuffer();
                    // player paused in any state
                }
            }
        });

        // Prepare the player with the source.
        player.prepare(mediaSource);
        // Playback begins on its own once preparation reaches READY, with no call from a client.
        player.setPlayWhenReady(true);



    }
    /**
     * The broadcast carries only an action and no extras, so the state is told by the action
     * alone.
     */
    private void sendBroadcastBuffer()
    {
        Intent intent1 = new Intent();
        intent1.setAction(BUFFER);
        sendBroadcast(intent1);
    }
    private void sendBroadcastNotBuffer()
    {
        Intent intent1 = new Intent();
        intent1.setAction(NOT_BUFFER);
        sendBroadcast(intent1);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, PlayRadioActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, FoortiApplication.CHANNEL_ID)
                .setContentTitle("Radio Foorti")
                .setContentText("Do Foorti!!!")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setSmallIcon(R.drawable.ic_foortiman)
                .setContentIntent(pendingIntent)
                .build();

        // Id 1 names this notification; startForeground needs a non-zero id.
        startForeground(1, notification);

        // After the system kills the service, START_STICKY asks it to recreate the service;
        // onCreate then starts playback again, and the intent here may be null, which this method
        // never reads.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops audible output and frees the player when the service ends.
        player.setPlayWhenReady(false);
        player.release();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    public void setCallbacks(Play callbacks) {
        play = callbacks;
    }

    /**
     * Contract a bound client implements; the isPlaying overloads differ, one returning a boolean
     * and the other taking one.
     */
    public interface Play {
        public void playFromInterface();
        public void pauseFromInterface();
        public boolean isPlaying();
        public void isPlaying(boolean play);
    }

    /**
     * Returns the service object itself, so it serves only clients in the same process.
     */
    public class MyBinder extends Binder {

        public MyRadioService getService() {
            return MyRadioService.this;
        }

    }
}
