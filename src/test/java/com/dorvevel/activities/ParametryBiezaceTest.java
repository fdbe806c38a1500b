/*
 * Drives the live-parameters screen against the controller held by AppHost: values set on
 * host.controller are expected to reach the screen's rows, and clicks on the screen are expected
 * to reach the controller. Each test builds its own AppHost, connects it through open(), and
 * launches the screen with id 1 in the intent; tearDown stops the host afterwards. Rows are found
 * by the small integer ids the screen gives them, then by the view inside each row, and idleUntil
 * waits for the asynchronous updates before the plain assertions run.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ParametryBiezaceTest {

    /**
     * Set at the start of every test, so tearDown always has a host to stop.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Looks up the row first and the view inside it second, since several rows reuse the same
     * inner ids such as R.id.pbtxtWartosc.
     */
    private static String text(Activity screen, int row, int view) {
        return ((TextView) screen.findViewById(row).findViewById(view)).getText().toString();
    }

    /**
     * Reads the value field's background colour; the cast expects a plain ColorDrawable, which is
     * how both the highlight and the transparent case are checked.
     */
    private static int background(Activity screen, int row) {
        return ((ColorDrawable) screen.findViewById(row).findViewById(R.id.pbtxtWartosc).getBackground()).getColor();
    }

    /**
     * Takes the next activity the application started and returns its class name, so each call
     * consumes one start.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Connects before launching so the screen opens on a linked controller.
     */
    private ParametryBiezace open() throws Exception {
        host.connect();
        return host.launch(ParametryBiezace.class, new Intent().putExtra("id", 1));
    }

    @Test
    public void showsTheLiveValuesWithTheirAlarmsTheErrorsAndTheInjectors() throws Exception {
        host = new AppHost();
        host.controller.set("live.warnBits", 0x10); // gas temperature
        final ParametryBiezace screen = open();

        host.controller.set("live.gasPressure", 135);
        // A raw 135 is expected as "1.35 bar", the value over 100 with two decimals; the
        // assertions below run only after this update has arrived.
        AppHost.idleUntil(() -> text(screen, 4, R.id.pbtxtWartosc).equals("1.35 bar"), 5000);
        assertEquals("850 obr", text(screen, 1, R.id.pbtxtWartosc));
        assertEquals("40 °C", text(screen, 11, R.id.pbtxtWartosc));
        assertEquals("4.00 ms", text(screen, 13, R.id.tvBWartosc));
        assertEquals("4.40 ms", text(screen, 13, R.id.tvGWartosc));
        // With warning bit 0x10 set, row 6 gets the highlight colour while row 4 stays
        // transparent, so only the flagged row is marked.
        assertEquals(DisplayDefaults.HIGHLIGHT_COLOR, background(screen, 6));
        assertEquals(Color.TRANSPARENT, background(screen, 4));
        assertEquals(screen.getString(R.string.wykryto_bledy), ((TextView) screen.findViewById(R.id.tvpbBledy)).getText().toString());
        assertEquals(screen.getString(R.string.Gaz), ((TextView) screen.findViewById(R.id.tvStanPracy)).getText().toString());
        assertEquals(screen.getString(R.string.stacyjka_wlaczona), ((TextView) screen.findViewById(R.id.tvStacyjka)).getText().toString());
        // Row 19's injector LED is expected lit at first, checked through the drawable resource it
        // was created from.
        ImageView injector = screen.findViewById(19).findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        assertEquals(R.drawable.led_zapalona, shadowOf(injector.getDrawable()).getCreatedFromResId());

        // a gas injector switched off on the injector screen shows here once the controller has it
        host.service.injectorClicked(2);
        // Clicking injector 2 through the service should clear its bit: 0xFD is 0xFF with bit 1
        // (value 2) cleared, and row 15 then shows the off LED.
        final ImageView second = screen.findViewById(15).findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        AppHost.idleUntil(() -> shadowOf(second.getDrawable()).getCreatedFromResId() == R.drawable.led_wylaczona, 5000);
        assertEquals(0xFD, host.controller.get("activeInjectors", 0));
    }

    @Test
    public void switchesTheWorkModeAndOpensErrorsInjectorsAndTheIndicatorPicker() throws Exception {
        host = new AppHost();
        final ParametryBiezace screen = open();
        final TextView state = screen.findViewById(R.id.tvStanPracy);

        // Tapping the work-mode label switches to petrol; both the label text and the controller's
        // live.mode of 0 are checked.
        state.performClick();
        AppHost.idleUntil(() -> state.getText().toString().equals(screen.getString(R.string.Benzyna)), 5000);
        assertEquals(0, host.controller.get("live.mode", -1));

        // Each click starts one activity and started() consumes it right after, so every check
        // sees only its own start.
        screen.findViewById(R.id.tvpbBledy).performClick();
        assertEquals(BledyActivity.class.getName(), started());
        screen.findViewById(R.id.tvCzasyWtryskuText).performClick();
        assertEquals(WtryskiwaczGazuActivity.class.getName(), started());
        // Menu item id 0x01 opens the indicator picker.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(0x01)));
        assertEquals(WlasneWskaznikiWyborActivity.class.getName(), started());
        // an item of the common menu (settings) is handled as well
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(1002)));
    }
}
