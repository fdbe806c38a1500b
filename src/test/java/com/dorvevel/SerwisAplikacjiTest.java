package com.dorvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dorvevel.stub.ControllerStandIn;
import com.ftdi.j2xx.FT_Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerwisAplikacjiTest {

    private final List<Integer> events = new ArrayList<Integer>();
    private final DataCallback client = new DataCallback() {
        @Override
        public void onDataReceived(int command, byte[] data) {
            events.add(command);
        }
    };
    private AppHost host;

    /** Stores the interface as the settings screen does, then starts the service. */
    private SerwisAplikacji start(String kind, String device, boolean autoConnect) {
        Context context = RuntimeEnvironment.getApplication();
        // Kind b stores the Bluetooth address; any other kind, even an empty one, stores under
        // pWybranyFtdi. All writes are committed before the service is created, since it may
        // connect while being created.
        context.getSharedPreferences("pbluetooth", 0).edit().putString("pRodzajInterfejsu", kind)
                .putString(kind.equals("b") ? "pWybranyBluetooth" : "pWybranyFtdi", device).commit();
        context.getSharedPreferences("pOgolne", 0).edit().putBoolean("pAutoPolaczenie", autoConnect).commit();
        SerwisAplikacji service = host.startService();
        service.registerClient(client, "SerwisAplikacjiTest");
        return service;
    }

    private void await(int event) {
        AppHost.idleUntil(() -> events.contains(event), 10000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void readsTheControllerOverBluetoothThenItsStatusFrames() throws Exception {
        host = new AppHost();
        SerwisAplikacji service = start("b", AppHost.ADDRESS, false);

        service.connectDevice();
        await(5);

        // identity, settings, faults, then status frames
        assertEquals(2, (int) events.get(0));
        // indexOf gives -1 for a missing event. Each check therefore fails when the later event is
        // absent, but would still pass if only the earlier one were absent.
        assertTrue(events.toString(), events.indexOf(9) < events.indexOf(16));
        assertTrue(events.toString(), events.indexOf(16) < events.indexOf(17));
        assertTrue(events.toString(), events.indexOf(17) < events.indexOf(10));
        assertTrue(events.toString(), events.indexOf(10) < events.indexOf(5));
        assertEquals(ConnectionType.rjBluetooth, service.getConnectionType());
        assertTrue(service.isConnected());

        ControllerState state = service.controller;
        assertEquals("TECH 326 OBD", state.info.getModelLabel());
        assertEquals("Controller stand-in", state.info.getLabel().trim());
        assertEquals(4, state.getSetting(1).value);
        assertEquals(8, state.getSetting(1).upperLimit);
        assertEquals(2, state.registeredErrors.get(0).getCount());
        assertEquals(850.0, state.getLiveValue(1), 1e-9);
        assertEquals(0.35, state.getLiveValue(3), 1e-9);
        assertEquals(65.0, state.getLiveValue(5), 1e-9);
        assertEquals(4.0, state.getLiveValue(13), 1e-9);
        assertEquals(4.4, state.getLiveValue(14), 1e-9);
        assertEquals(2, state.getFuelState());
    }

    @Test
    public void connectsAtStartOverFtdiWhenTheSettingsAskForIt() throws Exception {
        host = new AppHost();
        // Plugged before the service starts, because with auto-connect on it opens the cable by
        // itself, with no connectDevice call.
        FT_Device.plug("FT000001", "Controller cable", host.controller);
        SerwisAplikacji service = start("f", "FT000001", true);

        await(5);

        assertTrue(events.toString(), events.indexOf(9) < events.indexOf(17));
        assertEquals(ConnectionType.rjFtdi, service.getConnectionType());
        assertEquals(1.2, service.controller.getLiveValue(4), 1e-9);
    }

    @Test
    public void refusesAControllerOfAnotherMaker() throws Exception {
        host = new AppHost(ControllerStandIn.load(new File("src/test/resources/controller-other-maker.properties")));
        FT_Device.plug("FT000002", "Controller cable", host.controller);
        SerwisAplikacji service = start("f", "FT000002", false);

        service.connectDevice();
        // Event 34 is awaited, and the absence of event 16 shows the exchange stopped before the
        // settings were read.
        await(34);

        assertFalse(events.contains(16));
        assertFalse(service.isConnected());
    }

    @Test
    public void reportsALostLink() throws Exception {
        host = new AppHost();
        SerwisAplikacji service = start("b", AppHost.ADDRESS, false);
        service.connectDevice();
        await(5);

        // Turning the adapter off through its shadow drops the link, and the service must then
        // report event 8.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        await(8);

        assertFalse(service.isConnected());
    }

    @Test
    public void keysClientsByTheirObject() throws Exception {
        host = new AppHost();
        SerwisAplikacji service = start("", "", false);
        // The same object is registered twice under different names and removed once under a
        // third, yet the count drops to zero. Names play no part in the bookkeeping, and a second
        // registration adds no entry.
        service.registerClient(client, "MainServiceConnection");

        service.unregisterClient(client, "MainActivity");

        assertEquals(0, service.getClientCount());
    }
}
