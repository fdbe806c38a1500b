package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WlasneWskaznikiTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    static String value(Activity screen, int id) {
        return ((TextView) screen.findViewById(id).findViewById(R.id.tvParametrWskaznika)).getText().toString();
    }

    @Test
    public void showsTheChosenIndicatorsWithTheControllersLiveValues() throws Exception {
        host = new AppHost();
        host.connect();
        Intent intent = new Intent().putIntegerArrayListExtra("wskazniki",
                new ArrayList<Integer>(Arrays.asList(1, 4, 6, 10, 11, 2)));
        final WlasneWskaznikiActivity screen = host.launch(WlasneWskaznikiActivity.class, intent);

        host.controller.set("live.rpm", 92);
        AppHost.idleUntil(() -> value(screen, 1).equals("920 obr"), 5000);
        assertEquals("1.20 bar", value(screen, 4));
        assertEquals("30 °C", value(screen, 6));
        assertEquals("13.80 V", value(screen, 10));
        assertEquals("40 °C", value(screen, 11));
        assertEquals("25 %", value(screen, 2));
    }
}
