/*
 * Checks the simple-mode screen: five indicators fed by host.controller, the warning highlight,
 * the error line, the gas-level LED bar and the work-mode toggle. A single test connects AppHost,
 * launches the screen and waits for the first values before asserting the rest.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrybProstyTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns an empty string while the indicator is not yet in the layout, so idleUntil can poll
     * before the views are built instead of throwing.
     */
    private static String value(Activity screen, int id) {
        View indicator = screen.findViewById(id);
        return indicator == null ? "" : ((TextView) indicator.findViewById(R.id.tvParametrWskaznika)).getText().toString();
    }

    /**
     * Gives the drawable resource an LED ImageView was last set from, read through Robolectric's
     * shadow.
     */
    private static int led(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsFiveIndicatorsTheGasLevelAndErrorsAndSwitchesTheWorkMode() throws Exception {
        host = new AppHost();
        host.controller.set("live.warnBits", 0x01); // rpm
        host.connect();
        final TrybProstyActivity screen = host.launch(TrybProstyActivity.class);

        // Indicator 4 reading "1.20" marks that live data has arrived; the other indicators are
        // read only after it.
        AppHost.idleUntil(() -> value(screen, 4).equals("1.20"), 5000);
        assertEquals("850", value(screen, 1));
        assertEquals("0.35", value(screen, 3));
        assertEquals("30", value(screen, 6));
        assertEquals("65", value(screen, 5));
        TextView rpmLabel = screen.findViewById(1).findViewById(R.id.tvTytulWskaznika);
        // Warning bit 0x01 highlights the rpm indicator's title rather than its value.
        assertEquals(DisplayDefaults.HIGHLIGHT_COLOR, ((ColorDrawable) rpmLabel.getBackground()).getColor());
        assertEquals(screen.getString(R.string.wykryto_bledy), ((TextView) screen.findViewById(R.id.tvpbBledy)).getText().toString());
        // panel bit 2: two LEDs of the bar
        assertEquals(R.drawable.led_zapalona, led(screen, R.id.ivDioda2));
        assertEquals(R.drawable.led_wylaczona, led(screen, R.id.ivDioda3));

        final TextView state = screen.findViewById(R.id.tvStanPracy);
        // Tapping the work-mode label switches to petrol, shown in the label and as live.mode 0.
        state.performClick();
        AppHost.idleUntil(() -> state.getText().toString().equals(screen.getString(R.string.Benzyna)), 5000);
        assertEquals(0, host.controller.get("live.mode", -1));
    }
}
