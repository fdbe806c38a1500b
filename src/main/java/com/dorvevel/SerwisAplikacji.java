package com.dorvevel;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.FtdiManager;
import com.usb.device.FtdiDevice;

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

    static BluetoothAdapter bluetoothAdapter;
    public static FtdiManager ftdiManager;
    /** ConnectionThread is building a request. */
    static boolean sending;
    /**
     * Below this rpm the injection type is detected from the active injectors. The code gives no
     * value: the petrol injection settings (issue 7) set it; until then no type is detected.
     */
    public static int injectorCheckRpm;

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
    volatile boolean refreshing, inForeground;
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
    int rpmCorrectionCommand, tempPressureCommand, activeInjectors, calibrationStage, mixture;
    int buzzerValue, multiplierValue, liveFrameCommand, obdModuleKey, obdInfoAttempts;
    int errorReadCounter, blinkCounter, lastMultiplier;

    // data read from and written to the controller
    final int[] settingsRaw = new int[1024];
    final int[] settingValues = new int[256];
    public final int[][] petrolMap = new int[32][32], gasMap = new int[32][32];
    public final int[][] obdPetrolBank1 = new int[32][32], obdGasBank1 = new int[32][32];
    public final int[][] obdPetrolBank2 = new int[32][32], obdGasBank2 = new int[32][32];
    public final int[][] rpmCorrections1 = new int[32][32], rpmCorrections2 = new int[32][32];
    final int[][] rpmCorrectionsToWrite = new int[32][32];
    final int[] tempPressureCorrections = new int[256], multiplier2d = new int[256];
    public final int[] reducerTempCorrection = new int[256], gasTempCorrection = new int[256];
    public final int[] gasPressureCorrection = new int[256];

    // calibration tables (128 stands for 1.0)
    final int[] tempRpmTable = filled(1024, 128);
    final int[] gasTempTable = filled(512, 128);
    final int[] multiplierTable = filled(256, 128);

    // calibration run
    public boolean calibrationActive;
    boolean calibrationFinished, connectionTest, ignoreRpmCheck, ignoreMapCheck;
    boolean mapCheckOverride, ignoreReducerTempCheck, resetFilters, saveCalibration, saveConditions;
    boolean writeMultiplier, startDelayFirst, startDelaySecond, techCalibrationDone;
    public boolean techCalibration;
    boolean maxOutput;
    public EngineTestKind engineTest = EngineTestKind.ekBrak;
    public PressureCheckKind pressureCheck = PressureCheckKind.kpBrak;
    /** The precondition that stopped the calibration (event 59). */
    public ControllerErrorKind calibrationError;
    CalibrationFuel calibrationFuel = CalibrationFuel.tpkBenzyna;
    int calibrationStep, switchPhase, switchTicks, progressMin;
    public int calibrationPhase, phaseDuration, progressOffset, progressPercent;
    public double testProgress;
    double stepTicks, skipFrames, lastCorrection, lastDelta, lastMultiplierRatio;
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
        loadDtcDictionary();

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
                updateObdSource();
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

    public ObdType getObdSource() {
        return obdSource;
    }

    /** Writes one setting to the controller. */
    public void writeSetting(int index, int value) {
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

    // ---- shared by several screens ----

    /** Live value id as a number (see ControllerState.getSensor). */
    public double getValue(int id) {
        return controller.getLiveValue(id);
    }

    /** Asks the controller to switch between petrol and gas. */
    public void changeWorkMode() {
        changeWorkMode = true;
    }

    /** A screen that shows live rows switches this on while it is shown. */
    public void setRefreshing(boolean on) {
        refreshing = on;
    }

    /** A screen of the app is in the foreground. */
    public void setInForeground(boolean on) {
        inForeground = on;
    }

    public boolean isFirmwareMode() {
        return !controllerSupported;
    }

    /** Live value id as the text a screen shows. */
    public String getParameterText(int id) {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    public void showWorkState(TextView view) {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    public void showInjectorStates(LinearLayout l1, LinearLayout l2, LinearLayout l3, LinearLayout l4,
            LinearLayout l5, LinearLayout l6, LinearLayout l7, LinearLayout l8, ImageView i1,
            ImageView i2, ImageView i3, ImageView i4, ImageView i5, ImageView i6, ImageView i7,
            ImageView i8) {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    /** One setting row: type, setting id and label (issue 7 gives the types). */
    public View createSettingRow(Activity activity, LayoutInflater inflater, int type, int id, String label) {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    public void refreshSettingRows(List<View> rows) {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    public boolean hasTwoBanks() {
        throw new UnsupportedOperationException("issue 9: corrections and maps");
    }

    /**
     * A PID's last value as text, by the PID's formula in the OBD table: 1 the check-engine lamp
     * and the number of codes, 3 the fuel system's loop state, 6..9 fuel trims in %; any other
     * formula shows the PID's first data byte.
     */
    public String getPidText(int pid, boolean withUnit) {
        ChannelSettings code = obd.getCode(pid);
        int a = code.getOffset();
        switch (code.getMode()) {
            case lobdMilLamp:
                return getString((a & 0x80) != 0 ? R.string.obdMilWlaczona : R.string.obdMilWylaczona, a & 0x7F);
            case lobdPetle:
                String[] states = getResources().getStringArray(R.array.obdStanPetli);
                for (int bit = 0; bit < states.length; bit++) {
                    if ((a >> bit & 1) != 0) {
                        return states[bit];
                    }
                }
                return "-";
            case lobd3:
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
        return obdConnectionState == ConnectionState.spObdPolaczony;
    }

    // ---- issue 5: dashboard, app settings, device list ----

    public String getDeviceName() {
        return controller.info.getLabel();
    }

    public void onAppExit() {
        throw new UnsupportedOperationException("issue 5: exit");
    }

    public void refreshNotifications() {
        throw new UnsupportedOperationException("issue 5: notifications");
    }

    // ---- issue 6: controller info, errors, diagnostics, panel, gas gauge ----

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

    public boolean checkConnection() {
        throw new UnsupportedOperationException("issue 6: controller errors");
    }

    public boolean hasFirmwareWarning() {
        throw new UnsupportedOperationException("issue 6: controller info");
    }

    public boolean isVibrationEnabled() {
        throw new UnsupportedOperationException("issue 6: switch panel");
    }

    void onErrorsCleared(boolean cleared) {
        throw new UnsupportedOperationException("issue 6: controller errors");
    }

    // ---- issue 7: settings screens, injectors, inspection ----

    public View createParameterRow(LayoutInflater inflater, int type, String label) {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    public void refreshParameterRows(List<View> rows) {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    public void setInjectionTypeDetection(boolean on) {
        throw new UnsupportedOperationException("issue 7: petrol injection type");
    }

    public String getInjectionTypeText() {
        throw new UnsupportedOperationException("issue 7: petrol injection type");
    }

    public void applyEcuSettings() {
        throw new UnsupportedOperationException("issue 7: factory settings");
    }

    public void injectorClicked(int injector) {
        throw new UnsupportedOperationException("issue 7: gas injectors");
    }

    public void injectorLongClicked(int injector) {
        throw new UnsupportedOperationException("issue 7: gas injectors");
    }

    public int getInjectorBank(int injector) {
        throw new UnsupportedOperationException("issue 7: injectors to banks");
    }

    public void setInjectorBank(int injector, int bank) {
        throw new UnsupportedOperationException("issue 7: injectors to banks");
    }

    public void setEditMode(boolean on) {
        throw new UnsupportedOperationException("issue 7: injectors to banks");
    }

    public boolean isEditAllowed() {
        throw new UnsupportedOperationException("issue 7: injectors to banks");
    }

    public void load() {
        throw new UnsupportedOperationException("issue 7: service inspection");
    }

    public void setValue(int distance, int distancePerHour) {
        throw new UnsupportedOperationException("issue 7: service inspection");
    }

    void onSwitchedToGas() {
        throw new UnsupportedOperationException("issue 7: controller settings");
    }

    // ---- issue 8: calibration ----

    public void setCalibrationMode(boolean on) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    /** Starts a calibration with the start screen's options. */
    public void startCalibration(boolean testSettings, boolean testConnection, boolean a, boolean b,
            boolean c, boolean d, boolean skipPressureCheck, boolean allInjectors) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    /** The progress screen has shown the end of a calibration. */
    public void finishCalibration() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public void runCalibrationProcess(CalibrationProcess process) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public void stopCalibrationProcess() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public void resetCalibration() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public boolean isInjectionTimeCorrectionModified() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public boolean isRpmCorrectionModified() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public boolean isGasPressureCorrectionModified() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public boolean isReducerTempCorrectionModified() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public boolean isGasTempCorrectionModified() {
        throw new UnsupportedOperationException("issue 8: calibration");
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

    // ---- issue 9: corrections, maps, visualizations ----

    /** Axis ranges of the visualizations and the corrections' range: nothing sets them yet (issue 9). */
    public int scaleXMin, scaleXMax, scaleYMin, scaleYMax, scaleZMin, scaleZMax;
    public int minCorrection, maxCorrection;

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
    public void handleFirstChoice() {
        clearPetrolMap = true;
    }

    /** Clears the gas map. */
    public void handleSecondChoice() {
        clearGasMap = true;
    }

    public void resetCorrections() {
        throw new UnsupportedOperationException("issue 9: corrections");
    }

    public void saveCorrectionMap(int selection, int[][] map) {
        throw new UnsupportedOperationException("issue 9: corrections");
    }

    public float getCursorValue() {
        throw new UnsupportedOperationException("issue 9: corrections and maps");
    }

    public float getCurrentRpm() {
        throw new UnsupportedOperationException("issue 9: corrections and maps");
    }

    public int getMapColumn() {
        throw new UnsupportedOperationException("issue 9: visualizations");
    }

    public int getMapRow() {
        throw new UnsupportedOperationException("issue 9: visualizations");
    }

    public int getCorrectionX(int base, int index) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public int getCorrectionY(int base, int index) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public void setCorrectionX(int base, int index, int value) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public void setCorrectionY(int base, int index, int value) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public int updateCorrectionPoints(int base, int index, int count, int selectedPoint) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public int[] getCorrectionCurve(int base) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    public void sendParameters(int start, int count) {
        throw new UnsupportedOperationException("issue 9: correction points");
    }

    // ---- issue 10: live parameters, simple mode, indicators, sliders ----

    public void increaseMixture() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public void decreaseMixture() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public String getMixtureText() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public void increaseIdleSpeed() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public void decreaseIdleSpeed() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public String getIdleSpeedText() {
        throw new UnsupportedOperationException("issue 10: sliders");
    }

    public void showIgnition(TextView view) {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    void onLiveFramePending() {
        throw new UnsupportedOperationException("issue 10: live parameters");
    }

    // ---- issue 11: oscilloscope ----

    /** The oscilloscope's view, which its settings screen edits. */
    public void setOscilloscopeView(OscilloscopeView view) {
        oscilloscopeView = view;
    }

    public OscilloscopeView getChartConfig() {
        return oscilloscopeView;
    }

    // ---- issue 12: OBD ----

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
        return mode < OBD_SOURCES.length ? OBD_SOURCES[mode] : ObdType.obdBrak;
    }

    /** The source the user chose: written to the controller and used from now on. */
    public void setObdType(ObdType type) {
        int value = Arrays.asList(OBD_SOURCES).indexOf(type);
        controller.setSettingValue(OBD_TYPE_SETTING, value);
        writeSetting(OBD_TYPE_SETTING, value);
        useObdSource(type);
    }

    /** The settings are read: the source is the one the controller offers, or the one it holds. */
    void updateObdSource() {
        ObdType available = getAvailableObdMode();
        int chosen = controller.getSetting(OBD_TYPE_SETTING).getValue();
        useObdSource(available != ObdType.obdWybierz ? available : chosen < 3 ? OBD_SOURCES[chosen] : ObdType.obdBrak);
    }

    /**
     * Uses the source (a new one starts without data, event 48) and reads the PIDs it supports; the
     * module is looked for wherever it may serve (its PIDs are read once it answers).
     */
    private void useObdSource(ObdType source) {
        if (source != obdSource) {
            obdSource = source;
            clearObdData();
            sendEvent(48);
        }
        readObdSupportedPids = readObdSelectedPids = source == ObdType.obdSterownik;
        ObdType available = getAvailableObdMode();
        if (available == ObdType.obdModul || available == ObdType.obdWybierz) {
            obdInfoAttempts = 0;
            readObdModuleInfo = true;
        }
    }

    /** The check-engine lamp: bit 7 of PID 1's first byte. */
    public boolean isCheckEngineOn() {
        return obd.isActive(1) && (obd.getCode(1).getOffset() & 0x80) != 0;
    }

    /** The trouble-code screen is left: its reads not sent yet are dropped. */
    public void setObdMode(boolean on) {
        if (!on) {
            readObdCurrentErrors = readModuleCurrentErrors = readObdPendingErrors = readModulePendingErrors = false;
        }
    }

    /** The protocol the OBD link uses to the car. */
    public String getObdProtocolName() {
        String[] names = getResources().getStringArray(R.array.obdProtokoly);
        return obdProtocol < names.length ? names[obdProtocol] : String.valueOf(obdProtocol);
    }

    public String getObdConnectionState() {
        return getString(isObdConnected() ? R.string.status_polaczony : R.string.status_brak_polaczenia);
    }

    /** Address of the car's ECU that answers. */
    public String getObdEcu() {
        return String.format("0x%02X", obdEcu);
    }

    /** Reads the current trouble codes from the source (event 52), then the pending ones (event 53). */
    public void readObdErrors() {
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
        readModuleSupportedPids = readModuleSelectedPids = readObdModuleSettings =
                detected && obdSource == ObdType.obdModul;
    }

    /** Reply 0x2A87 / 0x8C87: the supported PIDs, a byte each; the selected ones are read next. */
    void parseSupportedPids(byte[] frame, int length) {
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
        setObdConnected(toUnsigned(data[0]) == 1);
        obdProtocol = toUnsigned(data[1]);
        obdEcu = toUnsigned(data[2]);
        for (int i = 3; i < length; ) {
            int pid = toUnsigned(data[i]);
            int width = obd.getCode(pid).getWidth();
            int[] bytes = new int[5];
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
        ConnectionState state = connected ? ConnectionState.spObdPolaczony : null;
        if (state != obdConnectionState) {
            obdConnectionState = state;
            sendEvent(49);
        }
    }

    void onObdErrorsCleared() {
        obd.storedCodes.clear();
        obd.pendingCodes.clear();
    }

    /** The descriptions of the trouble codes (array obdKodyDtc: code, a space, the text). */
    private void loadDtcDictionary() {
        for (String entry : getResources().getStringArray(R.array.obdKodyDtc)) {
            int space = entry.indexOf(' ');
            dtcDictionary.add(new BasicNameValuePair(entry.substring(0, space), entry.substring(space + 1)));
        }
    }

    // ---- issue 13: workshops ----

    // ---- helpers ----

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
