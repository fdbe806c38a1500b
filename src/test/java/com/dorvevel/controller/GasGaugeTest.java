/*
 * Checks the gas level gauge screen: the tank sensor voltage, five LEDs driven by the panel LED
 * byte, a settings list with a threshold row per LED, and the warning for a Hall sensor powered
 * from the valve. Changes made on a row are awaited in host.controller. Changes made in
 * host.controller are awaited on the screen, which keeps reading live values while it is open.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.WskaznikGazuActivity;

import org.junit.Test;

public class GasGaugeTest extends ScreenTest {

    /**
     * Returns the child at index of the given container; for llDioda4, index 0 is the fourth LED's
     * threshold row.
     */
    private static View row(WskaznikGazuActivity screen, int list, int index) {
        return ((LinearLayout) screen.findViewById(list)).getChildAt(index);
    }

    @Test
    public void showsVoltageLevelAndSettingsAndChangesAThreshold() throws Exception {
        // Setting 16 is that fourth LED's threshold, shown below as "200" and then raised to 201.
        host.controller.set("setting.16", 200);
        host.connect();
        final WskaznikGazuActivity gauge = host.launch(WskaznikGazuActivity.class);
        // LED 1 lighting up shows that the first live values have arrived. At level 2, LEDs 1 and
        // 2 are lit and LEDs 0, 3 and 4 are off.
        AppHost.idleUntil(() -> image(gauge, R.id.ivDioda1) == R.drawable.led_zapalona, 5000);

        // tank sensor 150 * 0.02 V; panel LED byte 0x04: level 2
        assertEquals(gauge.getString(R.string.napiecieCzujniakaWPG, 3.0), text(gauge, R.id.tvUstawieniaWPGWartoscNapiecia));
        assertEquals(R.drawable.led_wylaczona, image(gauge, R.id.ivDioda0));
        assertEquals(R.drawable.led_zapalona, image(gauge, R.id.ivDioda2));
        assertEquals(R.drawable.led_wylaczona, image(gauge, R.id.ivDioda3));
        assertEquals(R.drawable.led_wylaczona, image(gauge, R.id.ivDioda4));
        assertEquals(5, ((LinearLayout) gauge.findViewById(R.id.llNastawy)).getChildCount());
        final View level4 = row(gauge, R.id.llDioda4, 0);
        assertEquals("200", ((TextView) level4.findViewById(R.id.tvNastawaWartosc)).getText().toString());
        assertEquals(View.GONE, gauge.findViewById(R.id.tvKomunikatWPG).getVisibility());

        // The up arrow raises the value by one, from 200 to 201, and writes it to the controller.
        level4.findViewById(R.id.knstedtGora).performClick();
        awaitController("setting.16", 201);

        // the reserve: LED byte 0x01
        host.controller.set("live.panel", 0x01);
        // At the reserve, LED 0 takes the reserve drawable and LED 1 goes off.
        AppHost.idleUntil(() -> image(gauge, R.id.ivDioda0) == R.drawable.led_rezerwa, 5000);
        assertEquals(R.drawable.led_wylaczona, image(gauge, R.id.ivDioda1));
    }

    @Test
    public void warnsWhenAHallSensorIsPoweredFromTheValve() throws Exception {
        // Setting 15 at 4 together with setting 261 at 1 is the combination that brings up the
        // warning.
        host.controller.set("setting.15", 4);
        host.controller.set("setting.261", 1);
        host.connect();

        final WskaznikGazuActivity gauge = host.launch(WskaznikGazuActivity.class);

        assertEquals(View.VISIBLE, gauge.findViewById(R.id.tvKomunikatWPG).getVisibility());

        // setting 261 back to 0 on its row: written to the controller and read back
        View hall = gauge.findViewById(R.id.llNastawy).findViewWithTag(261);
        ((Spinner) hall.findViewById(R.id.spNastawaWybor)).setSelection(0);
        awaitController("setting.261", 0);
        // The warning hides only after the value is read back from the controller, so the screen
        // is idled until it goes.
        AppHost.idleUntil(() -> gauge.findViewById(R.id.tvKomunikatWPG).getVisibility() == View.GONE, 5000);
    }
}
