/*
 * Checks the switch panel and the dashboard icons against host.controller. The panel picture
 * follows the LED byte and the state icon follows the fuel. A real touch on the button switches
 * fuel once and vibrates, and the empty area opens the gas gauge. tap sends raw touch events
 * instead of performClick, so both the touch handling and the view's own click run.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.CentralkaActivity;
import com.dorvevel.activities.MainActivity;
import com.dorvevel.activities.WskaznikGazuActivity;

import org.junit.Test;

public class SwitchPanelTest extends ScreenTest {

    /**
     * Sends a down and an up 50 ms apart at (1,1) through dispatchTouchEvent, so a touch listener
     * sees the whole gesture and the view may also raise its click.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void panelFollowsTheControllerAndATapSwitchesTheFuelOnce() throws Exception {
        // Setting 112 chooses the panel kind; the drawables expected below hold for kind 1.
        host.controller.set("setting.112", 1);
        host.connect();
        final CentralkaActivity panel = host.launch(CentralkaActivity.class);
        // the stand-in: panel LED byte 0x04 (level 2), on gas, panel kind 1 (grey)
        AppHost.idleUntil(() -> image(panel, R.id.ivCentralka) == R.drawable.c4, 5000);
        assertEquals(R.drawable.stan_blue, image(panel, R.id.ivStan));
        assertEquals(R.drawable.centralka_off_off, image(panel, R.id.ivCentralkaPrzycisk));

        tap(panel.findViewById(R.id.ivCentralkaPrzycisk));
        // time for a click made during the touch to reach the controller; the view's own click
        // runs when the main looper does, and must not switch back
        Thread.sleep(1000);
        AppHost.idle();
        awaitController("live.mode", 0);
        // Extra time before idling, so that a second switch, if one were sent, would reach the
        // controller before live.mode is checked again.
        Thread.sleep(600);
        AppHost.idleUntil(() -> image(panel, R.id.ivStan) == R.drawable.stan_gray, 5000);
        // Still 0 after the looper ran: the tap switched to petrol once and did not switch back to
        // gas.
        assertEquals(0, host.controller.get("live.mode", -1));
        Vibrator vibrator = (Vibrator) panel.getSystemService(Context.VIBRATOR_SERVICE);
        // The tap vibrates for 60 ms.
        assertEquals(60, shadowOf(vibrator).getMilliseconds());

        // The empty area of the panel opens the gas gauge screen.
        panel.findViewById(R.id.ivPusty).performClick();
        assertEquals(WskaznikGazuActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardIconsShowThePanelAsTheControllerReportsIt() throws Exception {
        host.connect();
        final MainActivity dashboard = host.launch(MainActivity.class);
        // Waiting for the state icon shows that the first live data has reached the dashboard.
        AppHost.idleUntil(() -> image(dashboard, R.id.imgCentralkaStanPracy) == R.drawable.dashb_centralka_stan_on, 5000);
        assertEquals(R.drawable.dashb_centralka_4, image(dashboard, R.id.imgCentralkaMenuGlowne));

        // ignition off: the panel goes dark and the gas light off
        host.controller.set("live.ignition", 0);
        AppHost.idleUntil(() -> image(dashboard, R.id.imgCentralkaMenuGlowne) == R.drawable.dashb_centralka_1, 5000);
        assertEquals(R.drawable.dashb_centralka_stan_off, image(dashboard, R.id.imgCentralkaStanPracy));
    }
}
