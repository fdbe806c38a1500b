package com.dorvevel.area7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.NastawaTypSilnikaActivity;
import com.dorvevel.activities.NastawyActivity;
import com.dorvevel.activities.NastawyWiecejActivity;
import com.dorvevel.activities.WtryskiDoBankowActivity;
import com.dorvevel.activities.WyborUstawienEcuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    @Test
    public void theMenuOpensASectionAndFactorySettingsRestoreTheControllersOwn() throws Exception {
        Activity menu = host.launch(WyborUstawienEcuActivity.class);
        menu.findViewById(R.id.tvPrzelaczenieLPG).performClick();
        Activity section = host.launchStarted();
        assertEquals(section.getString(R.string.przelaczenie_gaz), section.getTitle());
        row(section, 32).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.32", 0) == 1, 5000);

        menu.findViewById(R.id.tvUstawieniaFabryczne).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppHost.idleUntil(() -> shown(section, 32).equals("0"), 5000);
        assertEquals(-1, host.controller.get("setting.32", -1));
        assertEquals(4, host.controller.get("setting.1", 0));
    }

    @Test
    public void aDetailsButtonOpensItsGroupOfSettings() throws Exception {
        Activity section = host.launch(NastawyActivity.class, new Intent().putExtra("id", 2));
        assertEquals(View.GONE, row(section, 8).findViewById(R.id.btnNastawaSzczegoly).getVisibility());

        row(section, 63).findViewById(R.id.btnNastawaSzczegoly).performClick();
        AppHost.idle();
        Activity details = host.launchStarted();

        assertEquals(NastawyWiecejActivity.class, details.getClass());
        assertEquals(section.getString(R.string.nAlgorytmSterowania), details.getTitle());
        row(details, 185).findViewById(R.id.knstedtGora).performClick();
        AppHost.idleUntil(() -> host.controller.get("setting.185", 0) == 1, 5000);
    }

    @Test
    public void theEngineTypeScreenShowsItsRowsOnceAfterAReturn() {
        ActivityController<NastawaTypSilnikaActivity> screen =
                Robolectric.buildActivity(NastawaTypSilnikaActivity.class).setup();
        AppHost.idle();
        screen.stop().start();
        AppHost.idle();

        assertEquals(5, ((ViewGroup) screen.get().findViewById(R.id.llNastawy)).getChildCount());
        assertNotNull(row(screen.get(), 0));
    }

    @Test
    public void aTapPutsAnInjectorInTheOtherBank() {
        Activity screen = host.launch(WtryskiDoBankowActivity.class);

        screen.findViewById(R.id.tvWtr3B2).performClick();

        AppHost.idleUntil(() -> host.controller.get("setting.231", 0) == 4, 5000);
        TextView cell = screen.findViewById(R.id.tvWtr3B2);
        AppHost.idleUntil(() -> ((ColorDrawable) cell.getBackground()).getColor() != Color.TRANSPARENT, 5000);
        assertEquals(View.GONE, screen.findViewById(R.id.tvWtr5B1).getVisibility());
    }
}
