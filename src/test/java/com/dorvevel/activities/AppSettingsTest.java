/*
 * Drives the app settings screen, opened from the dashboard. It checks that each checkbox writes
 * its preference and that choosing a device in the picker stores the interface kind and the
 * device. It also checks that the picker lists paired Bluetooth devices and plugged cables. Each
 * test builds a fresh AppHost in the constructor, since JUnit makes a new instance per test, and
 * stops it afterwards.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.AppStart;
import com.dorvevel.R;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final AppHost host;

    public AppSettingsTest() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String row(ListView list, int position) {
        // populateItems turns the adapter's rows into child views so getChildAt can read them;
        // each row is taken to be a TextView.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void storesEachCheckboxAndTheChosenInterface() throws Exception {
        // Plugged before start so that the picker lists this cable later.
        FT_Device.plug("FT000001", "Controller cable", host.controller);
        MainActivity main = (MainActivity) AppStart.start(host);
        UstawieniaAplikacjActivity settings = DashboardTest.openSettings(host, main);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int box : new int[] {R.id.chbxBtStart, R.id.chbxAutoPolaczenie, R.id.chbxPotwierdzWyjscie,
                R.id.chbxKolorujIkonePowiadomienia, R.id.chbxDialogPolaczenia}) {
            // One click turns each box off, so each box starts checked. The asserts read with a
            // default of true to tell a stored false from a missing key.
            settings.findViewById(box).performClick();
        }
        SharedPreferences link = settings.getSharedPreferences("pbluetooth", 0);
        SharedPreferences general = settings.getSharedPreferences("pOgolne", 0);
        assertFalse(link.getBoolean("pBluetoothStart", true));
        for (String key : new String[] {"pAutoPolaczenie", "pPotwierdzWyjscie", "pKolorujPowiadomienia", "pPokazDialogPolaczenia"}) {
            assertFalse(key, general.getBoolean(key, true));
        }
        // the notification is shown again, without its state's colour, then with it
        assertEquals(Notification.COLOR_DEFAULT, shadowOf(notifications).getNotification(1).color);
        // Turning the option back on recolours notification 1 straight away.
        settings.findViewById(R.id.chbxKolorujIkonePowiadomienia).performClick();
        assertEquals(Color.RED, shadowOf(notifications).getNotification(1).color);

        settings.findViewById(R.id.tvWybranyBluetooth).performClick();
        // Tapping the chosen-device text started the picker, which launchStarted now builds.
        DeviceList_activity picker = (DeviceList_activity) host.launchStarted();
        ListView cables = picker.findViewById(R.id.urzadzenia_ftdi);
        shadowOf(cables).populateItems();
        // Clicking the first cable row sets the picker's result. returnResult passes it back, and
        // the settings then store kind f and the serial and show the serial.
        cables.performItemClick(cables.getChildAt(0), 0, 0);
        host.returnResult(settings, picker);

        assertEquals("f", link.getString("pRodzajInterfejsu", ""));
        assertEquals("FT000001", link.getString("pWybranyFtdi", ""));
        assertEquals("FT000001", ((TextView) settings.findViewById(R.id.tvWybranyBluetooth)).getText().toString());
    }

    @Test
    public void deviceListShowsThePairedBluetoothDevicesAndTheFtdiCables() throws Exception {
        // No cable is plugged yet, so the cable list is empty and its empty message shows.
        MainActivity main = (MainActivity) AppStart.start(host);
        DashboardTest.openSettings(host, main).findViewById(R.id.tvWybranyBluetooth).performClick();
        DeviceList_activity picker = (DeviceList_activity) host.launchStarted();
        TextView noCables = picker.findViewById(R.id.tvBrakUrzadzenFtdi);

        assertEquals(AppHost.DEVICE_NAME + " - " + AppHost.ADDRESS, row((ListView) picker.findViewById(R.id.urzadzenia_bt), 0));
        assertEquals(View.VISIBLE, noCables.getVisibility());
        assertEquals(picker.getString(R.string.brakUrzadzenFTDI), noCables.getText().toString());

        FT_Device.plug("FT000002", "Controller cable", host.controller);
        // The refresh button reloads both lists, picking up the cable plugged after the picker
        // opened.
        DashboardTest.click(picker, "Odśwież");

        assertEquals(View.GONE, noCables.getVisibility());
        assertEquals("FT000002 - Controller cable", row((ListView) picker.findViewById(R.id.urzadzenia_ftdi), 0));
    }
}
