package com.dorvevel.area7;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.NastawyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.connect();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static View row(Activity screen, int setting) {
        return ((ViewGroup) screen.findViewById(R.id.llNastawy)).findViewWithTag(setting);
    }

    private static String shown(Activity screen, int setting) {
        return ((TextView) row(screen, setting).findViewById(R.id.tvNastawaWartosc)).getText().toString();
    }

    @Test
    public void aChangedRowIsWrittenAndEveryRowShowsWhatTheControllerThenHolds() {
        Activity screen = host.launch(NastawyActivity.class, new Intent().putExtra("id", 3));
        host.controller.set("setting.33", 9);

        row(screen, 32).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> shown(screen, 33).equals("9"), 5000);
        assertEquals(1, host.controller.get("setting.32", 0));
        assertEquals("1", shown(screen, 32));

        ((Spinner) row(screen, 125).findViewById(R.id.spNastawaWybor)).setSelection(2);
        AppHost.idleUntil(() -> host.controller.get("setting.125", 0) == 2, 5000);
    }
}
