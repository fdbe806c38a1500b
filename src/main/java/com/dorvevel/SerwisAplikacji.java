/*
 * Runs as a bound Android service that owns the controller link, the controller model and the work
 * queue of the connection thread. connectDevice opens a Bluetooth RFCOMM socket or an FTDI device
 * and hands it to a new ConnectionThread. From then on the screens never touch the link: they set
 * payload fields and then a boolean request flag, and the thread turns each set flag into one
 * request per cycle. The thread reports back through sendToHandler, which copies the event data
 * and posts it to every registered DataCallback on the main looper, so clients always run on the
 * UI thread in registration order. Starting and closing the link and starting or resetting a
 * calibration all lock on the class object.
 */
package com.dorvevel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.utils.LongClickButton;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The app's central service. It holds the link to the controller (Bluetooth or an FTDI USB
 * cable) with the ConnectionThread that runs the controller protocol over it, the controller
 * model that the thread fills, the request flags that tell the thread what to ask next, and the
 * screens registered as clients, to whom it passes every event on the main thread.
 */
public class SerwisAplikacji extends Service {

    /** Serial-port profile of an RFCOMM link. */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Key table of the frame cipher (ConnectionThread and the controller use the same one). The
     * code does not hold the controller's table: this fixed permutation stands in for it.
     */
    public static final int[] cipherTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            cipherTable[i] = (i * 167 + 13) & 0xFF;
        }
    }

    /**
     * Static, so other classes reach it without the instance; it is null on a device without
     * Bluetooth, which connectDevice checks.
     */
    static BluetoothAdapter bluetoothAdapter;
    /**
     * Null when the D2XX library can't be set up; isFtdiSupported reports this.
     */
    public static D2xxManager ftdiManager;
    /** ConnectionThread is building a request. */
    static boolean sending;
    /**
     * Below this rpm the petrol injection type is detected from the active injectors: at idle,
     * whose upper bound the calibration's rpm check also uses.
     */
    public static final int injectorCheckRpm = 1200;

    // the controller model
    public final ControllerState controller = new ControllerState();
    /**
     * The OBD PID table that getPidText, handleObdData and parseSupportedPids read and write.
     */
    public final TroubleCodeTable obd = new TroubleCodeTable();
    public final ModuleInfo moduleInfo = new ModuleInfo();
    public final CalibrationState calibration = new CalibrationState();
    /** Descriptions of the OBD trouble codes (NameValuePair: code, text). */
    public final List dtcDictionary = new ArrayList();

    final Random random = new Random();
    /**
     * Volatile, so the UI thread sees the thread reference that the Bluetooth connect thread sets
     * in startLink.
     */
    volatile ConnectionThread connectionThread;
    volatile boolean running;
    private ConnectionType connectionType;
    private ObdType obdSource;

    // start-up and link state
    boolean wrongController, controllerSupported = true;
    private OscilloscopeView oscilloscopeView;
    boolean periodicErrorRead, reloadAfterWrite, liveFramePending;

    // request flags: ConnectionThread sends one request a cycle while a flag is set
    boolean writeSingleSetting, writeSingleObdSetting, writeWpgSettings, writeInspectionSettings;
    boolean writeSettingsGroup, writeRpmCorrections, writeTempPressureCorrections;
    boolean changeActiveInjectors, sendCalibrationStage, changeMixture, changeAlgorithm;
    boolean clearErrors, clearObdErrors, testBuzzer, testController, testLeak, changeWorkMode;
    boolean quickSwitchPetrol, quickSwitchGas, clearPetrolMap, clearGasMap;
    boolean clearObdPetrolMaps, clearObdGasMaps, clearRpmCorrections, setMultiplier2d, factorySettings;
    boolean readControllerInfo, readObdModuleInfo;
    boolean readSettingsInfo1, readSettingsInfo2, readSettingsInfo3, readSettingsInfo4;
    boolean readObdSupportedPids, readObdSelectedPids, readObdPetrolBank1, readObdGasBank1;
    boolean readObdPetrolBank2, readObdGasBank2, readSettings, readRpmCorrections1, readRpmCorrections2;
    boolean readMultiplier2d, readReducerTempCorrection, readGasTempCorrection, readGasPressureCorrection;
    boolean readModuleSupportedPids, readModuleSelectedPids, readObdModuleSettings, readErrors;
    boolean readPetrolMap, readGasMap, readObdCurrentErrors, readModuleCurrentErrors;
    boolean readObdPendingErrors, readModulePendingErrors;

    // request payloads
    int singleSettingIndex, singleSettingValue, groupStart, groupLength;
    int rpmCorrectionCommand, tempPressureCommand, calibrationStage, mixture;
    /** Gas injectors switched on, bit n-1 for injector n: all of them until one is switched off. */
    int activeInjectors = 0xFF;
    int buzzerValue, multiplierValue, liveFrameCommand, obdModuleKey, obdInfoAttempts;
    int errorReadCounter, blinkCounter, lastMultiplier;

    // data read from and written to the controller
    final int[] settingsRaw = new int[1024];
    final int[] settingValues = new int[272];
    /**
     * 32 by 32 grids; getMapColumn and getMapRow pick a cell within the counts that the
     * controller's identity gives.
     */
    public final int[][] petrolMap = new int[32][32], gasMap = new int[32][32];
    public final int[][] obdPetrolBank1 = new int[32][32], obdGasBank1 = new int[32][32];
    public final int[][] obdPetrolBank2 = new int[32][32], obdGasBank2 = new int[32][32];
    public final int[][] rpmCorrections1 = new int[32][32], rpmCorrections2 = new int[32][32];
    final int[][] rpmCorrectionsToWrite = new int[32][32];
    /**
     * tempPressureCorrections is the outgoing curve that updateCorrectionPoints fills; the three
     * public curves below hold what was read, indexed by X 0..255.
     */
    final int[] tempPressureCorrections = new int[256], multiplier2d = new int[256];
    public final int[] reducerTempCorrection = new int[256], gasTempCorrection = new int[256];
    public final int[] gasPressureCorrection = new int[256];

    // calibration tables (128 stands for 1.0) that ConnectionThread derives the TECH multiplier
    // (setting 55) from: gasTempTable[t + 128] is the gas's volume at t degrees C (-128 to 383) to
    // its volume at 20 degrees C, 128 * (t + 273) / 293; multiplierTable[i] is i / 100, 128 * i / 100;
    // tempRpmTable stays flat, as nothing tells its shape
    final int[] tempRpmTable = filled(1024, 128);
    final int[] gasTempTable = new int[512];
    final int[] multiplierTable = new int[256];

    {
        // Integer division truncates: index 148 (20 degrees C) gives 128 * 293 / 293 = 128, and
        // index 128 (0 degrees C) gives 128 * 273 / 293 = 119.
        Arrays.setAll(gasTempTable, i -> 128 * (i - 128 + 273) / 293);
        // multiplierTable[100] = 128, which is 1.0, and multiplierTable[50] = 64.
        Arrays.setAll(multiplierTable, i -> 128 * i / 100);
    }

    // calibration run
    public boolean calibrationActive;
    boolean calibrationFinished, settingsTest, connectionTest, ignoreRpmCheck, ignoreMapCheck;
    boolean mapCheckOverride, ignoreReducerTempCheck, resetFilters, saveCalibration, saveConditions;
    boolean writeMultiplier, startDelayFirst, startDelaySecond, techCalibrationDone;
    public boolean techCalibration;
    boolean maxOutput;
    public EngineTestKind engineTest = EngineTestKind.ekBrak;
    public PressureCheckKind pressureCheck = PressureCheckKind.kpBrak;
    /** The precondition that stopped the calibration (event 59). */
    public ControllerErrorKind calibrationError;
    CalibrationFuel calibrationFuel = CalibrationFuel.tpkBenzyna;
    int calibrationStep, switchPhase, switchTicks, progressMin, settingsTestFrames;
    public int calibrationPhase, phaseDuration, progressOffset, progressPercent;
    public double testProgress;
    double stepTicks, skipFrames, lastCorrection, lastDelta, lastMultiplierRatio;
    double auxRatio1, auxRatio2, auxRatio3, auxTrim1, auxTrim2;

    /**
     * Copy-on-write, so the main thread can iterate clients while another thread registers or
     * unregisters, with no ConcurrentModificationException.
     */
    private final List<DataCallback> clients = new CopyOnWriteArrayList<DataCallback>();
    /**
     * Bound to the main looper, so every posted event runs on the UI thread, whichever thread sent
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceBinder binder = new ServiceBinder(this);

    /**
     * Builds an array of size entries all holding value; tempRpmTable uses it to start flat at
     * 128, which is 1.0.
     */
    private static int[] filled(int size, int value) {
        int[] table = new int[size];
        Arrays.fill(table, value);
        return table;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the D2XX instance can't be created, the service works over Bluetooth only, and an
        // FTDI choice in connectDevice falls through to event 40.
        try {
            ftdiManager = D2xxManager.getInstance(this);
        } catch (D2xxManager.D2xxException e) {
            ftdiManager = null;
        }
        // Loaded before any connection, so code descriptions exist by the time OBD data arrives.
        loadDtcDictionary();

        // the settings screen shows the same default for both
        boolean byDefault = getResources().getBoolean(R.bool.uzyc_autopolaczenia_default);
        // enable() returns before the adapter is on, so an auto-connect started right after may
        // fail and send event 4.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()
                && getSharedPreferences("pbluetooth", 0).getBoolean("pBluetoothStart", byDefault)) {
            bluetoothAdapter.enable();
        }
        if (getSharedPreferences("pOgolne", 0).getBoolean("pAutoPolaczenie", byDefault)) {
            connectDevice();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cancels the connection thread before the notification is removed; the client list is
        // left as it is.
        closeLink();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION);
        super.onDestroy();
    }

    // clients

    /** Adds a screen that receives the events; the name is not a key (screens unregister under another). */
    public void registerClient(DataCallback client, String name) {
        // The contains check prevents duplicates, so a client registered twice still gets each
        // event once.
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    public void unregisterClient(DataCallback client, String name) {
        // Removing a client that was never registered changes nothing.
        clients.remove(client);
    }

    public int getClientCount() {
        return clients.size();
    }

    public void sendEvent(int event) {
        sendToHandler(event, null);
    }

    /**
     * Passes an event with its data to every client on the main thread, in order. Events 8
     * (link lost) and 34 (controller of another maker) end the link; a status frame (event 5)
     * also gives the scope's chart; the notification follows the link (9: controller known;
     * 4, 7, 8, 34: no link).
     */
    public void sendToHandler(final int event, byte[] data) {
        // The live frame goes to the identity on the sender's thread, before the post, and it gets
        // the caller's array rather than the copy.
        if (event == 5) {
            controller.info.setLiveFrame(data, System.currentTimeMillis());
        }
        // Cloned so that later reuse of the caller's buffer can't change what the clients see when
        // the post runs.
        final byte[] copy = data == null ? null : data.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataCallback client : clients) {
                    client.onDataReceived(event, copy);
                }
            }
        });
        // The link closes on the sender's thread at once, while the clients get event 8 or 34
        // later on the main thread.
        if (event == 8 || event == 34) {
            closeLink();
        }
        if (event == 4 || event == 7 || event == 8 || event == 9 || event == 34) {
            refreshNotifications();
        }
    }

    // connection

    /**
     * Connects over the interface chosen in the settings: event 2 while connecting, 4 when the
     * link can't be opened, 40 when there is nothing to connect over.
     */
    public void connectDevice() {
        // The old thread is cancelled first, so only one ConnectionThread is current when the new
        // one starts.
        closeLink();
        SharedPreferences prefs = getSharedPreferences("pbluetooth", 0);
        // An interface never chosen reads as the empty default, which matches neither "b" nor "f"
        // and leads to event 40.
        String kind = prefs.getString("pRodzajInterfejsu", "");
        if (kind.equals("b") && bluetoothAdapter != null) {
            connectionType = ConnectionType.rjBluetooth;
            final String address = prefs.getString("pWybranyBluetooth", "");
            sendEvent(2);
            // socket.connect() blocks, so the Bluetooth connect runs on its own thread, while the
            // FTDI open below runs on the caller's thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        BluetoothSocket socket = bluetoothAdapter.getRemoteDevice(address)
                                .createRfcommSocketToServiceRecord(SERIAL_PORT);
                        socket.connect();
                        startLink(new ConnectionThread(SerwisAplikacji.this, socket));
                    } catch (Exception e) {
                        log("Bluetooth: " + e.getMessage());
                        sendEvent(4);
                    }
                }
            }.start();
        } else if (kind.equals("f") && isFtdiSupported()) {
            connectionType = ConnectionType.rjFtdi;
            sendEvent(2);
            FT_Device device = ftdiManager.openBySerialNumber(this, prefs.getString("pWybranyFtdi", ""));
            // The device is opened synchronously; a null result sends event 4 and no thread
            // starts.
            if (device == null) {
                sendEvent(4);
            } else {
                startLink(new ConnectionThread(this, device));
            }
        } else {
            sendEvent(40);
        }
    }

    private void startLink(ConnectionThread thread) {
        // The flag reset and the new thread reference are published together under the class lock;
        // readControllerInfo queues the identity read that the start-up reads begin with.
        synchronized (SerwisAplikacji.class) {
            wrongController = false;
            controllerSupported = true;
            readControllerInfo = true;
            connectionThread = thread;
        }
        // The thread starts outside the lock, after it is published.
        thread.start();
    }

    private void closeLink() {
        synchronized (SerwisAplikacji.class) {
            // running is cleared even when no thread exists yet.
            running = false;
            if (connectionThread != null) {
                connectionThread.cancel();
            }
        }
    }

    /** Ends the link (event 7). */
    public void disconnect() {
        closeLink();
        sendEvent(7);
    }

    public boolean isConnected() {
        return connectionThread != null;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public boolean isFtdiSupported() {
        return ftdiManager != null;
    }

    // start-up reads: controller info, settings pages, settings, faults, then status frames

    void setReadStage(int stage) {
        // Each stage queues the next start-up read. Stage 1 queues the first settings-info page
        // and stage 2 the settings. Stage 3 queues the faults and picks the OBD source, since
        // setting 191 has now been read. Stage 4 switches to periodic fault reads, and any other
        // stage does nothing.
        switch (stage) {
            case 1:
                readSettingsInfo1 = true;
                break;
            case 2:
                readSettings = true;
                break;
            case 3:
                readErrors = true;
                updateObdSource();
                break;
            case 4:
                periodicErrorRead = true;
                break;
            default:
                break;
        }
    }

    /**
     * Nothing reads the start-up outcome (1 known controller, 2 unsupported): wrongController and
     * controllerSupported carry it.
     */
    void setStartupState(int state) {
    }

    /** ConnectionThread has marked the controller unsupported and sent event 35; the start-up reads stop there. */
    void onControllerTypeUnsupported() {
        log("Controller type not supported");
    }

    /** The settings are in the model; screens refresh on events 16 and 17. */
    void onSettingsRead() {
        log("Settings read");
    }

    /** A status frame with another session key: the controller restarted, so read it again. */
    void onSubsystemChanged() {
        readControllerInfo = true;
    }

    DeviceMode getDeviceMode() {
        // Device type 1 is TECH; any other value, including 0 before the identity is read, is
        // Standard.
        return controller.info.getDeviceType() == 1 ? DeviceMode.TECH : DeviceMode.Standard;
    }

    public ObdType getObdSource() {
        return obdSource;
    }

    /** Writes one setting to the controller. */
    public void writeSetting(int index, int value) {
        // The payload is set before the flag; a second call before the thread sends replaces the
        // index and value, so only the latest write goes out.
        singleSettingIndex = index;
        singleSettingValue = value;
        writeSingleSetting = true;
    }

    /** Moving average of the last n inputs; state holds them (null to start over). */
    FilterResult filter(double input, double[] state, int n) {
        // Keeps at most n - 1 of the newest old samples plus the input. With n 3 and state {1, 2,
        // 3}, it keeps {2, 3}, adds 4, returns average 3 and new state {2, 3, 4}. A null state
        // returns the input itself. n must be at least 1, and n 1 does no smoothing.
        int kept = state == null ? 0 : Math.min(state.length, n - 1);
        double[] samples = new double[kept + 1];
        if (kept > 0) {
            // Copies from the end of the old state, where the newest samples are.
            System.arraycopy(state, state.length - kept, samples, 0, kept);
        }
        samples[kept] = input;
        double sum = 0;
        for (double sample : samples) {
            sum += sample;
        }
        // A new state array is made on every call; the caller must store it back, or the window
        // never advances.
        return new FilterResult((float) (sum / samples.length), samples);
    }

    // ---- shared by several screens ----

    /** Asks the controller to switch between petrol and gas. */
    public void changeWorkMode() {
        changeWorkMode = true;
    }

    /**
     * A screen that shows live rows switches this on while it is shown. Nothing depends on it:
     * ConnectionThread asks for the status frames whatever the screen.
     */
    public void setRefreshing(boolean on) {
    }

    /** A screen of the app is in the foreground; nothing depends on it either. */
    public void setInForeground(boolean on) {
    }

    public boolean isFirmwareMode() {
        return !controllerSupported;
    }

    /**
     * Live value id as the text a screen shows, in the unit of its format: 1 rpm, 2 load, 3/4/12
     * pressures, 5/6/11 temperatures, 7..10 voltages, 13..28 petrol and gas injection times of
     * cylinders 1..8. 48 and 49 are the gas temperature and pressure stored at calibration
     * (settings 48, 49).
     */
    public String getParameterText(int id) {
        // Any id not listed, including 13..28, is formatted as milliseconds.
        switch (id) {
            case 1:
                return getString(R.string.format_obroty_0pp, controller.getLiveValue(id));
            case 2:
                return getString(R.string.format_procenty_0pp, controller.getLiveValue(id));
            case 3:
            case 4:
            case 12:
                return getString(R.string.format_cisnienie_2pp, controller.getLiveValue(id));
            case 5:
            case 6:
            case 11:
                return getString(R.string.format_temp_0pp, controller.getLiveValue(id));
            case 7:
            case 8:
            case 9:
            case 10:
                return getString(R.string.format_volty_2pp, controller.getLiveValue(id));
            case 48:
                // Setting 48 holds the temperature plus 128: a raw 150 shows 22.
                return getString(R.string.format_temp_0pp, controller.getSetting(48).getValue() - 128.0);
            case 49:
                // Setting 49 is in hundredths: a raw 125 shows 1.25.
                return getString(R.string.format_cisnienie_2pp, controller.getSetting(49).getValue() * 0.01);
            default:
                return getString(R.string.format_milisekundy_2pp, controller.getLiveValue(id));
        }
    }

    /** The fuel the controller runs on; the screens' work-mode switch. */
    public void showWorkState(TextView view) {
        // States 3 and 4 both show the switching text; 0, before any status frame, shows a dash.
        switch (controller.getFuelState()) {
            case 1:
                view.setText(R.string.Benzyna);
                break;
            case 2:
                view.setText(R.string.Gaz);
                break;
            case 3:
            case 4:
                view.setText(R.string.przelaczenie_gaz);
                break;
            default:
                view.setText("-");
                break;
        }
    }

    /**
     * Marks each gas injector switched on or off (activeInjectors); the slots of injectors beyond
     * the number of cylinders (setting 1) are hidden. Slots may be null.
     */
    public void showInjectorStates(LinearLayout l1, LinearLayout l2, LinearLayout l3, LinearLayout l4,
            LinearLayout l5, LinearLayout l6, LinearLayout l7, LinearLayout l8, ImageView i1,
            ImageView i2, ImageView i3, ImageView i4, ImageView i5, ImageView i6, ImageView i7,
            ImageView i8) {
        LinearLayout[] slots = {l1, l2, l3, l4, l5, l6, l7, l8};
        ImageView[] images = {i1, i2, i3, i4, i5, i6, i7, i8};
        int cylinders = controller.getSetting(1).getValue();
        // Bit k of activeInjectors is injector k + 1: 0x05 lights injectors 1 and 3.
        for (int k = 0; k < 8; k++) {
            if (slots[k] != null) {
                // With setting 1 at 4, slots 5..8 are GONE; with 0, before the settings arrive,
                // every slot is hidden.
                slots[k].setVisibility(k < cylinders ? View.VISIBLE : View.GONE);
            }
            if (images[k] != null) {
                images[k].setImageResource((activeInjectors >> k & 1) != 0
                        ? R.drawable.led_zapalona : R.drawable.led_wylaczona);
            }
        }
    }

    /** Setting id and the event its row's details button sends (NastawyActivity opens the screen). */
    private static final int[][] DETAILS_EVENTS = {{0, 18}, {15, 19}, {4, 20}, {9, 21}, {39, 22},
            {63, 23}, {57, 24}, {34, 26}, {177, 27}, {37, 28}};

    /**
     * One setting row, showing the setting's value: type 1 a choice, 2 a number (down and up
     * buttons, held down they repeat), 3 a choice and 4 a number with a details button, 5 an
     * adaptation value (a number). A value changed on the row is written to the controller.
     */
    public View createSettingRow(Activity activity, LayoutInflater inflater, int type, final int id, String label) {
        final View row = inflater.inflate(R.layout.nastawa, null);
        row.setTag(id);
        ((TextView) row.findViewById(R.id.tvNastawaNazwa)).setText(label);
        // Types 1 and 3 show the spinner and hide the step buttons and value text; every other
        // type, 5 included, does the reverse.
        boolean choice = type == 1 || type == 3;
        row.findViewById(R.id.spNastawaWybor).setVisibility(choice ? View.VISIBLE : View.GONE);
        for (int view : new int[] {R.id.knstedtDol, R.id.tvNastawaWartosc, R.id.knstedtGora}) {
            row.findViewById(view).setVisibility(choice ? View.GONE : View.VISIBLE);
        }
        ((Spinner) row.findViewById(R.id.spNastawaWybor)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                        // The spinner's items are the Integer values that showSetting builds, so
                        // the item at the position is the setting value itself.
                        int value = (Integer) parent.getItemAtPosition(position);
                        // setSelection in showSetting also fires this listener; the equality check
                        // stops it from writing the same value back.
                        if (value != controller.getSetting(id).getValue()) {
                            changeSetting(id, value);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        View.OnClickListener step = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                ControllerSetting setting = controller.getSetting(id);
                int before = setting.getValue();
                // increment and decrement change the model themselves; an unchanged value means a
                // limit stopped the step, and then nothing is written.
                int value = button.getId() == R.id.knstedtGora ? setting.increment() : setting.decrement();
                if (value != before) {
                    changeSetting(id, value);
                    showSetting(row);
                }
            }
        };
        // Both buttons share one listener, which tells up from down by view id; the long-click
        // listener repeats the step while the button is held.
        for (int view : new int[] {R.id.knstedtDol, R.id.knstedtGora}) {
            LongClickButton button = (LongClickButton) row.findViewById(view);
            button.setOnClickListener2(step);
            button.setOnLongClickEventListener(step);
        }
        View details = row.findViewById(R.id.btnNastawaSzczegoly);
        // Stays hidden unless the id is in DETAILS_EVENTS and the row is of type 3 or 4.
        details.setVisibility(View.GONE);
        for (final int[] pair : DETAILS_EVENTS) {
            if (pair[0] == id && (type == 3 || type == 4)) {
                details.setVisibility(View.VISIBLE);
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        sendEvent(pair[1]);
                    }
                });
            }
        }
        // Called last, after the visibility is chosen, because showSetting fills the spinner only
        // when it is visible.
        showSetting(row);
        return row;
    }

    /** Each row shows what the controller holds now. */
    public void refreshSettingRows(List<View> rows) {
        // Each row must carry an Integer setting-id tag, as createSettingRow sets it.
        for (View row : rows) {
            showSetting(row);
        }
    }

    private void showSetting(View row) {
        ControllerSetting setting = controller.getSetting((Integer) row.getTag());
        int value = setting.getValue();
        ((TextView) row.findViewById(R.id.tvNastawaWartosc)).setText(String.valueOf(value));
        Spinner choice = (Spinner) row.findViewById(R.id.spNastawaWybor);
        if (choice.getVisibility() == View.VISIBLE) {
            // the choices are the values the controller's descriptor allows
            int from = Math.min(setting.lowerLimit, value);
            List<Integer> values = new ArrayList<Integer>();
            for (int v = from; v <= Math.max(setting.upperLimit, value); v++) {
                values.add(v);
            }
            choice.setAdapter(new ArrayAdapter<Integer>(row.getContext(),
                    android.R.layout.simple_spinner_dropdown_item, values));
            choice.setSelection(value - from);
        }
    }

    /**
     * Writes one setting as a block of one, whose index has a high byte (settings from 256 up),
     * then reads the settings again, so that the rows show what the controller took.
     */
    void changeSetting(int id, int value) {
        // While the module is the OBD source, module settings take their own path and skip the
        // controller group write.
        if (writeModuleSetting(id, value)) {
            return;
        }
        controller.setSettingValue(id, value);
        sendParameters(id, 1);
        readSettings = true;
    }

    /**
     * A PID's last value as text, by the PID's formula in the OBD table: 1 the check-engine lamp
     * and the number of codes, 3 the fuel system's loop state, 6..9 fuel trims in %; any other
     * formula shows the PID's first data byte.
     */
    public String getPidText(int pid, boolean withUnit) {
        ChannelSettings code = obd.getCode(pid);
        // Every formula handled here uses only the first data byte, A.
        int a = code.getByteA();
        switch (code.getMode()) {
            case lobdMilLamp:
                // Bit 7 picks the lamp-on or lamp-off text and the low 7 bits give the code count:
                // 0x83 is lamp on with 3 codes.
                return getString((a & 0x80) != 0 ? R.string.obdMilWlaczona : R.string.obdMilWylaczona, a & 0x7F);
            case lobdPetle:
                String[] states = getResources().getStringArray(R.array.obdStanPetli);
                // The lowest set bit wins: 0x06 returns states[1]; with no set bit within the
                // array's length, a dash is returned.
                for (int bit = 0; bit < states.length; bit++) {
                    if ((a >> bit & 1) != 0) {
                        return states[bit];
                    }
                }
                return "-";
            case lobd3:
                // A = 128 reads 0.0 %, 192 reads 50.0 % and 0 reads -100.0 %; %% prints the
                // percent sign.
                return String.format(withUnit ? "%.1f %%" : "%.1f", (a - 128) * 100 / 128.0);
            default:
                return String.valueOf(a);
        }
    }

    /** OBD data comes through the controller or the OBD module. */
    public boolean isObdEnabled() {
        return obdSource == ObdType.obdSterownik || obdSource == ObdType.obdModul;
    }

    public boolean isObdConnected() {
        // Null means no link, so this is false before any OBD data arrives.
        return obdConnectionState == ConnectionState.spObdPolaczony;
    }

    // ---- dashboard, app settings, device list ----

    private static final int NOTIFICATION = 1;

    /** The app is left: the link ends (the dashboard then stops the service when no screen is left). */
    public void onAppExit() {
        closeLink();
    }

    /**
     * Shows the link's state in the service's notification, its icon coloured by the state when
     * the app settings ask for it (pKolorujPowiadomienia).
     */
    public void refreshNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification is rebuilt each time; notify with the same id replaces the one shown.
        Notification.Builder notification = new Notification.Builder(this).setOngoing(true)
                .setSmallIcon(R.drawable.gasdroid_icon).setContentTitle("GASDROID")
                .setContentText(getText(isConnected() ? R.string.status_polaczony : R.string.status_brak_polaczenia));
        // From API 26 a notification needs a channel; creating an existing channel id again
        // changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("link", "GASDROID", NotificationManager.IMPORTANCE_LOW));
            notification.setChannelId("link");
        }
        if (getSharedPreferences("pOgolne", 0).getBoolean("pKolorujPowiadomienia",
                getResources().getBoolean(R.bool.koloruj_powiadomienia_default))) {
            // Green while a connection thread exists, red otherwise.
            notification.setColor(isConnected() ? Color.GREEN : Color.RED);
        }
        manager.notify(NOTIFICATION, notification.build());
    }

    // ---- controller info, errors, diagnostics, panel, gas gauge ----

    public void testBuzzer() {
        testBuzzer = true;
    }

    public void testPanel() {
        testController = true;
    }

    public void quickSwitchToPetrol() {
        quickSwitchPetrol = true;
    }

    public void quickSwitchToGas() {
        quickSwitchGas = true;
    }

    public void startLeakTest() {
        testLeak = true;
    }

    public void clearErrors() {
        clearErrors = true;
    }

    public void requestErrors() {
        readErrors = true;
    }

    /** The phone's setting for vibration on touch. */
    public boolean isVibrationEnabled() {
        // Defaults to 1 when the system setting is missing, so haptics then count as on.
        return Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    /** The controller has cleared its faults: read them again. */
    void onErrorsCleared(boolean cleared) {
        if (cleared) {
            readErrors = true;
        }
    }

    // ---- settings screens, injectors, inspection ----

    /** A row with a live value (id as getParameterText takes it). */
    public View createParameterRow(LayoutInflater inflater, int id, String label) {
        View row = inflater.inflate(R.layout.pb_kontrolka, null);
        row.setTag(id);
        ((TextView) row.findViewById(R.id.pbktxtNazwa)).setText(label);
        return row;
    }

    public void refreshParameterRows(List<View> rows) {
        // The row's tag is the live id that createParameterRow stored.
        for (View row : rows) {
            ((TextView) row.findViewById(R.id.pbtxtWartosc)).setText(getParameterText((Integer) row.getTag()));
        }
    }

    /** The type that ConnectionThread detected from the active petrol injectors. */
    public String getInjectionTypeText() {
        // The detected type indexes the string array; a value beyond the array's length throws.
        return getResources().getStringArray(R.array.typyWtryskuBenzyny)[controller.getInjectorState()];
    }

    /** Restores the controller's factory settings; the settings are then read again. */
    public void restoreFactorySettings() {
        factorySettings = true;
    }

    /** Switches one gas injector off or on again (activeInjectors: bit n-1 = injector n). */
    public void injectorClicked(int injector) {
        // XOR flips one bit: injector 3 flips bit 2, so 0xFF becomes 0xFB, and a second tap
        // restores 0xFF.
        activeInjectors ^= 1 << (injector - 1);
        changeActiveInjectors = true;
    }

    /** Leaves this gas injector alone on. */
    public void injectorLongClicked(int injector) {
        // Replaces the whole mask: injector 2 gives 0x02, with every other injector off.
        activeInjectors = 1 << (injector - 1);
        changeActiveInjectors = true;
    }

    /**
     * The code names no setting for the injectors' banks: a mask in this setting stands for it,
     * bit n-1 set for injector n in bank 2.
     */
    static final int INJECTOR_BANKS = 231;
    private boolean editMode;

    public int getInjectorBank(int injector) {
        // A clear bit is bank 1 and a set bit bank 2: mask 0x0C puts injectors 3 and 4 in bank 2.
        return (controller.getSetting(INJECTOR_BANKS).getValue() >> (injector - 1) & 1) + 1;
    }

    public void setInjectorBank(int injector, int bank) {
        // The injector's bit is cleared first and set again only for bank 2, so any other bank
        // number means bank 1.
        int mask = controller.getSetting(INJECTOR_BANKS).getValue() & ~(1 << (injector - 1));
        changeSetting(INJECTOR_BANKS, bank == 2 ? mask | 1 << (injector - 1) : mask);
    }

    /** The injectors-to-banks screen takes taps while it is shown. */
    public void setEditMode(boolean on) {
        editMode = on;
    }

    public boolean isEditAllowed() {
        return editMode;
    }

    /** Reads the controller info again: its event 9 shows the work times. */
    public void readControllerInfo() {
        readControllerInfo = true;
    }

    /**
     * Starts the inspection countdown for a distance at the given km per hour, or switches it off
     * (distance 0): settings 120 and 121 hold the hours (low, high byte), 122 the countdown on.
     */
    public void setInspectionDistance(int distance, int distancePerHour) {
        // Whole hours, truncated: 15000 km at 60 km per hour gives 250 hours, low byte 0xFA and
        // high byte 0. A non-zero distance with distancePerHour 0 throws ArithmeticException.
        int hours = distance == 0 ? 0 : distance / distancePerHour;
        controller.setSettingValue(120, hours & 0xFF);
        controller.setSettingValue(121, hours >> 8);
        controller.setSettingValue(122, distance == 0 ? 0 : 1);
        // The model is updated first and the flag raised last.
        writeInspectionSettings = true;
    }

    /** The controller's write reply tells that it runs on gas now. */
    void onSwitchedToGas() {
        // The model is updated at once, without waiting for a status frame.
        controller.setFuelState(2);
    }

    // ---- calibration ----

    /** The calibration start screen is shown (1) or left (0): the calibration stage command 08/0B. */
    public void setCalibrationMode(boolean on) {
        calibrationStage = on ? 1 : 0;
        sendCalibrationStage = true;
    }

    /**
     * Starts the calibration that ConnectionThread runs on the status frames, with the start
     * screen's options: the settings test and the connection test first, no manifold pressure
     * check, all gas injectors at once. The code gives the third to sixth argument no use.
     */
    public void startCalibration(boolean testSettings, boolean testConnection, boolean a, boolean b,
            boolean c, boolean d, boolean skipPressureCheck, boolean allInjectors) {
        // The options and the reset are set under the same class lock that startLink and closeLink
        // use.
        synchronized (SerwisAplikacji.class) {
            settingsTest = testSettings;
            connectionTest = testConnection;
            mapCheckOverride = skipPressureCheck;
            maxOutput = allInjectors;
            startCalibration();
        }
    }

    /**
     * Starts a calibration at its first step (the controller asks for one with status 160); the
     * settings test, then the connection test run first for as many frames as their progress bars
     * hold.
     */
    void startCalibration() {
        synchronized (SerwisAplikacji.class) {
            resetCalibration();
            // The phases count status frames: 100 for the settings test, and 300 per cylinder plus
            // 150 for the connection test, so four cylinders give 1350.
            settingsTestFrames = settingsTest ? 100 : 0;
            phaseDuration = connectionTest ? controller.getSetting(1).value * 300 + 150 : 0;
            // With both tests and four cylinders, 100 + 1350 = 1450 frames are skipped.
            skipFrames = settingsTestFrames + phaseDuration;
            // Set last, after the counters, so any frame that sees the run active also sees them
            // filled.
            calibrationActive = true;
        }
    }

    /**
     * One frame of the settings test. On its last, the settings are compared with what the frames
     * show: setting 4 with the petrol injection type detected (numbered as the detection numbers
     * it; 0, none detected, tells nothing) and setting 1 with the petrol injectors that pulse. The
     * frames don't tell the cylinders per coil (setting 2), so bkBladNastawyIloscCylNaCew is never
     * raised.
     */
    void testSettings() {
        engineTest = EngineTestKind.ekTestNastaw;
        phaseDuration = 100;
        // Grows by one per frame, up to phaseDuration 100.
        testProgress += 1.0;
        sendEvent(62);
        // Pre-decrement: with 100 frames, the comparison below runs on the hundredth call.
        if (--settingsTestFrames > 0) {
            return;
        }
        int pulsing = 0;
        // The odd ids 13, 15, ..., 27 are eight values, one per cylinder; any positive time counts
        // as pulsing.
        for (int id = 13; id <= 27; id += 2) {
            pulsing += controller.getLiveValue(id) > 0 ? 1 : 0;
        }
        int detected = controller.getInjectorState();
        // The injection-type check comes first; the cylinder count is compared only when it passes
        // or nothing was detected.
        if (detected != 0 && detected != controller.getSetting(4).getValue()) {
            reportControllerError(ControllerErrorKind.bkBladNastawyTypWtryskyBezn);
        } else if (pulsing != controller.getSetting(1).getValue()) {
            reportControllerError(ControllerErrorKind.bkBladNastawyIloscCyl);
        } else {
            // On a pass, progress restarts for the connection test, whose length is worked out as
            // in startCalibration.
            testProgress = 0;
            phaseDuration = connectionTest ? controller.getSetting(1).value * 300 + 150 : 0;
        }
    }

    /** The progress screen has shown the end of the run that ConnectionThread finished. */
    public void finishCalibration() {
        finishCalibration(CalibrationEnd.kzeWolneObroty);
    }

    /** The run has ended: ConnectionThread no longer calibrates on the status frames. */
    void finishCalibration(CalibrationEnd end) {
        // Only clears the active flag; the run's counters stay for the screens until the next
        // resetCalibration.
        calibrationActive = false;
    }

    /** The user accepted the failed check: the run goes on without it. */
    public void runCalibrationProcess(CalibrationProcess process) {
        // The flags accumulate with |=: accepting the rpm check and then the pressure check leaves
        // both ignored until resetCalibration; pkBrak sets none.
        ignoreRpmCheck |= process == CalibrationProcess.pkKontrolaObrotow;
        ignoreMapCheck |= process == CalibrationProcess.pkKontrolaCisnienia;
        ignoreReducerTempCheck |= process == CalibrationProcess.pkKontrolaTemperaturyRed;
    }

    /** The user stopped the run. */
    public void stopCalibrationProcess() {
        // Stops the run without resetting its counters; the next start resets them.
        calibrationActive = false;
    }

    /** Clears the run: its first step on petrol, no check accepted, nothing pending, no progress. */
    public void resetCalibration() {
        synchronized (SerwisAplikacji.class) {
            // Zeroes the counters in one chain; calibrationActive is left alone, so
            // startCalibration sets it afterwards.
            calibrationStep = calibrationPhase = switchPhase = switchTicks = progressPercent = 0;
            testProgress = stepTicks = skipFrames = 0;
            calibrationFuel = CalibrationFuel.tpkBenzyna;
            engineTest = EngineTestKind.ekBrak;
            pressureCheck = PressureCheckKind.kpBrak;
            ignoreRpmCheck = ignoreMapCheck = ignoreReducerTempCheck = calibrationFinished = false;
            resetFilters = saveCalibration = saveConditions = writeMultiplier = false;
        }
    }

    /** The 2D multiplier that the controller gave last is not flat, as a calibration writes it. */
    public boolean isInjectionTimeCorrectionModified() {
        // Compares every entry with entry 0, starting at 1; a multiplier size of 0 or 1 counts as
        // flat.
        for (int i = 1; i < controller.info.getMultiplierSize(); i++) {
            if (multiplier2d[i] != multiplier2d[0]) {
                return true;
            }
        }
        return false;
    }

    /** A read cell of an rpm correction map (0 where none was read) is not 100, no correction. */
    public boolean isRpmCorrectionModified() {
        for (int[][] map : new int[][][] {rpmCorrections1, rpmCorrections2}) {
            for (int[] row : map) {
                for (int cell : row) {
                    // 0 is skipped as a cell not read and 100 as no correction; any other value,
                    // such as 95, counts as modified.
                    if (cell != 0 && cell != 100) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isGasPressureCorrectionModified() {
        // The bases match updateCorrectionPoints: 128 gas pressure, 144 reducer temperature, 160
        // gas temperature.
        return isCurveModified(128);
    }

    public boolean isReducerTempCorrectionModified() {
        return isCurveModified(144);
    }

    public boolean isGasTempCorrectionModified() {
        return isCurveModified(160);
    }

    /** A used point (Y not 0) of the correction curve in the settings from base corrects (Y not 128). */
    private boolean isCurveModified(int base) {
        // Only odd offsets, the Y of each of the 8 points: base + 1, base + 3, ..., base + 15.
        for (int i = 1; i < 16; i += 2) {
            int y = controller.getSetting(base + i).value;
            if (y != 0 && y != 128) {
                return true;
            }
        }
        return false;
    }

    /** A precondition or the multiplier ends the run; the progress screen shows why (event 59). */
    void reportControllerError(ControllerErrorKind kind) {
        // The kind is stored before event 59 is posted, so a screen reading it on that event finds
        // it.
        calibrationError = kind;
        calibrationActive = false;
        sendEvent(59);
    }

    /** The gas injectors the calibration runs on (bit n-1: injector n). */
    void setCalibrationOutput(int output) {
        // Replaces the user's choice of injectors; resetCalibration leaves activeInjectors as it
        // is.
        activeInjectors = output;
        changeActiveInjectors = true;
    }

    // ---- corrections, maps, visualizations ----

    public void readRpmCorrection() {
        readRpmCorrections1 = true;
    }

    public void readReducerTempCorrection() {
        readReducerTempCorrection = true;
    }

    public void readGasTempCorrection() {
        readGasTempCorrection = true;
    }

    public void readGasPressureCorrection() {
        readGasPressureCorrection = true;
    }

    public void resetObdCorrectionsPb() {
        clearObdPetrolMaps = true;
    }

    public void resetObdCorrectionsGas() {
        clearObdGasMaps = true;
    }

    /** Clears the petrol map (the first of the visualizations' clear dialogs). */
    public void clearPetrolMap() {
        clearPetrolMap = true;
    }

    /** Clears the gas map. */
    public void clearGasMap() {
        clearGasMap = true;
    }

    /** Sets both rpm correction maps back to 100, no correction (event 58). */
    public void resetCorrections() {
        clearRpmCorrections = true;
    }

    /** Keeps rpm correction map 1 or 2 as edited and writes it to the controller. */
    public void saveCorrectionMap(int selection, int[][] map) {
        // Selection 1 keeps map 1, and any other number keeps map 2; the command follows the same
        // test.
        int[][] kept = selection == 1 ? rpmCorrections1 : rpmCorrections2;
        for (int i = 0; i < 32; i++) {
            // The edit goes into both the outgoing copy and the kept map, so the screen shows it
            // without reading it back; map must be at least 32 by 32.
            System.arraycopy(map[i], 0, rpmCorrectionsToWrite[i], 0, 32);
            System.arraycopy(map[i], 0, kept[i], 0, 32);
        }
        rpmCorrectionCommand = selection == 1 ? 0xAF : 0x4F;
        writeRpmCorrections = true;
    }

    /**
     * The charts' time cursor in ms: the controller's idle adaptation value (setting 185, the
     * auto-adaptation's "BJ" value), kept like the maps in 0.1 ms.
     */
    public float getCursorValue() {
        // A raw 35 gives 3.5 ms.
        return controller.getSetting(185).getValue() * 0.1f;
    }

    /** The petrol injection time now (cylinder 1) in 0.1 ms, the unit of the maps' time axis. */
    public float getCurrentInjectionTime() {
        // The live value in ms times 10: 2.5 ms gives 25.
        return (float) (controller.getLiveValue(13) * 10);
    }

    /** Map column of the engine's operating point: 600 rpm, then one every 300 rpm. */
    public int getMapColumn() {
        // 2250 rpm gives (2250 - 600) / 300 = 5.5, rounded to 6 and clamped by info.getRows();
        // below 600 rpm the result is 0.
        return nearestCell((controller.getLiveValue(1) - 600) / 300, controller.info.getRows());
    }

    /** Map row of the engine's operating point: 4 % load, then one every 4 %. */
    public int getMapRow() {
        // A load of 30 % gives (30 - 4) / 4 = 6.5, rounded to 7 and clamped by info.getColumns().
        return nearestCell((controller.getLiveValue(2) - 4) / 4, controller.info.getColumns());
    }

    private static int nearestCell(double index, int count) {
        // A count of 0 gives min(-1, index) and then max(0, -1), which is cell 0.
        return (int) Math.max(0, Math.min(count - 1, Math.round(index)));
    }

    // A correction's 8 points are settings: X at base + 2i, Y at base + 2i + 1 (Y 0: point unused)

    public int getCorrectionX(int base, int index) {
        // Point 3 of the gas pressure curve has X in setting 134 and Y in 135.
        return controller.getSetting(base + 2 * index).getValue();
    }

    public int getCorrectionY(int base, int index) {
        return controller.getSetting(base + 2 * index + 1).getValue();
    }

    public void setCorrectionX(int base, int index, int value) {
        controller.setSettingValue(base + 2 * index, value);
    }

    public void setCorrectionY(int base, int index, int value) {
        controller.setSettingValue(base + 2 * index + 1, value);
    }

    /**
     * Rebuilds the curve of a correction (base 128 gas pressure, 144 reducer temperature, 160 gas
     * temperature) from its points in use, joined by straight lines and flat past the end points,
     * and writes it to the controller. Points keep their slots, so the selection stays.
     */
    public int updateCorrectionPoints(int base, int index, int count, int selectedPoint) {
        // Works on the stored curve array itself, not on a copy.
        int[] curve = correctionCurve(base);
        // lastX -1 marks that no point has been placed yet: X values from 0 up to the first point
        // take that point's Y, flat.
        int lastX = -1;
        int lastY = 128;
        for (int i = 0; i < 8; i++) {
            int y = getCorrectionY(base, i);
            if (y != 0) {
                // An X above 255 is cut to 255, so the curve index stays within the array.
                int x = Math.min(getCorrectionX(base, i), 255);
                // Fills from just past the previous point up to this one inclusive; a point whose
                // X is not above the previous one fills nothing.
                for (int k = lastX + 1; k <= x; k++) {
                    // Points (10, 100) and (20, 140): X 0..10 take 100, and X 15 gets 100 + 40 * 5
                    // / 10 = 120.
                    curve[k] = lastX < 0 ? y : lastY + (y - lastY) * (k - lastX) / (x - lastX);
                }
                lastX = x;
                lastY = y;
            }
        }
        // The curve stays flat at the last Y after the last point; with no point in use, lastX is
        // -1 and the whole curve becomes 128.
        Arrays.fill(curve, lastX + 1, 256, lastY);
        System.arraycopy(curve, 0, tempPressureCorrections, 0, 256);
        // Command by base: 128 gives 0x90, 144 gives 0x91, any other base 0x92.
        tempPressureCommand = base == 128 ? 0x90 : base == 144 ? 0x91 : 0x92;
        writeTempPressureCorrections = true;
        return selectedPoint;
    }

    /** A copy of the curve of a correction, 256 values by X. */
    public int[] getCorrectionCurve(int base) {
        // Cloned, so a screen can't change the stored curve through the returned array.
        return correctionCurve(base).clone();
    }

    private int[] correctionCurve(int base) {
        // Any base other than 128 or 144 maps to the gas temperature curve.
        return base == 128 ? gasPressureCorrection : base == 144 ? reducerTempCorrection : gasTempCorrection;
    }

    /** Writes the settings start .. start + count - 1 to the controller. */
    public void sendParameters(int start, int count) {
        groupStart = start;
        groupLength = count;
        writeSettingsGroup = true;
    }

    // ---- live parameters, simple mode, indicators, sliders ----

    /** The mixture is setting 65 (100 as calibrated); a step within its limits is sent at once. */
    public void increaseMixture() {
        // increment returns the value even when the limit stops it, so the flag is raised and the
        // unchanged value is sent again.
        mixture = controller.getSetting(65).increment();
        changeMixture = true;
    }

    public void decreaseMixture() {
        mixture = controller.getSetting(65).decrement();
        changeMixture = true;
    }

    public String getMixtureText() {
        return getString(R.string.format_procenty_0pp, (double) controller.getSetting(65).getValue());
    }

    /**
     * The idle speed is setting 56 (128 as calibrated), written as a single setting; the
     * controller's acknowledgement of setting 56 is the sliders' event 33.
     */
    public void increaseIdleSpeed() {
        // The same holds here: at a limit, the old idle speed is written again.
        writeSetting(56, controller.getSetting(56).increment());
    }

    public void decreaseIdleSpeed() {
        writeSetting(56, controller.getSetting(56).decrement());
    }

    public String getIdleSpeedText() {
        return String.valueOf(controller.getSetting(56).getValue());
    }

    public void showIgnition(TextView view) {
        // 0, before any status frame, shows a dash.
        switch (controller.getIgnitionState()) {
            case 1:
                view.setText(R.string.stacyjka_wylaczona);
                break;
            case 2:
                view.setText(R.string.stacyjka_wlaczona);
                break;
            default:
                view.setText("-");
                break;
        }
    }

    /** A status frame that came while one was pending is not read. */
    void onLiveFramePending() {
        log("Status frame skipped");
    }

    // ---- oscilloscope ----

    /** The oscilloscope's view, which its settings screen edits. */
    public void setOscilloscopeView(OscilloscopeView view) {
        oscilloscopeView = view;
    }

    public OscilloscopeView getOscilloscopeView() {
        return oscilloscopeView;
    }

    // ---- OBD ----

    /** OBD sources by the controller's code for them: its identity's OBD byte, and setting 191. */
    private static final ObdType[] OBD_SOURCES = {ObdType.obdBrak, ObdType.obdSterownik, ObdType.obdModul,
            ObdType.obdWybierz};
    /** The controller's setting that holds the source chosen when it offers a choice (0 none, 1 controller, 2 module). */
    static final int OBD_TYPE_SETTING = 191;

    /** State of the OBD link to the car (null: none), from the OBD data. */
    public ConnectionState obdConnectionState;
    private boolean obdModulePresent;
    private int obdProtocol, obdEcu;

    public boolean isObdSupported() {
        return getAvailableObdMode() != ObdType.obdBrak;
    }

    public boolean isObdModulePresent() {
        return obdModulePresent;
    }

    /** What the controller offers by its identity's OBD byte: one source, or obdWybierz, a choice. */
    public ObdType getAvailableObdMode() {
        int mode = controller.info.getMode();
        // Mode 0 is none, 1 the controller, 2 the module and 3 a choice, by the order of
        // OBD_SOURCES; any higher byte means none.
        return mode < OBD_SOURCES.length ? OBD_SOURCES[mode] : ObdType.obdBrak;
    }

    /** The source the user chose: written to the controller and used from now on. */
    public void setObdType(ObdType type) {
        // The code is the position in OBD_SOURCES, so obdModul is 2.
        int value = Arrays.asList(OBD_SOURCES).indexOf(type);
        controller.setSettingValue(OBD_TYPE_SETTING, value);
        // The value is stored in the model and queued as a single write, and the source is used at
        // once, without waiting for a reply.
        writeSetting(OBD_TYPE_SETTING, value);
        useObdSource(type);
    }

    /** The settings are read: the source is the one the controller offers, or the one it holds. */
    void updateObdSource() {
        ObdType available = getAvailableObdMode();
        int chosen = controller.getSetting(OBD_TYPE_SETTING).getValue();
        // When the controller offers a choice, setting 191 decides: 0 none, 1 the controller, 2
        // the module, 3 or more none.
        useObdSource(available != ObdType.obdWybierz ? available : chosen < 3 ? OBD_SOURCES[chosen] : ObdType.obdBrak);
    }

    /**
     * Uses the source (a new one starts without data, event 48) and reads the PIDs it supports; the
     * module is looked for wherever it may serve (its PIDs are read once it answers).
     */
    private void useObdSource(ObdType source) {
        // Only a change of source clears the data and sends event 48; the PID reads below are
        // queued every time.
        if (source != obdSource) {
            obdSource = source;
            clearObdData();
            sendEvent(48);
        }
        // Controller PID reads are queued only when the controller is the source; otherwise both
        // flags are cleared.
        readObdSupportedPids = readObdSelectedPids = source == ObdType.obdSterownik;
        ObdType available = getAvailableObdMode();
        if (available == ObdType.obdModul || available == ObdType.obdWybierz) {
            // The attempt count starts at 0 again, so the module search starts over.
            obdInfoAttempts = 0;
            readObdModuleInfo = true;
        }
    }

    /** The check-engine lamp: bit 7 of PID 1's first byte. */
    public boolean isCheckEngineOn() {
        // isActive(1) is tested first, so a PID 1 that was never read doesn't count.
        return obd.isActive(1) && (obd.getCode(1).getByteA() & 0x80) != 0;
    }

    /** The trouble-code screen is left: its reads not sent yet are dropped. */
    public void setObdMode(boolean on) {
        if (!on) {
            // Only clears; a call with on true changes nothing.
            readObdCurrentErrors = readModuleCurrentErrors = readObdPendingErrors = readModulePendingErrors = false;
        }
    }

    /** The protocol the OBD link uses to the car. */
    public String getObdProtocolName() {
        String[] names = getResources().getStringArray(R.array.obdProtokoly);
        // A protocol code beyond the names array is shown as its number.
        return obdProtocol < names.length ? names[obdProtocol] : String.valueOf(obdProtocol);
    }

    public String getObdConnectionState() {
        return getString(isObdConnected() ? R.string.status_polaczony : R.string.status_brak_polaczenia);
    }

    /** Address of the car's ECU that answers. */
    public String getObdEcu() {
        // The ECU is one unsigned byte shown as two hex digits: 5 shows 0x05.
        return String.format("0x%02X", obdEcu);
    }

    /** Reads the current trouble codes from the source (event 52), then the pending ones (event 53). */
    public void readObdErrors() {
        // Exactly one flag is set, by source; with no OBD source both stay false and nothing is
        // read.
        readObdCurrentErrors = obdSource == ObdType.obdSterownik;
        readModuleCurrentErrors = obdSource == ObdType.obdModul;
    }

    /** Asks the source to clear the trouble codes; false when there is no source. */
    public boolean clearObdErrors() {
        clearObdErrors = isObdEnabled();
        return clearObdErrors;
    }

    void setObdModuleDetected(boolean detected) {
        obdModulePresent = detected;
        // Module reads are queued only when the module answered and is the chosen source; a module
        // that is no longer detected clears them.
        readModuleSupportedPids = readModuleSelectedPids = readObdModuleSettings =
                detected && obdSource == ObdType.obdModul;
    }

    /** A module setting (192..230) changed while the module is the source goes to the module, and is read back. */
    boolean writeModuleSetting(int id, int value) {
        // Only ids 192..230 inclusive go to the module, and only while it is the source.
        if (obdSource != ObdType.obdModul || id < 192 || id > 230) {
            return false;
        }
        controller.setSettingValue(id, value);
        singleSettingIndex = id;
        singleSettingValue = value;
        writeSingleObdSetting = true;
        readObdModuleSettings = true;
        return true;
    }

    /** Reply 0x2A87 / 0x8C87: the supported PIDs, a byte each; the selected ones are read next. */
    void parseSupportedPids(byte[] frame, int length) {
        // All flags are cleared first, so PIDs no longer reported drop out; the PID bytes start at
        // offset 6 of the frame.
        obd.clearAllFlags();
        for (int i = 6; i < length; i++) {
            obd.markFlagged(toUnsigned(frame[i]));
        }
    }

    /**
     * OBD data of a status frame (controller) or a module frame: the link's state (1 connected),
     * its protocol, the answering ECU, then each PID read with its data bytes, as many as its
     * entry in the OBD table holds (the first five kept).
     */
    void handleObdData(byte[] data, int length) {
        // Header: byte 0 is the link state, byte 1 the protocol and byte 2 the ECU; the PID
        // entries start at byte 3.
        setObdConnected(toUnsigned(data[0]) == 1);
        obdProtocol = toUnsigned(data[1]);
        obdEcu = toUnsigned(data[2]);
        for (int i = 3; i < length; ) {
            int pid = toUnsigned(data[i]);
            // The width comes from the table, so a PID's entry must be right before its data
            // arrives: a wrong width shifts every later PID.
            int width = obd.getCode(pid).getWidth();
            int[] bytes = new int[5];
            // A width above 5 still advances by the full width, dropping the extra bytes, and
            // bytes a PID doesn't have stay 0.
            for (int k = 0; k < Math.min(width, 5); k++) {
                bytes[k] = toUnsigned(data[i + 1 + k]);
            }
            obd.setCode(pid, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4]);
            i += 1 + width;
        }
    }

    /** No OBD source: no link, no PIDs. */
    void clearObdData() {
        setObdConnected(false);
        obd.clearAllFlags();
    }

    /** The link comes or goes: event 49. */
    private void setObdConnected(boolean connected) {
        // Null stands for not connected, so repeated disconnects send event 49 only once.
        ConnectionState state = connected ? ConnectionState.spObdPolaczony : null;
        if (state != obdConnectionState) {
            obdConnectionState = state;
            sendEvent(49);
        }
    }

    void onObdErrorsCleared() {
        // Both local code lists are emptied once the source reports the clear.
        obd.storedCodes.clear();
        obd.pendingCodes.clear();
    }

    /** The descriptions of the trouble codes (array obdKodyDtc: code, a space, the text). */
    private void loadDtcDictionary() {
        for (String entry : getResources().getStringArray(R.array.obdKodyDtc)) {
            // Each entry must contain a space: indexOf returning -1 would make substring(0, -1)
            // throw.
            int space = entry.indexOf(' ');
            dtcDictionary.add(new BasicNameValuePair(entry.substring(0, space), entry.substring(space + 1)));
        }
    }

    // ---- helpers ----

    int toUnsigned(byte b) {
        // Java bytes are signed: the byte 0xF0 is -16, and masking gives 240.
        return b & 0xFF;
    }

    int toWord(byte low, byte high) {
        // Little-endian: low 0x34 and high 0x12 give 0x1234, which is 4660.
        return toUnsigned(low) + (toUnsigned(high) << 8);
    }

    void log(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d("SerwisAplikacji", String.valueOf(message));
    }

    void trace(String message) {
        Log.v("SerwisAplikacji", String.valueOf(message));
    }
}
