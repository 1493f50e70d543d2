/*
 * Runs the main player screen: it wires the views, takes audio focus and registers "buffer" and
 * "not_buffer" receivers. Only when a network is reported does it start MyRadioService, build a
 * logo slider and send two Volley GETs. One GET sets the static insertIntoFirebase flag. The other
 * fills advertList and starts a thread that, every 30 seconds, has the UI thread show a random ad
 * and, while the flag is 1, push a timestamp to Firebase "ad_report_lite". Button taps, focus
 * changes and the service's Play callbacks all go through play() and pause().
 */
package com.brarolix.radiofoorti;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brarolix.radiofoorti.config.Config;
import com.brarolix.radiofoorti.service.MyRadioService;
import com.brarolix.radiofoorti.slider.CustomSliderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRadioActivity extends AppCompatActivity implements View.OnClickListener, MyRadioService.Play, AudioManager.OnAudioFocusChangeListener {

    /**
     * Whether the stream is meant to be on. The service reads and sets it through the Play
     * interface methods, and onAudioFocusChange reads it to choose between resuming and pausing
     * when focus returns.
     */
    Boolean isPlaying = false;
    /**
     * Ad loop started by getAd's response handler; onDestroy interrupts it to end the 30-second
     * cycle.
     */
    Thread timer;
    private SliderLayout mDemoSlider;
    private ImageView buttonPlay;
    private ImageView buttonPause;
    private AudioManager mAudioManager;
    private RequestQueue requestQueue;
    /**
     * Replaced with a fresh list on each non-empty ad response; the timer's UI ticks read it by
     * random index.
     */
    private List<Advert> advertList;
    private String ad_url;
    MyBroadRequestReceiver receiver;
    private static final String TAG = PlayRadioActivity.class.getSimpleName();
    private JsonArrayRequest jsonArrayRequest;
    /**
     * Static loop counter shared by both response handlers. Each handler resets it to 0 at the
     * start of its loop, and both run on the main thread.
     */
    static int index = 0;
    /**
     * Position of the ad on screen, redrawn on each tick in the range 0 to size-1.
     */
    static int advertIndex = 0;
    /**
     * Firebase writes happen only while this equals 1. It stays 0 until the flag response arrives,
     * and because it is static it keeps its value across activity instances in the same process.
     */
    static int insertIntoFirebase = 0;
    ImageView imageView;
    private ImageView button_x;
    Handler handler;
    FirebaseDatabase database;
    DatabaseReference myRef;
    String imei;
    /**
     * Empty until onCreate reads a device id; getAd's handler substitutes a random digit string
     * while it is still empty.
     */
    static String device_imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first, because it looks up buttonPlay, buttonPause and the slider that the rest
        // of onCreate uses, including the offline Snackbar.
        init();

        // Offline, no service, slider, ad views or requests are set up, so imageView, button_x,
        // requestQueue and myRef stay null.
        if (hasInternet()) {
            startService(new Intent(PlayRadioActivity.this, MyRadioService.class));
            // Set before the visibility lines below, so that the pause button shows when playback
            // was started here.
            isPlaying = true;
            createAdAlbumArtSlider();
            imageView = findViewById(R.id.adImageBottom);
            button_x = findViewById(R.id.ad_x);
            device_imei = getDeviceIMEI();
            // Both requests are queued before myRef is assigned. Volley delivers responses on the
            // main thread, so onCreate finishes, and myRef is set, before any handler or ad tick
            // can read it.
            isFirebaseActive();
            getAd();
            database = FirebaseDatabase.getInstance();
            myRef = database.getReference("ad_report_lite");
        } else {
            stopService(new Intent(PlayRadioActivity.this, MyRadioService.class));
            Snackbar.make(buttonPlay, R.string.no_internet_connection, BaseTransientBottomBar.LENGTH_LONG).show();
        }
        // Offline, isPlaying stays false, so the play button shows and the pause button is hidden.
        buttonPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        buttonPause.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // These listeners replace the ones that initListeners set to this activity, so taps on the
        // two buttons come here rather than to onClick.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                isPlaying = true;
            }
        });
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                isPlaying = false;
            }
        });

        /* the ad views are only looked up when online */
        if (button_x != null) {
            button_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setVisibility(View.GONE);
                    button_x.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted, and otherwise the value the
     * telephony service reports, which is also stored in imei. An empty result makes getAd's
     * handler generate a random id.
     */
    public String getDeviceIMEI() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        imei = tm.getDeviceId();
        return imei;
    }

    /**
     * Queues a GET for the ad list. The listener runs on the main thread, parses each element into
     * an Advert and starts the display loop. An empty array, a parse error or a failed request
     * leaves no loop running.
     */
    private void getAd() {
        // Created lazily, so isFirebaseActive and getAd share one queue whichever of them runs
        // first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Config.AD_IMAGE_BANNER, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.length() == 0) {
                                /*do nothing*/
                            } else {
                                // A new list for each response, so a repeated response does not
                                // add duplicates to the old list.
                                advertList = new ArrayList<Advert>();
                                for (index = 0; index < response.length(); index++) {
                                    JSONObject json = response.getJSONObject(index);
                                    Advert advert = new Advert();
                                    // getString and getInt throw JSONException when a key is
                                    // missing, which ends the parse at the catch below and skips
                                    // starting the timer.
                                    advert.setAd_url(json.getString("ad_url"));
                                    advert.setId(json.getInt("id"));
                                    advert.setAd_name(json.getString("ad_name"));
                                    advert.setIs_daily_time_wise(json.getInt("is_daily_time_wise"));
                                    advert.setStatus(json.getInt("status"));
                                    advert.setUpdated_at(json.getString("updated_at"));
                                    advert.setCreated_at(json.getString("created_at"));
                                    advert.setAd_time_before(json.getString("ad_time_before"));
                                    advert.setAd_time_after(json.getString("ad_time_after"));
                                    advert.setAd_screen_name(json.getString("ad_screen_name"));
                                    advert.setAd_date_before(json.getString("ad_date_before"));
                                    advert.setAd_date_after(json.getString("ad_date_after"));
                                    advert.setAd_company_name(json.getString("ad_company_name"));
                                    advert.setAd_campaign_name(json.getString("ad_campaign_name"));
                                    advertList.add(advert);
                                    Log.d("advertList ", "" + advertList.get(index).getAd_url());
                                }
                                Log.d("device_imei_found ", "" + device_imei);
                                // With no readable device id, a 15-digit one is built from a
                                // 7-digit number in 1000000..9999999 followed by an 8-digit number
                                // in 10000000..99999999. For example, 4821733 and 50239114 give
                                // 482173350239114.
                                if (device_imei.equals("")) {
                                    Random random = new Random();
                                    device_imei = "" + (random.nextInt(9000000) + 1000000) + (random.nextInt(90000000) + 10000000);
                                    Log.d("device_imei_generated ", "" + device_imei);
                                }
                                Log.d("device_imei_length ", "" + device_imei.length());
                                // Each pass posts one ad update and then sleeps, so the first ad
                                // appears right away. Only an interrupt ends the loop.
                                timer = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            advertIndex = 0;
                                            while (true) {
                                                // Views and Glide must be touched on the UI thread,
                                                // so the work is posted there; the background thread
                                                // only keeps time.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Random rand = new Random();
                                                        // Picks uniformly among all loaded ads, so the same
                                                        // ad can repeat on consecutive ticks; with 3 ads,
                                                        // each tick yields 0, 1 or 2.
                                                        advertIndex = rand.nextInt(advertList.size());


                                                        // Two-digit day and month, four-digit year, then a
                                                        // 24-hour time with seconds.
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                                        Date date = new Date();
                                                        // Shown again on every tick, so closing the ad with
                                                        // button_x only hides it until the next ad.
                                                        imageView.setVisibility(View.VISIBLE);
                                                        button_x.setVisibility(View.VISIBLE);
                                                        String ad_name = advertList.get(advertIndex).getAd_name();
                                                        int ad_id = advertList.get(advertIndex).getId();
                                                        String ad_company_name = advertList.get(advertIndex).getAd_company_name();
                                                        String ad_campaign_name = advertList.get(advertIndex).getAd_campaign_name();
                                                        Glide
                                                                .with(PlayRadioActivity.this)
                                                                .load(advertList.get(advertIndex).getAd_url())
                                                                .into(imageView);


                                                        if (insertIntoFirebase == 1) {
                                                            // Each display adds one auto-keyed timestamp under
                                                            // name plus id, then company, campaign and device
                                                            // id, so entries accumulate rather than overwrite.
                                                            // For example, an ad named Promo with id 7 is stored
                                                            // under the key Promo7.
                                                            myRef.child(ad_name + ad_id).child(ad_company_name).child(ad_campaign_name).child(device_imei).push().setValue(dateFormat.format(date));
                                                            Log.d("storingFirebase ", "" + myRef.child(ad_name + ad_id).child(device_imei).child(dateFormat.format(date)));
                                                        }
                                                    }
                                                });
                                                // 30000 ms between ad changes.
                                                Thread.sleep(30000);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                            System.out.println("finally");
                                        }
                                    }
                                };

                                timer.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );

        // The tag lets onDestroy cancel this request; the flag request is queued without a tag.
        jsonArrayRequest.setTag(TAG);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Queues a GET whose response sets insertIntoFirebase. Each element overwrites the flag, so
     * the last is_active wins. An empty array, a parse error or a failed request leaves the
     * previous value in place.
     */
    private void isFirebaseActive() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Config.FIREBASE_ISACTIVE, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.length() == 0) {
                                /*do nothing*/
                            } else {
                                for (index = 0; index < response.length(); index++) {
                                    JSONObject json = response.getJSONObject(index);
                                    insertIntoFirebase = json.getInt("is_active");
                                    Log.d("intoFirebase ", "" + insertIntoFirebase);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Adds two local drawable slides, the background and the logo, both scaled to fit inside the
     * view, rotating every 10 seconds with a depth-page transition.
     */
    private void createAdAlbumArtSlider() {

        CustomSliderView textSliderView = new CustomSliderView(this);
        textSliderView
                .image(R.drawable.bg);
        CustomSliderView textSliderView1 = new CustomSliderView(this);
        textSliderView1
                .image(R.drawable.new_logo)
                .setScaleType(BaseSliderView.ScaleType.CenterInside);
        textSliderView
                .setScaleType(BaseSliderView.ScaleType.CenterInside);

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        mDemoSlider.setDuration(10000);


        mDemoSlider.addSlider(textSliderView);
        mDemoSlider.addSlider(textSliderView1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // timer is still null when no ad list has arrived. The resulting exception is caught and
        // printed, so the rest of the teardown still runs.
        try {
            if (timer.isAlive()) {
                timer.interrupt();
                timer = null;
            }

        } catch (Exception ex) {

            System.out.println(ex);

        }
        // requestQueue is null when offline. An ad list still on its way is dropped, so that no
        // timer starts after this, and the queue's threads end.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        // Releases the focus that initViews requested, so this activity stops receiving focus
        // changes.
        mAudioManager.abandonAudioFocus(this);
        // Stopping the service here means that leaving the screen ends playback.
        stopService(new Intent(PlayRadioActivity.this, MyRadioService.class));
    }

    /**
     * Playback halts by stopping the service. pause() leaves isPlaying unchanged, so callers set
     * it themselves.
     */
    public void pause() {
        buttonPlay.setVisibility(View.VISIBLE);
        buttonPause.setVisibility(View.GONE);
        stopService(new Intent(PlayRadioActivity.this, MyRadioService.class));
    }

    @Override
    public void playFromInterface() {
        play();
    }

    @Override
    public void pauseFromInterface() {
        pause();
    }

    @Override
    public void isPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Starting a service that is already running does not create a second one; Android delivers
     * another onStartCommand to it.
     */
    public void play() {
        buttonPlay.setVisibility(View.GONE);
        buttonPause.setVisibility(View.VISIBLE);
        startService(new Intent(PlayRadioActivity.this, MyRadioService.class));
    }

    /**
     * View lookup must come first, because initListeners uses the buttons it finds.
     */
    private void init() {
        initViews();
        initListeners();
        registerBroadcastReceiver();
        registerBroadcastReceiverNoBuffer();
    }


    private void initViews() {
        mDemoSlider = findViewById(R.id.slider);
        buttonPlay = findViewById(R.id.imageButtonPlay);
        buttonPause = findViewById(R.id.imageButtonPause);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Focus is requested once, for music; later changes arrive in onAudioFocusChange.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Shows the spinner and blocks every touch on the window until dismissDialog clears the flag.
     */
    private void showDialog() {
        ProgressBar show = findViewById(R.id.spin_kit);
        show.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        show.setIndeterminateDrawable(new MultiplePulse());
    }

    private void dismissDialog() {
        ProgressBar dismiss = findViewById(R.id.spin_kit);
        dismiss.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void registerBroadcastReceiver() {
        // The receiver shows the spinner for "buffer" and hides it for any other action it gets,
        // here "not_buffer".
        IntentFilter filter = new IntentFilter("buffer");
        receiver = new MyBroadRequestReceiver();
        this.registerReceiver(receiver, filter);
    }

    private void registerBroadcastReceiverNoBuffer() {
        IntentFilter filter = new IntentFilter("not_buffer");
        receiver = new MyBroadRequestReceiver();
        this.registerReceiver(receiver, filter);
    }



    private void initListeners() {
        buttonPlay.setOnClickListener(this);
        buttonPause.setOnClickListener(this);
    }

    /**
     * Treats any active network as online, without checking that it reaches the internet; a null
     * network means offline.
     */
    private boolean hasInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Only the play button has a case here; any other id falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.imageButtonPlay:
                if (hasInternet()) {
                    isPlaying = true;
                    startService(new Intent(PlayRadioActivity.this, MyRadioService.class));
                } else {
                    Snackbar snackbar = Snackbar.make(v, R.string.no_internet_connection, BaseTransientBottomBar.LENGTH_LONG)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*do nothing*/
    }

    /**
     * Any loss of focus, temporary, permanent or duckable, stops the service. On gain, playback
     * restarts only if isPlaying is true. Because pause() leaves isPlaying set, a stream stopped
     * by a transient loss such as a call resumes when focus returns.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        try {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (isPlaying) {
                    play();
                } else {
                    isPlaying = false;
                    pause();
                }
            }

        } catch (Exception e) {
            Log.e("ex", "audiofocus " + e);

        }

    }



    /**
     * On API 19 and above, a "buffer" action shows the spinner and blocks touch, and any other
     * action hides it and restores touch. Below API 19 it does nothing.
     */
    public class MyBroadRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                switch (intent.getAction()) {
                    case "buffer":
                        showDialog();
                        break;
                    default:
                        dismissDialog();

                }
            }
        }
    }
}
