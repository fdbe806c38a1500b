/*
 * Covers the maps, charts and correction screens against host.controller. The cases are the OBD
 * table with its live cursor and menu actions, correction points written with the curve they
 * produce, injector corrections, a second-bank rpm correction edited from the chart, a gas
 * temperature curve gaining and losing points, and the visualization menu tiles. Writes go out and
 * data comes back asynchronously, so most steps idle the main looper until host.controller or the
 * view shows the expected value. The class keeps its own AppHost, made before and stopped after
 * each test, just as ScreenTest does.
 */
package com.dorvevel.corrections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.FuelMapView;
import com.dorvevel.R;
import com.dorvevel.VisualizationType;
import com.dorvevel.activities.KorektyActivity;
import com.dorvevel.activities.KorektyWtryskiwaczyActivity;
import com.dorvevel.activities.PunktyKorektActivity;
import com.dorvevel.activities.WizualizacjeActivity;
import com.dorvevel.activities.WyborWizualizacjiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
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
        // The id extra carries the VisualizationType ordinal of the view the screen draws.
        WizualizacjeActivity screen = host.launch(WizualizacjeActivity.class,
                new Intent().putExtra("id", VisualizationType.rwTabelaOBD.ordinal()));
        // The screen's content holds the FuelMapView as its first child.
        final FuelMapView view =
                (FuelMapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(VisualizationType.rwTabelaOBD, view.getRodzajWizualizacji());

        // Allowed 10 s, longer than the other waits, because the table fills in as streamed rows
        // arrive.
        AppHost.idleUntil(() -> anyRow(view.mapB1Petrol, 140), 10000);
        // the live cursor: petrol time 1000 counts of 4 us is 4 ms, load 25 %
        assertTrue(view.hasData);
        // The 4 ms petrol time shows as 40, so currentValue counts tenths of a millisecond.
        assertEquals(40f, view.currentValue, 0.01f);
        assertEquals(25, view.loadPercent);

        // Context item 9 clears the OBD table: column 3 empties on screen, and a cell in
        // host.controller reads 0.
        screen.onContextItemSelected(new RoboMenuItem(9));
        AppHost.idleUntil(() -> !anyRow(view.mapB1Petrol, 140), 5000);
        assertEquals(0, host.controller.get("obdPetrolBank1.7.3", -1));

        // A nonzero petrol map cell, so the reset that item 4 does after confirmation shows up as
        // 0.
        host.controller.set("petrolMap.2.2", 45);
        screen.onContextItemSelected(new RoboMenuItem(4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> host.controller.get("petrolMap.2.2", -1) == 0, 5000);

        // Item 6 asks the controller for petrol mode, which is live.mode 0.
        screen.onContextItemSelected(new RoboMenuItem(6));
        AppHost.idleUntil(() -> host.controller.get("live.mode", -1) == 0, 5000);
    }

    /**
     * True when column 3 of any row holds value; every row must have at least four columns.
     */
    private static boolean anyRow(int[][] map, int value) {
        for (int[] row : map) {
            if (row[3] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a setting row by its tag, the setting number, within a container, or returns null when
     * that container has no such row.
     */
    private static View row(Activity screen, int container, int setting) {
        return ((ViewGroup) screen.findViewById(container)).findViewWithTag(setting);
    }

    private static String shown(View row) {
        return ((TextView) row.findViewById(R.id.tvNastawaWartosc)).getText().toString();
    }

    @Test
    public void aRaisedCorrectionPointIsWrittenWithTheCurveItMakes() {
        host.connect();
        // The id extra 0 picks the first set of correction points. Setting 144 holds the first
        // point's position, 98, and setting 158 the last point's position, 228.
        Activity screen = host.launch(PunktyKorektActivity.class, new Intent().putExtra("id", 0));
        assertEquals("98", shown(row(screen, R.id.llPK0, 144)));
        assertEquals("228", shown(row(screen, R.id.llPK7, 158)));
        assertNull(row(screen, R.id.llPK1, 146));

        // the reducer temperature correction at -30 C goes one step up from 0 %
        row(screen, R.id.llPK0, 145).findViewById(R.id.knstedtGora).performClick();
        // One step up changes setting 145 from 128 to 129 and rebuilds curve 91. The value at
        // position 98 becomes 129 while position 228 stays at 128, so the rebuilt curve is written
        // along with the point.
        AppHost.idleUntil(() -> host.controller.get("curve91.98", 0) == 129, 5000);
        assertEquals(129, host.controller.get("setting.145", 0));
        assertEquals(128, host.controller.get("curve91.228", 0));
        assertEquals("129", shown(row(screen, R.id.llPK0, 145)));
    }

    @Test
    public void injectorFlowCorrectionsAreWrittenAndOpeningOnesShownOnlyWhenTheControllerHasThem() {
        // size.104 set to 0 makes the screen hide the opening corrections block.
        host.controller.set("size.104", 0);
        host.connect();
        Activity screen = host.launch(KorektyWtryskiwaczyActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.llKorektaOtwarcia).getVisibility());

        // The up arrow on flow correction row 99 must write 1 to setting 99.
        row(screen, R.id.llKorektyPrzeplywu, 99).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.99", 0) == 1, 5000);
    }

    @Test
    public void aSecondBankRpmCorrectionCellIsRaisedWrittenAndResetFromTheCorrectionsScreen() {
        // With six injectors set, cell 4,5 of the second bank's rpm correction starts at 97.
        host.controller.set("injectorCount", 6);
        host.controller.set("rpmCorrection2.4.5", 97);
        host.connect();
        KorektyActivity screen = host.launch(KorektyActivity.class,
                new Intent().putExtra("id", VisualizationType.rwKorektaObroty.ordinal()));
        FuelMapView chart = (FuelMapView) ((ViewGroup) screen.findViewById(R.id.llWykresy)).getChildAt(0);
        RoboMenu menu = new RoboMenu();
        screen.onCreateOptionsMenu(menu);
        // Options item 1 fills the static FuelMapView.mapB with the second bank, where cell 4,5
        // shows 97.
        screen.onOptionsItemSelected(menu.findItem(1));
        AppHost.idleUntil(() -> FuelMapView.mapB[4][5] == 97, 5000);

        // cells of 10 by 10: the cell of 1800 rpm and 24 % load, then volume up
        chart.surfaceChanged(chart.getHolder(), 0, 210, 260);
        chart.surfaceDestroyed(chart.getHolder());
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 55, 205, 0));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppHost.idleUntil(() -> host.controller.get("rpmCorrection2.4.5", 0) == 98, 5000);
        assertEquals(98, FuelMapView.mapB[4][5]);

        // Options item 7, after confirmation, resets the corrections: cell 4,5 becomes 100 on the
        // chart and in the first bank in host.controller.
        screen.onOptionsItemSelected(menu.findItem(7));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> FuelMapView.mapB[4][5] == 100, 5000);
        assertEquals(100, host.controller.get("rpmCorrection1.4.5", 0));
    }

    @Test
    public void aGasTemperatureCurveShowsWhatTheControllerHoldsAndGainsAndLosesPoints() {
        // Point 130 of curve 92 starts at 140, and the chart's tempCurve must show it before any
        // editing.
        host.controller.set("curve92.130", 140);
        host.connect();
        KorektyActivity screen = host.launch(KorektyActivity.class,
                new Intent().putExtra("id", VisualizationType.rwKorektaTempGazu.ordinal()));
        FuelMapView chart = (FuelMapView) ((ViewGroup) screen.findViewById(R.id.llWykresy)).getChildAt(0);
        assertEquals(screen.getString(R.string.korektaOdTempGazu), screen.getTitle().toString());
        AppHost.idleUntil(() -> chart.tempCurve[130] == 140, 5000);

        // volume up adds a point halfway between the ends, on the curve
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The added point shows as setting 162 becoming 163 and setting 163 holding 128.
        AppHost.idleUntil(() -> host.controller.get("setting.162", 0) == 163, 5000);
        assertEquals(128, host.controller.get("setting.163", 0));

        // Options item 9, after confirmation, removes the points: setting 162 returns to 0, and
        // curve 92 at 130 is rebuilt to 128.
        screen.onOptionsItemSelected(new RoboMenuItem(9));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the points go first, the rebuilt curve one request later
        AppHost.idleUntil(() -> host.controller.get("setting.162", -1) == 0
                && host.controller.get("curve92.130", 0) == 128, 5000);
    }

    @Test
    public void eachMenuTileOpensItsView() throws Exception {
        host.connect();
        Activity menu = host.launch(WyborWizualizacjiActivity.class);
        // this controller has no OBD
        assertEquals(View.GONE, menu.findViewById(R.id.imgWizualizacjeTabelaOBD).getVisibility());
        // Pairs of a tile's view id and the VisualizationType ordinal that its started activity
        // must carry.
        int[][] tiles = {
                {R.id.tvWizualizacjaTabelka, VisualizationType.rwTabela.ordinal()},
                {R.id.imgWizualizacjaSlupki, VisualizationType.rwSlupki.ordinal()},
                {R.id.tvWizualizacjaWykres2D, VisualizationType.rwWykresy2d.ordinal()},
                {R.id.imgWizualizacjaWykresCzasy, VisualizationType.rwCzasy.ordinal()},
                {R.id.tvWizualizacjeTabelaOBD, VisualizationType.rwTabelaOBD.ordinal()},
                {R.id.imgKorektaObroty, VisualizationType.rwKorektaObroty.ordinal()},
                {R.id.tvKorektaOdTempRed, VisualizationType.rwKorektaTempRed.ordinal()},
                {R.id.imgKorektaOdTempGazu, VisualizationType.rwKorektaTempGazu.ordinal()},
                {R.id.tvKorektaOdCisGazu, VisualizationType.rwKorektaCisGazu.ordinal()}};
        for (int[] tile : tiles) {
            // performClick still fires on a hidden view, so the OBD tile is checked even though
            // this controller hides it.
            menu.findViewById(tile[0]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Ordinals below rwKorektaObroty open WizualizacjeActivity and the rest open
            // KorektyActivity. For example, rwTabela opens WizualizacjeActivity and
            // rwKorektaTempRed opens KorektyActivity.
            assertEquals(tile[1] < VisualizationType.rwKorektaObroty.ordinal()
                    ? WizualizacjeActivity.class.getName() : KorektyActivity.class.getName(),
                    started.getComponent().getClassName());
            assertEquals(tile[1], started.getIntExtra("id", -1));
        }

        menu.findViewById(R.id.tvWizualizacjaSlupki).performClick();
        // launchStarted brings up the activity the last click started, here the bars view, whose
        // title and view type are then checked.
        Activity bars = host.launchStarted();
        assertEquals(menu.getString(R.string.slupki), bars.getTitle().toString());
        assertEquals(VisualizationType.rwSlupki, ((FuelMapView) ((ViewGroup) bars
                .findViewById(android.R.id.content)).getChildAt(0)).getRodzajWizualizacji());
    }
}
