package com.dorvevel.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dorvevel.R;

/**
 * Splash screen. It starts SplashScreenThread with this activity and exposes running and delayMs
 * (1500 ms) as protected fields.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Flaga opóźnienia
     */
    protected boolean running = true;

    /**
     * Czas opóźnienia
     */
    protected int delayMs = 1500;

    /**
     * Metoda wywoływana w momencie tworzenia aktywności przedstawiającej ekran powitalny
     *
     * @param savedInstanceState The last saved instance state of the Activity, or null if none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_splashscreen);
        // A new thread is started on every onCreate. The manifest keeps the activity through a
        // rotation, so it is not created again there.
        SplashScreenThread splashThread = new SplashScreenThread(this);
        splashThread.start();
    }

    /**
     * Metoda przechwytujaca kliknięcie na ekranie
     *
     * @param evt Obiekt reprezentujący wydarzenie
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only ACTION_DOWN clears running. Returning true consumes every touch, so later events of
        // the same gesture also arrive here.
        if (evt.getAction() == MotionEvent.ACTION_DOWN)
            this.running = false;
        return true;
    }

}
