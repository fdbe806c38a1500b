/*
 * Drives the diagnostics screen's buttons and checks that each request lands in host.controller.
 * The buzzer and panel tests set their test flags, and the quick switches set live.mode to 0 for
 * petrol or 3 for gas. awaitController is used because the writes reach the controller off the
 * main looper. A controller code can also hide the tests that controller lacks.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.DiagnostykaActivity;

import org.junit.Test;

public class DiagnosticsTest extends ScreenTest {

    @Test
    public void buzzerPanelTestAndQuickSwitchesReachTheController() throws Exception {
        host.connect();
        DiagnostykaActivity diagnostics = host.launch(DiagnostykaActivity.class);
        assertEquals(View.VISIBLE, diagnostics.findViewById(R.id.imgTestCentralki).getVisibility());

        diagnostics.findViewById(R.id.imgTestBuzzera).performClick();
        diagnostics.findViewById(R.id.tvTestCentralki).performClick();
        diagnostics.findViewById(R.id.imgSzybkiePrzelaczenieBenzyna).performClick();
        // Each switch is awaited before the next click, so the test sees the petrol value 0 before
        // the gas switch turns it into 3.
        awaitController("live.mode", 0);
        diagnostics.findViewById(R.id.tvSzybiePrzelaczenieGaz).performClick();
        awaitController("live.mode", 3);

        // Test flags are read with a default of 0, so an unset key fails the assertion rather than
        // passing.
        assertEquals(1, host.controller.get("test.buzzer", 0));
        assertEquals(1, host.controller.get("test.panel", 0));
    }

    @Test
    public void bothQuickSwitchesAskedAtOnceReachTheController() throws Exception {
        // Starting from mode 1 means neither switch's value is already held, so a final 3 shows
        // that the gas request, clicked second, was not lost behind the petrol one.
        host.controller.set("live.mode", 1);
        host.connect();
        DiagnostykaActivity diagnostics = host.launch(DiagnostykaActivity.class);

        diagnostics.findViewById(R.id.imgSzybkiePrzelaczenieBenzyna).performClick();
        diagnostics.findViewById(R.id.imgSzybkiePrzelaczenieGaz).performClick();

        awaitController("live.mode", 3);
    }

    @Test
    public void showsOnlyTheTestsTheControllerHas() {
        // Controller code 41 lacks the panel test, the quick switches and the buzzer test, but
        // keeps the leak test.
        host.controller.set("controllerCode", 41);
        host.connect();

        DiagnostykaActivity diagnostics = host.launch(DiagnostykaActivity.class);

        assertEquals(View.GONE, diagnostics.findViewById(R.id.tvTestCentralki).getVisibility());
        assertEquals(View.GONE, diagnostics.findViewById(R.id.imgSzybkiePrzelaczenieGaz).getVisibility());
        assertEquals(View.GONE, diagnostics.findViewById(R.id.tvSzybiePrzelaczenieBenzyna).getVisibility());
        assertEquals(View.GONE, diagnostics.findViewById(R.id.imgTestBuzzera).getVisibility());
        assertEquals(View.VISIBLE, diagnostics.findViewById(R.id.imgTestSzczelnosci).getVisibility());
    }
}
