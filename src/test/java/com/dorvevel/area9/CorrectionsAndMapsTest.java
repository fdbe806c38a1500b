package com.dorvevel.area9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.FuelMapView;
import com.dorvevel.R;
import com.dorvevel.VisualizationType;
import com.dorvevel.activities.KorektyWtryskiwaczyActivity;
import com.dorvevel.activities.PunktyKorektActivity;
import com.dorvevel.activities.WizualizacjeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CorrectionsAndMapsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void obdTableShowsWhatTheControllerHoldsAndItsMenuClearsAndSwitches() {
        // column 3 of every row, so the next streamed row of bank 1 brings it
        for (int row = 0; row < 20; row++) {
            host.controller.set("obdPetrolBank1." + row + ".3", 140);
        }
        host.connect();
        WizualizacjeActivity screen = host.launch(WizualizacjeActivity.class,
                new Intent().putExtra("id", VisualizationType.rwTabelaOBD.ordinal()));
        final FuelMapView view =
                (FuelMapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(VisualizationType.rwTabelaOBD, view.getRodzajWizualizacji());

        AppHost.idleUntil(() -> anyRow(view.mapB1Petrol, 140), 10000);
        // the live cursor: petrol time 1000 counts of 4 us is 4 ms, load 25 %
        assertTrue(view.hasData);
        assertEquals(40f, view.currentValue, 0.01f);
        assertEquals(25, view.loadPercent);

        screen.onContextItemSelected(new RoboMenuItem(9));
        AppHost.idleUntil(() -> !anyRow(view.mapB1Petrol, 140), 5000);
        assertEquals(0, host.controller.get("obdPetrolBank1.7.3", -1));

        host.controller.set("petrolMap.2.2", 45);
        screen.onContextItemSelected(new RoboMenuItem(4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> host.controller.get("petrolMap.2.2", -1) == 0, 5000);

        screen.onContextItemSelected(new RoboMenuItem(6));
        AppHost.idleUntil(() -> host.controller.get("live.mode", -1) == 0, 5000);
    }

    private static boolean anyRow(int[][] map, int value) {
        for (int[] row : map) {
            if (row[3] == value) {
                return true;
            }
        }
        return false;
    }

    private static View row(Activity screen, int container, int setting) {
        return ((ViewGroup) screen.findViewById(container)).findViewWithTag(setting);
    }

    private static String shown(View row) {
        return ((TextView) row.findViewById(R.id.tvNastawaWartosc)).getText().toString();
    }

    @Test
    public void aRaisedCorrectionPointIsWrittenWithTheCurveItMakes() {
        host.connect();
        Activity screen = host.launch(PunktyKorektActivity.class, new Intent().putExtra("id", 0));
        assertEquals("98", shown(row(screen, R.id.llPK0, 144)));
        assertEquals("228", shown(row(screen, R.id.llPK7, 158)));
        assertNull(row(screen, R.id.llPK1, 146));

        // the reducer temperature correction at -30 C goes one step up from 0 %
        row(screen, R.id.llPK0, 145).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("curve91.98", 0) == 129, 5000);
        assertEquals(129, host.controller.get("setting.145", 0));
        assertEquals(128, host.controller.get("curve91.228", 0));
        assertEquals("129", shown(row(screen, R.id.llPK0, 145)));
    }

    @Test
    public void injectorFlowCorrectionsAreWrittenAndOpeningOnesShownOnlyWhenTheControllerHasThem() {
        host.controller.set("size.104", 0);
        host.connect();
        Activity screen = host.launch(KorektyWtryskiwaczyActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.llKorektaOtwarcia).getVisibility());

        row(screen, R.id.llKorektyPrzeplywu, 99).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.99", 0) == 1, 5000);
    }
}
