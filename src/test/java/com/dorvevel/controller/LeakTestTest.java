/*
 * Checks the leak test screen against host.controller. It shows gas pressure with two decimals and
 * keeps the start button disabled, with a red nozzle message, while the engine turns. It enables
 * the button once live.rpm is 0, and a start click sets the leak test flag in the controller.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.SzczelnoscActivity;

import org.junit.Test;

public class LeakTestTest extends ScreenTest {

    @Test
    public void showsTheGasPressureRefusesWhileTheEngineTurnsAndStarts() throws Exception {
        host.connect();
        final SzczelnoscActivity leak = host.launch(SzczelnoscActivity.class);
        // Waits until the screen has disabled the start button for the turning engine.
        AppHost.idleUntil(() -> !leak.findViewById(R.id.btnTestSzczelnosciStart).isEnabled(), 5000);

        assertEquals(leak.getString(R.string.format_cisnienie_2pp, 1.2), text(leak, R.id.tvCisnienieGazu));
        assertEquals(Color.RED, ((TextView) leak.findViewById(R.id.edtKomunikatDysze)).getCurrentTextColor());

        host.controller.set("live.rpm", 0);
        AppHost.idleUntil(() -> leak.findViewById(R.id.btnTestSzczelnosciStart).isEnabled(), 5000);
        assertFalse(((TextView) leak.findViewById(R.id.edtKomunikatDysze)).getCurrentTextColor() == Color.RED);
        // The click comes only once the button is enabled; its request reaches the controller off
        // the main looper, hence awaitController.
        leak.findViewById(R.id.btnTestSzczelnosciStart).performClick();
        awaitController("test.leak", 1);
    }
}
