/*
 * Robolectric tests that drive the OBD screens against an AppHost whose controller memory is
 * preset for each test. Every test follows the same order: seed memory with connect(...), launch
 * or build the screen, act on its views, then poll with AppHost.idleUntil until the UI or the
 * controller reaches the expected value. setUp creates a new host and tearDown stops it, so
 * controller values and running work never carry over from one test into the next. The static
 * helpers only read views: the drawable a lamp was made from, a TextView's text, or a list's rows
 * joined into one string.
 */
package com.dorvevel.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.MainActivity;
import com.dorvevel.activities.ObdBledyActivity;
import com.dorvevel.activities.ObdGlownaActivity;
import com.dorvevel.activities.ObdModulActivity;
import com.dorvevel.activities.ObdUstawieniaActivity;
import com.dorvevel.activities.StrojenieOBDActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObdScreensTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test, so memory set by connect in one test cannot leak into another.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Sets the controller's memory (key, value, ...) and connects. */
    private void connect(Object... memory) {
        // Arguments are taken as key/value pairs, so connect("obdMode", 3, "setting.191", 1) makes
        // two set calls; an odd count throws ArrayIndexOutOfBoundsException on memory[i + 1], and
        // a non-String key or non-Integer value throws ClassCastException.
        for (int i = 0; i < memory.length; i += 2) {
            host.controller.set((String) memory[i], (Integer) memory[i + 1]);
        }
        // The link comes up only after every value is written, so the screens see the seeded
        // memory from their first exchange.
        host.connect();
    }

    private static int imageOf(ImageView view) {
        // Compares icons by the resource id Robolectric recorded when the drawable was created,
        // not by their pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String lines(LinearLayout list) {
        StringBuilder lines = new StringBuilder();
        // Each child must be a TextView; every row ends in '\n', so an empty list yields "" and a
        // one-row list yields "text\n".
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void obdMenuShowsTheLampOpensItsScreensAndWarnsWithoutAModule() throws Exception {
        // the controller offers a choice and holds "through the controller"; no module answers
        connect("obdMode", 3, "setting.191", 1);
        // setup() carries the activity through create, start and resume, which gives the test a
        // controller it can stop and restart.
        ActivityController<ObdGlownaActivity> screen = Robolectric.buildActivity(ObdGlownaActivity.class).setup();
        ObdGlownaActivity menu = screen.get();
        ImageView lamp = menu.findViewById(R.id.imgObdBledy);

        // PID 1 of the status frames has the lamp on, and shows it again after a return
        AppHost.idleUntil(() -> imageOf(lamp) == R.drawable.dashb_obd_check_on, 5000);
        // Stopping and starting again mimics leaving the screen and returning; the second wait
        // checks that the lamp is on again after the return.
        screen.stop().start();
        AppHost.idle();
        AppHost.idleUntil(() -> imageOf(lamp) == R.drawable.dashb_obd_check_on, 5000);

        // No module answers in this setup, so the tap must produce the "no OBD module" toast and
        // open nothing.
        menu.findViewById(R.id.imgObdModul).performClick();
        assertEquals(menu.getString(R.string.obdBrakModuluOBD), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.tvObdBledy).performClick();
        assertEquals(ObdBledyActivity.class, host.launchStarted().getClass());
    }

    @Test
    public void troubleCodesAreReadWithTheirDescriptionsAndCleared() throws Exception {
        connect("obdMode", 1);
        ObdBledyActivity screen = host.launch(ObdBledyActivity.class);
        View read = screen.findViewById(R.id.btnObdCzytajBledy);
        LinearLayout current = screen.findViewById(R.id.llobdBledyBiezace);
        LinearLayout pending = screen.findViewById(R.id.llobdBledyOczekujace);
        AppHost.idleUntil(read::isEnabled, 5000);

        read.performClick();
        // Waits until the pending list holds its two rows before both lists are compared.
        AppHost.idleUntil(() -> pending.getChildCount() == 2, 5000);
        assertEquals("P0133 - SONDA LAMBDA (BANK 1, CZUJNIK 1) – WOLNA REAKCJA\n", lines(current));
        assertEquals("P0171 - MIESZANKA ZBYT UBOGA (BANK 1)\nP0300 - LOSOWE WYPADANIE ZAPŁONÓW\n", lines(pending));

        // cleared in the controller: a new read finds none
        List<Integer> events = new CopyOnWriteArrayList<Integer>();
        // The callback records every event number; the list is copy-on-write so the poll can read
        // it while the callback adds to it.
        host.service.registerClient((event, data) -> events.add(event), "test");
        screen.findViewById(R.id.btnObdSkasujBledy).performClick();
        read.performClick();
        // Waiting for event 53 makes sure the second read has been reported before the lists are
        // checked.
        AppHost.idleUntil(() -> events.contains(53), 5000);
        // The joined string is empty only when both lists have no rows.
        assertEquals("", lines(current) + lines(pending));
    }

    @Test
    public void troubleCodesComeThroughTheModuleWhenItIsTheSource() throws Exception {
        // Same read as above, but memory points the screen at the module, so the one current code
        // has to come through it.
        connect("obdMode", 2, "module", 1);
        ObdBledyActivity screen = host.launch(ObdBledyActivity.class);
        View read = screen.findViewById(R.id.btnObdCzytajBledy);
        LinearLayout current = screen.findViewById(R.id.llobdBledyBiezace);
        AppHost.idleUntil(read::isEnabled, 5000); // the module's OBD data tells of the link

        read.performClick();
        AppHost.idleUntil(() -> current.getChildCount() == 1, 5000);
    }

    @Test
    public void moduleInfoShowsProgramStateSerialNumberAndFirmware() throws Exception {
        connect("obdMode", 2, "module", 1);
        ObdModulActivity screen = host.launch(ObdModulActivity.class);
        // The content root lets text(...) look up each field by id.
        View content = screen.findViewById(android.R.id.content);

        assertEquals(screen.getString(R.string.obdProgramOK), text(content, R.id.tvStanProgramuModulObd));
        assertEquals("OBD-0012345", text(content, R.id.tvNumerSeryjnyModuluOBD));
        // Only the leading part of the firmware text is checked.
        assertTrue(text(content, R.id.tvWersjaFirmwareModulOBD).startsWith("2.1.4   (2023-"));
    }

    @Test
    public void obdSettingsShowTheLinkAndSendTheChosenSourceToTheController() throws Exception {
        connect("obdMode", 3, "setting.191", 1);
        ObdUstawieniaActivity screen = host.launch(ObdUstawieniaActivity.class);
        View content = screen.findViewById(android.R.id.content);
        assertTrue(((RadioButton) screen.findViewById(R.id.rdbtbSterownikOBD)).isChecked());
        // The settings list must show exactly six rows for this memory.
        assertEquals(6, ((LinearLayout) screen.findViewById(R.id.llUstawieniaOBD)).getChildCount());

        // The ECU field fills in last among the link details, so once it reads 0x10 the protocol
        // and state fields can be read at once.
        AppHost.idleUntil(() -> text(content, R.id.tvObdECU).equals("0x10"), 5000);
        assertEquals("ISO 15765-4 CAN (11 bit, 500 kb/s)", text(content, R.id.tvObdWybranyProtokol));
        assertEquals(screen.getString(R.string.status_polaczony), text(content, R.id.tvObdStanPolaczenia));

        screen.findViewById(R.id.rdbtnModulOBD).performClick();
        // Choosing the module radio button must write 2 into setting.191, replacing the 1 seeded
        // above.
        AppHost.idleUntil(() -> host.controller.get("setting.191", 0) == 2, 5000);
    }

    @Test
    public void obdTuningMovesMixtureAndIdleAndShowsGaugesOfTheSupportedPids() throws Exception {
        connect("obdMode", 1);
        StrojenieOBDActivity screen = host.launch(StrojenieOBDActivity.class);
        View mixture = screen.findViewById(R.id.edSuwakMieszankiWartosc);
        View idle = screen.findViewById(R.id.edtSuwakWolneObrotyWartosc);

        // PIDs 3, 6 and 7 are supported and read; trims 133 and 124 are +3.9 % and -3.1 %
        AppHost.idleUntil(() -> screen.findViewById(1007) != null
                && text(screen.findViewById(1007), R.id.tvParametrWskaznika).equals("-3.1"), 5000);
        // Gauge views carry the PID number plus 1000 as their id, so 1006 is PID 6.
        assertEquals("3.9", text(screen.findViewById(1006), R.id.tvParametrWskaznika));
        // Only one gauge sits in the first row.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llRowFirst)).getChildCount());

        // gauges built again (settings read) take the values; the ones they replace are left as they were
        View replaced = screen.findViewById(1007);
        host.service.sendEvent(17);
        // 128 lies between the 124 and 133 read before, and must show as "0.0" on the rebuilt
        // gauge.
        host.controller.set("obd.pid.7", 128);
        AppHost.idleUntil(() -> text(screen.findViewById(1007), R.id.tvParametrWskaznika).equals("0.0"), 5000);
        // The old view still shows -3.1, which proves the gauges were replaced by new views rather
        // than updated in place.
        assertEquals("-3.1", text(replaced, R.id.tvParametrWskaznika));

        ((ViewGroup) mixture.getParent()).getChildAt(3).performClick();
        ((ViewGroup) idle.getParent()).getChildAt(1).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.65", 0) == 101
                && host.controller.get("setting.56", 0) == 127, 5000);
    }

    @Test
    public void theDashboardWarnsOfAControllerWithoutObd() throws Exception {
        // connect() with no memory seeded, unlike the other tests.
        host.connect(); // the shipped controller offers no OBD
        MainActivity dashboard = host.launch(MainActivity.class);

        dashboard.findViewById(R.id.imgOBD).performClick();
        // The tap must open an AlertDialog whose message is the "no OBD" string.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.obdBrak), shadowOf(dialog).getMessage().toString());
    }
}
