/*
 * Robolectric tests for the controller settings screens, each run against a host that setUp
 * creates and connects and tearDown stops. A setting's row is found by a tag equal to its number
 * inside llNastawy, and its value field, up button, spinner or details button is reached by id
 * within that row. Tests act on a control, then poll with AppHost.idleUntil until the controller's
 * "setting.N" or the row's shown text matches. The narrow-screen test walks the whole view tree
 * with assertOnScreen to check label line breaks and that buttons stay within the window width.
 */
package com.dorvevel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.KalibracjaActivity;
import com.dorvevel.activities.NastawaTypSilnikaActivity;
import com.dorvevel.activities.NastawyActivity;
import com.dorvevel.activities.NastawyWiecejActivity;
import com.dorvevel.activities.NastawyWtryskuBenzynyActivity;
import com.dorvevel.activities.PrzegladInstalacjiActivity;
import com.dorvevel.activities.PunktyKorektActivity;
import com.dorvevel.activities.WtryskiDoBankowActivity;
import com.dorvevel.activities.WtryskiwaczGazuActivity;
import com.dorvevel.activities.WtryskiwaczGazuHelpActivity;
import com.dorvevel.activities.WyborUstawienEcuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Connecting in setUp means every screen opens on a live link.
        host.connect();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static View row(Activity screen, int setting) {
        // The int is boxed, so only a row tagged with an equal Integer matches; no match returns
        // null.
        return ((ViewGroup) screen.findViewById(R.id.llNastawy)).findViewWithTag(setting);
    }

    private static String shown(Activity screen, int setting) {
        // Throws NullPointerException when no row carries that setting's tag.
        return ((TextView) row(screen, setting).findViewById(R.id.tvNastawaWartosc)).getText().toString();
    }

    @Test
    public void aChangedRowIsWrittenAndEveryRowShowsWhatTheControllerThenHolds() {
        // The "id" extra selects which section of settings the screen lists.
        Activity screen = host.launch(NastawyActivity.class, new Intent().putExtra("id", 3));
        // Changed in the controller after launch, so row 33 shows 9 only if the screen reads the
        // rows back after writing row 32.
        host.controller.set("setting.33", 9);

        row(screen, 32).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> shown(screen, 33).equals("9"), 5000);
        // The up tap moved setting 32 to 1 in the controller, and its row shows the same.
        assertEquals(1, host.controller.get("setting.32", 0));
        assertEquals("1", shown(screen, 32));

        ((Spinner) row(screen, 125).findViewById(R.id.spNastawaWybor)).setSelection(2);
        AppHost.idleUntil(() -> host.controller.get("setting.125", 0) == 2, 5000);
    }

    @Test
    public void theMenuOpensASectionAndFactorySettingsRestoreTheControllersOwn() throws Exception {
        // The menu stays open, so factory settings can be chosen from it later while the section
        // is still running.
        Activity menu = host.launch(WyborUstawienEcuActivity.class);
        menu.findViewById(R.id.tvPrzelaczenieLPG).performClick();
        Activity section = host.launchStarted();
        assertEquals(section.getString(R.string.przelaczenie_gaz), section.getTitle());
        row(section, 32).findViewById(R.id.knstedtGora).performClick();
        // Puts setting 32 at 1 first, so the restore has a change to undo.
        AppHost.idleUntil(() -> host.controller.get("setting.32", 0) == 1, 5000);

        menu.findViewById(R.id.tvUstawieniaFabryczne).performClick();
        // The factory-settings action asks first; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the restore, row 32 shows 0 while controller.get returns its default −1 for that
        // key, and setting.1 reads 4.
        AppHost.idleUntil(() -> shown(section, 32).equals("0"), 5000);
        assertEquals(-1, host.controller.get("setting.32", -1));
        assertEquals(4, host.controller.get("setting.1", 0));
    }

    @Test
    public void aDetailsButtonOpensItsGroupOfSettings() throws Exception {
        Activity section = host.launch(NastawyActivity.class, new Intent().putExtra("id", 2));
        // Row 8 has no details button, while row 63's opens a details screen.
        assertEquals(View.GONE, row(section, 8).findViewById(R.id.btnNastawaSzczegoly).getVisibility());

        row(section, 63).findViewById(R.id.btnNastawaSzczegoly).performClick();
        // Idling lets the click's work finish before the started activity is taken.
        AppHost.idle();
        Activity details = host.launchStarted();

        assertEquals(NastawyWiecejActivity.class, details.getClass());
        assertEquals(section.getString(R.string.nAlgorytmSterowania), details.getTitle());
        // The expected value is the current one plus 1, so the test does not depend on the seeded
        // value of setting 185.
        int adaptation = host.controller.get("setting.185", 0);
        row(details, 185).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.185", 0) == adaptation + 1, 5000);
    }

    @Test
    public void changingTheEngineTypeAsksToCollectTheMapsAgain() {
        Activity section = host.launch(NastawyActivity.class, new Intent().putExtra("id", 1));
        // Row 1 of the live parameters; the rpm value must read 850 before the engine type is
        // changed.
        TextView rpm = ((ViewGroup) section.findViewById(R.id.llParametryBiezace)).findViewWithTag(1)
                .findViewById(R.id.pbtxtWartosc);
        AppHost.idleUntil(() -> rpm.getText().toString().startsWith("850"), 5000);

        ((Spinner) row(section, 0).findViewById(R.id.spNastawaWybor)).setSelection(1);

        // The dialog appears asynchronously after the write, so the test polls for it.
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertEquals(section.getString(R.string.zbierz_mapy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, host.controller.get("setting.0", 0));
    }

    @Test
    public void thePetrolInjectionTypeIsDetectedAtIdleOnly() {
        Activity screen = host.launch(NastawyWtryskuBenzynyActivity.class);
        TextView type = screen.findViewById(R.id.tvTypWtrysku);
        EditText notes = screen.findViewById(R.id.edtTypWtryskuBenzynuUwagi);

        // With this mask at idle the type reads "sekwencyjny" and the notes text is black.
        host.controller.set("live.injectorMask", 0x07);
        AppHost.idleUntil(() -> type.getText().toString().equals("sekwencyjny"), 5000);
        assertEquals(Color.BLACK, notes.getCurrentTextColor());

        // At rpm 150 the type is no longer detected: it shows "-" and the notes turn red.
        host.controller.set("live.rpm", 150);
        AppHost.idleUntil(() -> type.getText().toString().equals("-"), 5000);
        assertEquals(Color.RED, notes.getCurrentTextColor());
    }

    @Test
    public void theInspectionCountdownIsSetForADistanceAndSwitchedOff() {
        Activity screen = host.launch(PrzegladInstalacjiActivity.class);
        TextView hours = screen.findViewById(R.id.tvGodzinDoPrzegladu);
        Spinner countdown = screen.findViewById(R.id.spGodzinDoPrzegladu);
        // The screen's values have loaded once the petrol work time stops showing "-".
        AppHost.idleUntil(() -> !((TextView) screen.findViewById(R.id.tvCzasPracyPb)).getText().toString().equals("-"), 5000);

        SeekBar perHour = screen.findViewById(R.id.sbDystansNaGodzine);
        perHour.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the test calls it by hand to mimic
        // releasing the bar.
        shadowOf(perHour).getOnSeekBarChangeListener().onStopTrackingTouch(perHour);
        // Entry 7 writes 250 to setting.120 and 1 to setting.122, resets the spinner to entry 0
        // and saves 80 as the stored per-hour default.
        countdown.setSelection(7);
        AppHost.idleUntil(() -> hours.getText().toString().equals("250"), 5000);
        assertEquals(250, host.controller.get("setting.120", 0));
        assertEquals(1, host.controller.get("setting.122", 0));
        assertEquals(0, countdown.getSelectedItemPosition());
        assertEquals(80, screen.getSharedPreferences("GasDroidSettings", 0).getInt("domyslnie_na_godzine", 0));

        // Entry 1 switches the countdown off: setting.122 goes to 0 and the hours show 0.
        countdown.setSelection(1);
        AppHost.idleUntil(() -> hours.getText().toString().equals("0"), 5000);
        assertEquals(0, host.controller.get("setting.122", 1));
    }

    @Test
    public void theEngineTypeScreenShowsItsRowsOnceAfterAReturn() {
        // Built directly rather than through host.launch, so the test can stop and start it.
        ActivityController<NastawaTypSilnikaActivity> screen =
                Robolectric.buildActivity(NastawaTypSilnikaActivity.class).setup();
        AppHost.idle();
        // Returning to the screen must not add its rows a second time: five rows stay five, and
        // row 0 is still found.
        screen.stop().start();
        AppHost.idle();

        assertEquals(5, ((ViewGroup) screen.get().findViewById(R.id.llNastawy)).getChildCount());
        assertNotNull(row(screen.get(), 0));
    }

    @Test
    public void theGasInjectorScreenWritesItsChoicesAndSwitchesAnInjectorOff() throws Exception {
        WtryskiwaczGazuActivity screen = host.launch(WtryskiwaczGazuActivity.class);
        // The injector choices live in llWtryskiwaczDysza, with rows tagged by setting number like
        // the other screens.
        View injector = ((ViewGroup) screen.findViewById(R.id.llWtryskiwaczDysza)).findViewWithTag(9);
        ((Spinner) injector.findViewById(R.id.spNastawaWybor)).setSelection(3);
        AppHost.idleUntil(() -> host.controller.get("setting.9", 0) == 3, 5000);

        ImageView second = screen.findViewById(R.id.imgViewWtrysk2);
        // Tapping the second injector's LED switches it to the off drawable and writes 0xFD to
        // activeInjectors.
        second.performClick();
        AppHost.idleUntil(() -> shadowOf(second.getDrawable()).getCreatedFromResId() == R.drawable.led_wylaczona, 5000);
        assertEquals(0xFD, host.controller.get("activeInjectors", 0));

        // The help handler is called directly with a null view and must start the help screen.
        screen.onImgHelpClick(null);
        assertEquals(WtryskiwaczGazuHelpActivity.class, host.launchStarted().getClass());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pairedSettingRowsKeepWholeWordsAndEveryControlOnANarrowScreen() {
        // Each of the three screens is checked at a 320dp width with native text layout.
        for (Activity screen : new Activity[] {host.launch(WtryskiwaczGazuActivity.class),
                host.launch(KalibracjaActivity.class),
                host.launch(PunktyKorektActivity.class, new Intent().putExtra("id", 0))}) {
            assertOnScreen(screen.getWindow().getDecorView(), screen.getWindow().getDecorView().getWidth());
        }
    }

    /**
     * Every shown setting row's label has room and breaks only between words, and its buttons lie
     * within the window's width.
     */
    private static void assertOnScreen(View view, int width) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getId() == R.id.tvNastawaNazwa) {
            assertTrue(view.getWidth() > 0);
            Layout lines = ((TextView) view).getLayout();
            // Every line but the last must end in a space, so a label wraps only after a word;
            // Layout.getLineEnd is exclusive, hence the −1.
            for (int line = 0; line < lines.getLineCount() - 1; line++) {
                assertEquals(lines.getText().toString(), ' ', lines.getText().charAt(lines.getLineEnd(line) - 1));
            }
        } else if (view.getId() == R.id.knstedtDol || view.getId() == R.id.knstedtGora
                || view.getId() == R.id.btnNastawaSzczegoly) {
            // The button's right edge, in window coordinates, must not pass the decor view's
            // width.
            assertTrue(at[0] + view.getWidth() <= width);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursion covers every depth of the view tree.
                assertOnScreen(((ViewGroup) view).getChildAt(i), width);
            }
        }
    }

    @Test
    public void aTapPutsAnInjectorInTheOtherBank() {
        Activity screen = host.launch(WtryskiDoBankowActivity.class);

        screen.findViewById(R.id.tvWtr3B2).performClick();

        // The tap writes 4 to setting.231, and the cell then takes a non-transparent background.
        AppHost.idleUntil(() -> host.controller.get("setting.231", 0) == 4, 5000);
        TextView cell = screen.findViewById(R.id.tvWtr3B2);
        // The background must be a ColorDrawable, or the cast throws ClassCastException.
        AppHost.idleUntil(() -> ((ColorDrawable) cell.getBackground()).getColor() != Color.TRANSPARENT, 5000);
        assertEquals(View.GONE, screen.findViewById(R.id.tvWtr5B1).getVisibility());
    }
}
