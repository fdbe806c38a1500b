package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.AppStart;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final AppHost host;

    public DashboardTest() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, String label) {
        // FIND_VIEWS_WITH_TEXT also matches views whose text only contains the label, ignoring
        // case, so only exact matches are clicked. Every exact match is clicked, and idle then
        // runs what the clicks posted.
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
            }
        }
        AppHost.idle();
    }

    /** Opens the app settings from the dashboard's menu. */
    static UstawieniaAplikacjActivity openSettings(AppHost host, MainActivity main) throws Exception {
        // 1002 is the settings item that ActivityHelper adds to every screen's menu.
        shadowOf(main).clickMenuItem(1002);
        return (UstawieniaAplikacjActivity) host.launchStarted();
    }

    private static boolean connected(MainActivity main) {
        // Connection is judged by the status text the screen shows, not by the service's flag.
        return text(main, R.id.txtStatusPolaczenia).equals(main.getString(R.string.status_polaczony));
    }

    /** Presses and releases the Back key. */
    private void pressBack(MainActivity main) {
        // Both down and up are sent so the screen sees a whole press, whichever of the two it acts
        // on.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    @Test
    public void splashHandsOverToTheDashboard() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);

        assertEquals("GASDROID wersja 1.0.7", main.getTitle().toString());
        // The one client is the dashboard's own binding. No device has been chosen yet, so no link
        // exists.
        assertEquals(1, host.service.getClientCount());
        assertEquals(main.getString(R.string.status_brak_polaczenia), text(main, R.id.txtStatusPolaczenia));
        assertEquals(main.getString(R.string.brak_sterownika), text(main, R.id.txtUrzadzenie));
    }

    @Test
    public void connectsToTheDeviceChosenInTheAppSettings() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);
        UstawieniaAplikacjActivity settings = openSettings(host, main);
        settings.findViewById(R.id.tvWybranyBluetooth).performClick();
        DeviceList_activity picker = (DeviceList_activity) host.launchStarted();
        ListView devices = picker.findViewById(R.id.urzadzenia_bt);
        shadowOf(devices).populateItems();
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        host.returnResult(settings, picker);
        settings.finish();

        click(main, "Połącz");
        AppHost.idleUntil(() -> connected(main), 10000);

        assertEquals("Controller stand-in", text(main, R.id.txtUrzadzenie).trim());
    }

    @Test
    public void connectingShowsTheConnectingWindowUntilItEndsWhileTheAppSettingsAskForIt() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);
        Application app = RuntimeEnvironment.getApplication();

        // a cable that isn't plugged in: the link can't be opened; first with the setting off
        app.getSharedPreferences("pbluetooth", 0).edit().putString("pRodzajInterfejsu", "f").commit();
        app.getSharedPreferences("pOgolne", 0).edit().putBoolean("pPokazDialogPolaczenia", false).commit();
        // Clearing the dialog record lets a null latest dialog prove that no window was shown.
        ShadowDialog.reset();
        click(main, "Połącz");
        assertNull(ShadowDialog.getLatestDialog());

        app.getSharedPreferences("pOgolne", 0).edit().putBoolean("pPokazDialogPolaczenia", true).commit();
        click(main, "Połącz");
        ProgressDialog window = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.status_brak_laczenie), shadowOf(window).getMessage().toString());
        // The window was created with the connecting message but is already closed, because the
        // failed opening sent a closing event within the click's idle.
        assertFalse(window.isShowing());

        host.chooseBluetoothDevice();
        click(main, "Połącz");
        // A new window replaces the old one, and once the link comes up the latest window is
        // closed again.
        assertTrue(ShadowDialog.getLatestDialog() != window);
        AppHost.idleUntil(() -> connected(main), 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsTheAboutDialog() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);

        // Item 1 is the dashboard's own about item, outside the common menu's ids.
        shadowOf(main).clickMenuItem(1);

        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("GASDROID", ((TextView) about.findViewById(R.id.txtViewNazwaAplikacji)).getText().toString());
        assertEquals("wersja 1.0.7", ((TextView) about.findViewById(R.id.txtViewWersjaApp)).getText().toString());
    }

    @Test
    public void leavingAsksFirstThenEndsTheLinkAndStopsTheService() throws Exception {
        // With the device chosen before start, the app connects by itself, with no click.
        host.chooseBluetoothDevice();
        MainActivity main = (MainActivity) AppStart.start(host);
        AppHost.idleUntil(() -> connected(main), 10000);

        pressBack(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wyjsciePytanie), shadowOf(ask).getMessage().toString());
        // Answering no keeps the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(main.isFinishing());

        pressBack(main);
        // Confirming finishes the screen, ends the link, unregisters the dashboard and stops the
        // service, which Robolectric records as a stopped service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertTrue(main.isFinishing());
        assertFalse(host.service.isConnected());
        assertEquals(0, host.service.getClientCount());
        assertEquals(SerwisAplikacji.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavesAtOnceWhenTheAppSettingsSayNotToAsk() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);
        UstawieniaAplikacjActivity settings = openSettings(host, main);
        // Unchecks the exit confirmation, which starts checked.
        settings.findViewById(R.id.chbxPotwierdzWyjscie).performClick();
        settings.finish();
        // Clearing the record means a null latest alert shows that no question was asked.
        ShadowAlertDialog.reset();

        pressBack(main);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }
}
