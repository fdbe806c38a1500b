package com.dorvevel.area12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.ObdBledyActivity;
import com.dorvevel.activities.ObdGlownaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObdScreensTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void obdMenuShowsTheLampOpensItsScreensAndWarnsWithoutAModule() throws Exception {
        host.controller.set("obdMode", 1); // OBD through the controller, no module
        host.connect();
        ObdGlownaActivity menu = host.launch(ObdGlownaActivity.class);
        ImageView lamp = menu.findViewById(R.id.imgObdBledy);

        // PID 1 of the status frames has the lamp on
        AppHost.idleUntil(() -> imageOf(lamp) == R.drawable.dashb_obd_check_on, 5000);

        menu.findViewById(R.id.imgObdModul).performClick();
        assertEquals(menu.getString(R.string.obdBrakModuluOBD), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.tvObdBledy).performClick();
        assertEquals(ObdBledyActivity.class, host.launchStarted().getClass());
    }
}
