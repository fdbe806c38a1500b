/*
 * Gives each screen test a fresh AppHost before the test and stops it afterwards. It adds helpers
 * that read what a screen shows: a TextView's text, the resource id an ImageView's drawable came
 * from, and a wait for a value in host.controller.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host for this area's screen tests, and what they look at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Created anew before each test and stopped after it; subclasses set controller values on it
     * before calling connect.
     */
    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int image(Activity screen, int id) {
        // Relies on Robolectric's shadow recording the resource id the drawable was loaded from,
        // so the result compares with R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the stand-in without running the main looper, so work posted there waits too. */
    void awaitController(String key, int value) throws InterruptedException {
        // Polls every 10 ms for up to 5 s. A missing key reads as -1, and once the deadline passes
        // the assertion fails with the key and the expected value.
        long end = System.currentTimeMillis() + 5000;
        while (host.controller.get(key, -1) != value) {
            assertTrue(key + " = " + value + " in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
