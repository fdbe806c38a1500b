package com.dorvevel;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.a.a.FtdiManager;
import com.usb.device.FtdiDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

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

    static BluetoothAdapter bluetoothAdapter;
    static FtdiManager ftdiManager;
    /** ConnectionThread is building a request. */
    static boolean sending;
    /**
     * Below this rpm the injection type is detected from the active injectors. The code gives no
     * value: the petrol injection settings (issue 7) set it; until then no type is detected.
     */
    static int injectorCheckRpm;

    // the controller model
    public final ControllerState controller = new ControllerState();
    public final TroubleCodeTable obd = new TroubleCodeTable();
    public final ModuleInfo moduleInfo = new ModuleInfo();
    public final CalibrationState calibration = new CalibrationState();
    /** Descriptions of the OBD trouble codes (NameValuePair: code, text). */
    public final List dtcDictionary = new ArrayList();

    final Random random = new Random();
    volatile ConnectionThread connectionThread;
    volatile boolean running;
    private ConnectionType connectionType;
    private ObdType obdSource;
    private int readStage, startupState;

    // start-up and link state
    boolean wrongController, controllerSupported = true;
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
    int rpmCorrectionCommand, tempPressureCommand, activeInjectors, calibrationStage, mixture;
    int buzzerValue, multiplierValue, liveFrameCommand, obdModuleKey, obdInfoAttempts;
    int errorReadCounter, blinkCounter, lastMultiplier;

    // data read from and written to the controller
    final int[] settingsRaw = new int[1024];
    final int[] settingValues = new int[256];
    final int[][] petrolMap = new int[32][32], gasMap = new int[32][32];
    final int[][] obdPetrolBank1 = new int[32][32], obdGasBank1 = new int[32][32];
    final int[][] obdPetrolBank2 = new int[32][32], obdGasBank2 = new int[32][32];
    final int[][] rpmCorrections1 = new int[32][32], rpmCorrections2 = new int[32][32];
    final int[][] rpmCorrectionsToWrite = new int[32][32];
    final int[] tempPressureCorrections = new int[256], multiplier2d = new int[256];
    final int[] reducerTempCorrection = new int[256], gasTempCorrection = new int[256];
    final int[] gasPressureCorrection = new int[256];

    // calibration tables (128 stands for 1.0)
    final int[] tempRpmTable = filled(1024, 128);
    final int[] gasTempTable = filled(512, 128);
    final int[] multiplierTable = filled(256, 128);

    // calibration run
    boolean calibrationActive, calibrationFinished, connectionTest, ignoreRpmCheck, ignoreMapCheck;
    boolean mapCheckOverride, ignoreReducerTempCheck, resetFilters, saveCalibration, saveConditions;
    boolean writeMultiplier, startDelayFirst, startDelaySecond, techCalibration, techCalibrationDone;
    boolean maxOutput;
    EngineTestKind engineTest = EngineTestKind.ekBrak;
    PressureCheckKind pressureCheck = PressureCheckKind.kpBrak;
    CalibrationFuel calibrationFuel = CalibrationFuel.tpkBenzyna;
    int calibrationStep, calibrationPhase, switchPhase, switchTicks;
    int phaseDuration, progressMin, progressOffset, progressPercent;
    double testProgress, stepTicks, skipFrames, lastCorrection, lastDelta, lastMultiplierRatio;
    double auxRatio1, auxRatio2, auxRatio3, auxTrim1, auxTrim2;

    private final List<DataCallback> clients = new CopyOnWriteArrayList<DataCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceBinder binder = new ServiceBinder(this);

    private static int[] filled(int size, int value) {
        int[] table = new int[size];
        Arrays.fill(table, value);
        return table;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ftdiManager = FtdiManager.getInstance(this);

        // the settings screen shows the same default for both
        boolean byDefault = getResources().getBoolean(R.bool.uzyc_autopolaczenia_default);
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
        closeLink();
        super.onDestroy();
    }

    // clients

    /** Adds a screen that receives the events; the name is not a key (screens unregister under another). */
    public void registerClient(DataCallback client, String name) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    public void unregisterClient(DataCallback client, String name) {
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
     * (link lost) and 34 (controller of another maker) end the link.
     */
    public void sendToHandler(final int event, byte[] data) {
        final byte[] copy = data == null ? null : data.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataCallback client : clients) {
                    client.onDataReceived(event, copy);
                }
            }
        });
        if (event == 8 || event == 34) {
            closeLink();
        }
    }

    // connection

    /**
     * Connects over the interface chosen in the settings: event 2 while connecting, 4 when the
     * link can't be opened, 40 when there is nothing to connect over.
     */
    public void connectDevice() {
        closeLink();
        SharedPreferences prefs = getSharedPreferences("pbluetooth", 0);
        String kind = prefs.getString("pRodzajInterfejsu", "");
        if (kind.equals("b") && bluetoothAdapter != null) {
            connectionType = ConnectionType.rjBluetooth;
            final String address = prefs.getString("pWybranyBluetooth", "");
            sendEvent(2);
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
            FtdiDevice device = ftdiManager.open(this, prefs.getString("pWybranyFtdi", ""));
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
        synchronized (SerwisAplikacji.class) {
            wrongController = false;
            controllerSupported = true;
            readControllerInfo = true;
            connectionThread = thread;
        }
        thread.start();
    }

    private void closeLink() {
        synchronized (SerwisAplikacji.class) {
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
        readStage = stage;
        switch (stage) {
            case 1:
                readSettingsInfo1 = true;
                break;
            case 2:
                readSettings = true;
                break;
            case 3:
                readErrors = true;
                break;
            case 4:
                periodicErrorRead = true;
                break;
            default:
                break;
        }
    }

    void setStartupState(int state) {
        startupState = state;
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
        return controller.info.getDeviceType() == 1 ? DeviceMode.TECH : DeviceMode.Standard;
    }

    ObdType getObdSource() {
        return obdSource;
    }

    /** Writes one setting to the controller. */
    void writeSetting(int index, int value) {
        singleSettingIndex = index;
        singleSettingValue = value;
        writeSingleSetting = true;
    }

    /** Moving average of the last n inputs; state holds them (null to start over). */
    FilterResult filter(double input, double[] state, int n) {
        int kept = state == null ? 0 : Math.min(state.length, n - 1);
        double[] samples = new double[kept + 1];
        if (kept > 0) {
            System.arraycopy(state, state.length - kept, samples, 0, kept);
        }
        samples[kept] = input;
        double sum = 0;
        for (double sample : samples) {
            sum += sample;
        }
        return new FilterResult((float) (sum / samples.length), samples);
    }

    // members of later areas

    void onErrorsCleared(boolean cleared) {
        throw new UnsupportedOperationException("issue 6: controller errors");
    }

    void onSwitchedToGas() {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    void onLiveFramePending() {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    void reportControllerError(ControllerErrorKind kind) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void switchToPetrol() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void switchToGas() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void setCalibrationOutput(int output) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void finishCalibration(CalibrationEnd end) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void startCalibration() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    void setObdModuleDetected(boolean detected) {
        throw new UnsupportedOperationException("issue 12: OBD");
    }

    void parseSupportedPids(byte[] frame, int length) {
        throw new UnsupportedOperationException("issue 12: OBD");
    }

    void handleObdData(byte[] data, int length) {
        throw new UnsupportedOperationException("issue 12: OBD");
    }

    void clearObdData() {
        throw new UnsupportedOperationException("issue 12: OBD");
    }

    void onObdErrorsCleared() {
        throw new UnsupportedOperationException("issue 12: OBD");
    }

    // helpers

    int toUnsigned(byte b) {
        return b & 0xFF;
    }

    int toWord(byte low, byte high) {
        return toUnsigned(low) + (toUnsigned(high) << 8);
    }

    void log(String message) {
        Log.d("SerwisAplikacji", String.valueOf(message));
    }

    void trace(String message) {
        Log.v("SerwisAplikacji", String.valueOf(message));
    }
}
