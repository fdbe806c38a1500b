/*
 * Checks the custom-indicators display: the indicator ids passed in the wskazniki extra decide
 * which indicators appear, their values follow host.controller, and the settings page stores a
 * text size, an orientation and a display flag that the next launch uses. Each test makes and
 * connects its own AppHost, and tearDown stops it.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.settings.WskaznikiSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WlasneWskaznikiTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Each indicator view carries the indicator id, so the value text view is looked up inside it.
     */
    private static TextView value(Activity screen, int id) {
        return (TextView) screen.findViewById(id).findViewById(R.id.tvParametrWskaznika);
    }

    /**
     * Packs the ids, in the order given, into the wskazniki integer list extra.
     */
    private static Intent chosen(Integer... ids) {
        return new Intent().putIntegerArrayListExtra("wskazniki", new ArrayList<Integer>(Arrays.asList(ids)));
    }

    @Test
    public void showsTheChosenIndicatorsWithTheControllersLiveValues() throws Exception {
        host = new AppHost();
        host.connect();
        final WlasneWskaznikiActivity screen = host.launch(WlasneWskaznikiActivity.class, chosen(1, 4, 6, 10, 11, 2));

        // Changing rpm after launch checks live updates: 92 shows as "920 obr", ten times the raw
        // value.
        host.controller.set("live.rpm", 92);
        AppHost.idleUntil(() -> value(screen, 1).getText().toString().equals("920 obr"), 5000);
        assertEquals("1.20 bar", value(screen, 4).getText().toString());
        assertEquals("30 °C", value(screen, 6).getText().toString());
        assertEquals("13.80 V", value(screen, 10).getText().toString());
        assertEquals("40 °C", value(screen, 11).getText().toString());
        assertEquals("25 %", value(screen, 2).getText().toString());
    }

    @Test
    public void storesTheIndicatorSettingsThatTheDisplayThenUses() throws Exception {
        host = new AppHost();
        host.connect();
        WlasneWskaznikiActivity screen = host.launch(WlasneWskaznikiActivity.class, chosen(1));
        // The menu's settings item starts WskaznikiSettings; that intent is taken and launched by
        // hand with the same extras.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.ustawienia_wskaznikow));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ActivityController<WskaznikiSettings> settings = Robolectric.buildActivity(WskaznikiSettings.class, opened).setup();
        WskaznikiSettings page = settings.get();
        ((SeekBar) page.findViewById(R.id.sbWskaznikiTextSize)).setProgress(40);
        RadioGroup rotation = page.findViewById(R.id.rgTypObrotuEkranu);
        // The radio button tagged "0" is expected to give landscape on the next display.
        rotation.check(rotation.findViewWithTag("0").getId());
        // The click toggles the display flag; the fresh page at the end must read it back as
        // checked.
        page.findViewById(R.id.cbWyswietlWskazniki).performClick();
        // The page is run through pause, stop and destroy before the display is relaunched, so
        // whatever it stores on leaving is in place for the next launch.
        settings.pause().stop().destroy();

        screen = host.launch(WlasneWskaznikiActivity.class, chosen(1));
        // Seek bar progress 40 is expected to come out as a text size of 50 on the indicator.
        assertEquals(50f, value(screen, 1).getTextSize(), 0.01f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // A fresh settings page built without extras reads the stored flag.
        ActivityController<WskaznikiSettings> again = Robolectric.buildActivity(WskaznikiSettings.class).setup();
        assertEquals(true, ((CheckBox) again.get().findViewById(R.id.cbWyswietlWskazniki)).isChecked());
    }

    @Test
    public void showsTheIndicatorsAgainWhenResumedWhileBound() throws Exception {
        host = new AppHost();
        host.connect();
        // Built with Robolectric directly rather than host.launch, so the test holds the
        // controller and can pause and resume it.
        ActivityController<WlasneWskaznikiActivity> display =
                Robolectric.buildActivity(WlasneWskaznikiActivity.class, chosen(1, 4)).setup();
        AppHost.idle();
        display.pause().resume();
        // After resume, indicator 4 must be rebuilt; waiting for it and then checking indicator 1
        // shows that both chosen indicators return.
        AppHost.idleUntil(() -> display.get().findViewById(4) != null, 5000);
        assertNotNull(display.get().findViewById(1));
    }
}
