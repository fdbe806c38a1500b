/*
 * Exercises the calibration flow: the start screen KalibracjaActivity, which shows the setup and
 * starts the run, and the progress screen KalibracjaPostepActivity, which runs the steps against
 * host.controller and reports through dialogs. Each test builds an AppHost, optionally from a
 * properties file of controller data, sets controller values, connects, then either taps Start or
 * builds the progress screen directly. dialog() waits for a dialog by its exact message, close()
 * confirms that a screen has finished and ends it, and tearDown stops the host.
 */
package com.dorvevel.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.ControllerErrorKind;
import com.dorvevel.R;
import com.dorvevel.activities.BledyActivity;
import com.dorvevel.activities.KalibracjaActivity;
import com.dorvevel.activities.KalibracjaPostepActivity;
import com.dorvevel.stub.ControllerStandIn;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    /**
     * Set through host(String) in every test, so tearDown can stop it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * A null name gives the default controller; otherwise the controller is loaded from that file
     * under src/test/resources.
     */
    private AppHost host(String dataFile) throws Exception {
        host = dataFile == null ? new AppHost()
                : new AppHost(ControllerStandIn.load(new File("src/test/resources/" + dataFile)));
        return host;
    }

    /** Opens the progress screen as the start screen does, with no option chosen. */
    private static ActivityController<KalibracjaPostepActivity> startCalibration() {
        return startCalibration(false);
    }

    private static ActivityController<KalibracjaPostepActivity> startCalibration(boolean testSettings) {
        // isRunning is static, so it is reset before each build, otherwise a previous run in the
        // same JVM could carry over; the tn extra carries the settings-test choice.
        KalibracjaPostepActivity.isRunning = false;
        ActivityController<KalibracjaPostepActivity> screen = Robolectric.buildActivity(
                KalibracjaPostepActivity.class, new Intent().putExtra("tn", testSettings)).setup();
        // Lets the screen's pending work run before the controller is returned to the test.
        AppHost.idle();
        return screen;
    }

    /** Android ends a screen that has finished. */
    private static void close(ActivityController<?> screen) {
        AppHost.idle();
        // The screen must already be finishing; the controller is then walked through pause, stop
        // and destroy by hand, since finishing alone does not drive that lifecycle here.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * Depth-first search by exact button text, returning the first match or null; a null makes the
     * caller's performClick fail the test.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog with the text and returns it. */
    private static AlertDialog dialog(String message) {
        // Polls for up to 30000 until the latest dialog is showing with exactly this message; an
        // earlier dialog with other text does not match.
        AppHost.idleUntil(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && shown.isShowing() && message.equals(shadowOf(shown).getMessage().toString());
        }, 30000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void theStartScreenShowsTheSetupAndStartsWithTheChosenOptions() throws Exception {
        // Setting 4 is 2 before connecting, so the start screen reads it; live.map 5 is the 0.05
        // bar named below.
        host(null).controller.set("setting.4", 2);
        host.connect();
        host.controller.set("live.map", 5);
        KalibracjaActivity start = host.launch(KalibracjaActivity.class);
        // Opening the start screen is expected to move the controller to calibration stage 1.
        AppHost.idleUntil(() -> host.controller.get("calibrationStage", 0) == 1, 5000);
        assertEquals("Obroty: 850 obr/min", text(start, R.id.tvObroty));
        // the petrol injection type row shows the controller's setting 4
        View type = start.findViewById(R.id.llTypWtrysku).findViewWithTag(4);
        assertEquals(2, ((Spinner) type.findViewById(R.id.spNastawaWybor)).getSelectedItem());
        // Two entries are expected in the second settings list.
        assertEquals(2, ((LinearLayout) start.findViewById(R.id.llUstawieniaKalibracji2)).getChildCount());

        // Checking the connection test and the no-pressure-control option makes Start pass tp as
        // true and skip the pressure check.
        start.findViewById(R.id.chbxTestPodlaczenia).performClick();
        start.findViewById(R.id.chbxBezKontroliCisnienia).performClick();
        button(start.getWindow().getDecorView(), "Start").performClick();
        Activity progress = host.launchStarted();

        // the connection test runs first, and the manifold pressure (0.05 bar) is not checked
        assertTrue(progress.getIntent().getBooleanExtra("tp", false));
        AppHost.idleUntil(() -> text(progress, R.id.tvBiezacyEtapKalibracji).equals(string(R.string.testPodlaczenia)), 10000);
        // The stage bar's maximum for the connection test is 4 * 300 + 150 = 1350.
        assertEquals(4 * 300 + 150, ((ProgressBar) progress.findViewById(R.id.pbarPostepEtapuKalibracji)).getMax());
        // The low two bits of live.mode are 0, so the run has switched to petrol.
        assertEquals(0, host.controller.get("live.mode", -1) & 3);
    }

    @Test
    public void startingWithModifiedCorrectionsAsksFirstAndWithoutALinkOnlyWarns() throws Exception {
        // Setting 145 at 140 counts as a modified correction, so Start asks first; the message is
        // three strings joined by a colon and blank lines.
        host(null).controller.set("setting.145", 140);
        host.connect();
        KalibracjaActivity start = host.launch(KalibracjaActivity.class);

        button(start.getWindow().getDecorView(), "Start").performClick();
        AlertDialog ask = dialog(string(R.string.korektyNieDomyslne) + ":\n\n" + string(R.string.korektaOdTempRed)
                + "\n\n" + string(R.string.kontynuowacNieZalecane));
        // Declining the question starts nothing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the link dropped, Start shows only the no-connection dialog and still starts
        // nothing.
        host.service.disconnect();
        AppHost.idle();
        button(start.getWindow().getDecorView(), "Start").performClick();
        dialog(string(R.string.brakPolaczeniaSterownik));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCalibrationOnGoodInputRunsItsStepsToSuccess() throws Exception {
        // Setting 63 at 1 brings in the TECH multiplier and its slider; stream.frames is set to 8
        // after connecting.
        host(null).controller.set("setting.63", 1);
        host.connect();
        host.controller.set("stream.frames", 8);
        ActivityController<KalibracjaPostepActivity> screen = startCalibration();
        KalibracjaPostepActivity progress = screen.get();

        // what the screen shows after each progress event
        Set<String> stages = new HashSet<String>();
        ProgressBar overall = progress.findViewById(R.id.pbarPostepKalibracji);
        // A one-element array, since the lambda can only capture effectively final locals.
        int[] most = {0};
        // On each event 62, the stage text and the highest overall progress seen so far are
        // recorded for the checks after the run.
        host.service.registerClient((event, data) -> {
            if (event == 62) {
                stages.add(text(progress, R.id.tvBiezacyEtapKalibracji));
                most[0] = Math.max(most[0], overall.getProgress());
            }
        }, "CalibrationTest");
        // the slider, shown once the run comes to the TECH multiplier, moves it a tenth a tap
        AppHost.idleUntil(() -> progress.findViewById(R.id.llSuwakKalibracji).getVisibility() == View.VISIBLE, 30000);
        // Tapping + and then - is expected to move the slider to 0.10 and back; the run then ends
        // in the success dialog.
        button(progress.getWindow().getDecorView(), "+").performClick();
        assertEquals("0.10", text(progress, R.id.edSuwakKalibracjiWartosc));
        button(progress.getWindow().getDecorView(), "-").performClick();
        dialog(string(R.string.kalibracjaZakonczonaSukcesem));

        assertTrue(stages.contains(string(R.string.KalibracjaWolneObroty) + " (2/10)"));
        assertTrue(stages.contains(string(R.string.KalibracjaWolneObroty) + " (6/10)"));
        // The overall bar peaks at 160 and is back at 0 once the run is over.
        assertEquals(160, most[0]);
        assertEquals(0, overall.getProgress());
        assertFalse(host.service.calibrationActive);
        // petrol again, every gas injector on, the conditions stored, the TECH multiplier written
        assertEquals(0, host.controller.get("live.mode", -1) & 3);
        assertEquals(0xFF, host.controller.get("activeInjectors", 0));
        // The stored values are expected to be 158 in setting 48 and 193 in setting 50.
        assertEquals(158, host.controller.get("setting.48", 0));
        assertEquals(193, host.controller.get("setting.50", 0));
        // gas at 30 C: its volume to 20 C, 128 * 303 / 293 = 132, is 103 % and gives 131
        assertEquals(131, host.controller.get("setting.55", 0));

        // the slider, shown for a TECH controller, fine-tunes the TECH multiplier
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success dialog is confirmed the slider stays, and one + raises setting 55 from
        // 131 to 132.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.llSuwakKalibracji).getVisibility());
        button(progress.getWindow().getDecorView(), "+").performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.55", 0) == 132, 5000);

        // Koniec finishes the screen, which close then ends.
        button(progress.getWindow().getDecorView(), "Koniec").performClick();
        close(screen);
    }

    @Test
    public void theTechMultiplierRisesWithTheGasTemperature() throws Exception {
        host(null).controller.set("setting.63", 1);
        // live.gasTemp holds 128 plus the degrees C: 188 is the 60 C whose 333 K the comment below
        // uses.
        host.controller.set("live.gasTemp", 128 + 60);
        host.connect();
        host.controller.set("stream.frames", 8);
        startCalibration();

        // the idle steps start it at 180; then on gas 128 * 333 / 293 = 145 is 113 %: 144,
        // where 30 C gives 131 (above)
        AppHost.idleUntil(() -> host.controller.get("setting.55", 180) != 180, 30000);
        assertEquals(144, host.controller.get("setting.55", 0));
    }

    @Test
    public void theSettingsTestCatchesAWrongPetrolInjectionTypeAndPassesARightOne() throws Exception {
        // four cylinders, one petrol injector seen inactive at idle: sequential injection (1)
        host(null).controller.set("live.injectorMask", 0x0E);
        host.controller.set("setting.4", 3);
        host.connect();
        host.controller.set("stream.frames", 8);
        // Passing true asks for the settings test, so the run stops at SprawdzenieNastaw.
        ActivityController<KalibracjaPostepActivity> screen = startCalibration(true);
        AppHost.idleUntil(() -> text(screen.get(), R.id.tvBiezacyEtapKalibracji)
                .equals(string(R.string.SprawdzenieNastaw)), 10000);
        dialog(string(R.string.bk9)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(screen);

        // set right on the start screen, the run goes past the test to the idle steps
        KalibracjaActivity start = host.launch(KalibracjaActivity.class);
        View type = start.findViewById(R.id.llTypWtrysku).findViewWithTag(4);
        ((Spinner) type.findViewById(R.id.spNastawaWybor)).setSelection(1);
        // Spinner position 1 is written to setting 4 as 1, the sequential type, before Start;
        // chbxTestNastaw is clicked so the run includes the settings test, which now passes.
        AppHost.idleUntil(() -> host.controller.get("setting.4", 0) == 1, 5000);
        start.findViewById(R.id.chbxTestNastaw).performClick();
        button(start.getWindow().getDecorView(), "Start").performClick();
        Activity progress = host.launchStarted();
        // Reaching the idle steps shows that the settings test passed.
        AppHost.idleUntil(() -> text(progress, R.id.tvBiezacyEtapKalibracji)
                .startsWith(string(R.string.KalibracjaWolneObroty)), 30000);
    }

    @Test
    public void theSettingsTestCatchesAWrongCylinderCount() throws Exception {
        // six cylinders set; the frames carry the times of four petrol injectors, and no type
        host(null).controller.set("setting.1", 6);
        // Setting 1 at 6 against frames with four petrol injectors gives bk7.
        host.connect();
        host.controller.set("stream.frames", 8);
        ActivityController<KalibracjaPostepActivity> screen = startCalibration(true);

        dialog(string(R.string.bk7)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(screen);
    }

    @Test
    public void aMultiplierThatCannotMatchPetrolEndsAtItsLimit() throws Exception {
        // cylinder 1 injects far less: left out of the petrol average, it keeps the gas average low
        host(null).controller.set("live.petrolTime", 900);
        host.connect();
        host.controller.set("stream.frames", 8);
        ActivityController<KalibracjaPostepActivity> screen = startCalibration();

        dialog(string(R.string.bk10)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        close(screen);
        // Awaited rather than read once, as the write may land after the dialog is dismissed.
        AppHost.idleUntil(() -> host.controller.get("setting.54", 0) < 50, 5000);
    }

    @Test
    public void anEngineThatDoesNotRunStopsTheCalibrationWithItsError() throws Exception {
        // The controller values loaded from the data file make the engine-not-running case, and
        // bk3 follows.
        host("calibration-engine-off.properties").connect();
        ActivityController<KalibracjaPostepActivity> screen = startCalibration();

        dialog(string(R.string.bk3)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        close(screen);
        assertFalse(host.service.calibrationActive);
    }

    @Test
    public void eachCheckAsksAndTheCalibrationGoesOnWithoutTheAcceptedOnesOrStops() throws Exception {
        // a cold reducer, and at 1500 rpm with 0.05 bar in the manifold
        host("calibration-cold-reducer.properties").controller.set("live.rpm", 150);
        // live.rpm is in tens: 150 is the 1500 rpm named above, and 30 below is 300.
        host.controller.set("live.map", 5);
        host.connect();
        ActivityController<KalibracjaPostepActivity> screen = startCalibration();
        KalibracjaPostepActivity progress = screen.get();

        // the rpm's dialog says what is wrong now
        dialog(string(R.string.kalibracjaObrotyDuze));
        host.controller.set("live.rpm", 30);
        dialog(string(R.string.kalibracjaObrotyMale));
        host.controller.set("live.rpm", 150);
        // Accepting the three checks in turn, high rpm, low pressure and a cold reducer, lets the
        // run go on to the idle steps.
        for (int check : new int[] {R.string.kalibracjaObrotyDuze, R.string.kalibracjaCisnienieMale,
                R.string.kalibracjaTempRedMala}) {
            dialog(string(check)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        AppHost.idleUntil(() -> text(progress, R.id.tvBiezacyEtapKalibracji)
                .startsWith(string(R.string.KalibracjaWolneObroty)), 10000);

        // leaving asks first, then stops the run
        button(progress.getWindow().getDecorView(), "Koniec").performClick();
        // Koniec first asks to stop; confirming finishes the screen and ends the run.
        dialog(string(R.string.przerwacacKalibracje)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(screen);
        assertFalse(host.service.calibrationActive);

        // declining a check stops the run too
        screen = startCalibration();
        // A fresh run is active again before its first check is declined.
        assertTrue(host.service.calibrationActive);
        dialog(string(R.string.kalibracjaObrotyDuze)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        close(screen);
        assertFalse(host.service.calibrationActive);
    }

    @Test
    public void eachPreconditionStopsTheCalibrationWithItsOwnText() throws Exception {
        host(null).connect();

        // Each precondition is set alone and restored after its screen closes, so it is the only
        // failure: ignition off gives bk4 and warning bit 2 gives bk1.
        host.controller.set("live.ignition", 0);
        ActivityController<KalibracjaPostepActivity> screen = startCalibration();
        dialog(string(R.string.bk4)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(screen);
        host.controller.set("live.ignition", 1);

        host.controller.set("live.warnBits", 2);
        screen = startCalibration();
        dialog(string(R.string.bk1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(screen);
        host.controller.set("live.warnBits", 0);

        // a current fault also opens the fault list
        host.controller.set("faultFlags.0", 1);
        // The fault is seen only after an error request, so the test waits for hasActiveErrors
        // before starting; bk6 then opens the fault list.
        host.service.requestErrors();
        AppHost.idleUntil(() -> host.service.controller.hasActiveErrors(), 5000);
        screen = startCalibration();
        dialog(string(R.string.bk6)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(BledyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the injector connection error has a text of its own
        host.service.calibrationError = ControllerErrorKind.bkBladPodlaczeniaWtryskiwaczy;
        // Event 59, with calibrationError set to the injector connection kind, shows bk21 on the
        // same screen, which close then ends.
        host.service.sendEvent(59);
        dialog(string(R.string.bk21));
        close(screen);
    }
}
