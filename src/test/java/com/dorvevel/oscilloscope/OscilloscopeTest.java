package com.dorvevel.oscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvevel.AppHost;
import com.dorvevel.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OscilloscopeTest {

    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void takesTheChartFromTheStatusFrames() throws Exception {
        host = new AppHost();
        final DeviceInfo info = host.connect().controller.info;
        AppHost.idleUntil(() -> info.getChartInterval() > 0, 5000);

        // the status frame: header 6, status block 10, sensor block 24, 4 injectors of 4 bytes
        assertEquals(6 + 40 + 4 * host.controller.get("injectorCount", 0), info.getChartLength());
        assertEquals(0, info.getChartType());
        assertTrue(info.getChartInterval() < 5000);
    }
}
