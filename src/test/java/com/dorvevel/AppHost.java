/*
 * Sets up, once per test, the Robolectric environment that the app's service and screens run in,
 * and drives them the way Android would. The constructor pairs the device and registers the
 * service's binder before anything binds. startService creates the service at most once. launch
 * and launchStarted build the activities that screens start, and stop tears down what was made.
 * The looper helpers let tests wait for work posted to the main looper.
 */
package com.dorvevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorvevel.stub.BluetoothLink;
import com.dorvevel.stub.ControllerStandIn;
import com.ftdi.j2xx.FT_Device;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Android's part of running the app under Robolectric, as a phone does it: a Bluetooth device
 * joined to the controller stand-in is paired, the app's service is created and answers
 * bindService with its binder, the main looper runs, and an activity that a screen starts is
 * launched. The start and the screens' tests share it.
 */
public final class AppHost {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String DEVICE_NAME = "LPG";

    public final ControllerStandIn controller;
    public final SerwisAplikacji service;
    private final ServiceController<SerwisAplikacji> serviceController;
    private final Application app = RuntimeEnvironment.getApplication();
    private boolean created;

    public AppHost() throws IOException {
        this(ControllerStandIn.load());
    }

    public AppHost(ControllerStandIn controller) throws IOException {
        this.controller = controller;
        // Paired before the service exists, so the service's Bluetooth lookups find the device.
        BluetoothLink.pair(ADDRESS, DEVICE_NAME, controller);
        // as on a phone, unbindService calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        serviceController = Robolectric.buildService(SerwisAplikacji.class);
        service = serviceController.get();
        // bindService from any screen now returns this same service's binder, so tests can read
        // the state of the service the screens use.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SerwisAplikacji.class), service.onBind(new Intent()));
    }

    /** Stores the paired device as the interface, as the app settings screen does. */
    public AppHost chooseBluetoothDevice() {
        app.getSharedPreferences("pbluetooth", 0).edit().putString("pRodzajInterfejsu", "b")
                .putString("pWybranyBluetooth", ADDRESS).commit();
        return this;
    }

    /** Creates the service once, as startService or bindService does. */
    public SerwisAplikacji startService() {
        // connect and launch both call this, and onCreate must run only once.
        if (!created) {
            created = true;
            serviceController.create();
        }
        return service;
    }

    /** Connects to the stand-in and waits for its first status frame. */
    public SerwisAplikacji connect() {
        chooseBluetoothDevice();
        // A concurrent list, so events added from any thread are seen by the polling loop.
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();
        DataCallback recorder = new DataCallback() {
            @Override
            public void onDataReceived(int command, byte[] data) {
                events.add(command);
            }
        };
        service.registerClient(recorder, "AppHost");
        startService();
        idle();
        // a service created just now connects by itself when the settings ask (event 2)
        if (!events.contains(2) && !service.isConnected()) {
            // Connecting only when no attempt has started keeps a second connection attempt from
            // beginning.
            service.connectDevice();
        }
        idleUntil(() -> events.contains(5), 10000);
        // Removing the recorder keeps it out of the client count that the screen tests check.
        service.unregisterClient(recorder, "AppHost");
        return service;
    }

    /** Launches an activity as Android does, with the service there to bind. */
    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        startService();
        // setup runs the activity through create, start and resume. idle then runs what those
        // steps posted, such as the binding callback.
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        idle();
        return activity;
    }

    public <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    /** Launches the activity that the app started last, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public Activity launchStarted() throws ClassNotFoundException {
        // Each call takes the started intent off the queue, so one start launches at most once.
        // AppStart relies on this to launch the splash and then the screen it starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** Hands the result of a finished screen to the screen that started it for a result, as Android does. */
    public void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent identifies the request, so Robolectric can find the
        // request code the caller used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    public void stop() {
        if (created) {
            serviceController.destroy();
        }
        // Cables are plugged through static calls, so they are cleared here to keep later tests
        // from seeing them.
        FT_Device.unplugAll();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        // With a 10000 ms limit, the loop fails after about ten seconds. Each pass runs the main
        // looper, then sleeps 10 ms so other threads can progress. The final idle runs whatever
        // was posted as the condition came true.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
