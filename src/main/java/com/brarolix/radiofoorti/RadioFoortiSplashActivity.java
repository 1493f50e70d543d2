/*
 * Shows a full-screen splash layout with no title bar for 2000 ms, then opens PlayRadioActivity
 * and finishes itself so that Back does not return to it.
 */
package com.brarolix.radiofoorti;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class RadioFoortiSplashActivity extends Activity {
    /**
     * Delay in milliseconds before switching to the player.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_foorti_splash);
        // On Lollipop and later, the layout extends under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the window may also draw beyond the screen limits.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        /*in order to create time delay for the splash screen*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(RadioFoortiSplashActivity.this, PlayRadioActivity.class);
                RadioFoortiSplashActivity.this.startActivity(mainIntent);
                // finish() removes the splash from the back stack.
                RadioFoortiSplashActivity.this.finish();

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

}
