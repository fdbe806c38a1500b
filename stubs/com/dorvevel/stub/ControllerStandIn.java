/*
 * A plain stand-in for the LPG controller device. It answers the app's frames (0x55 start, key,
 * checksum, length, service, command, payload; payloads of service 0x04 and 0x05 requests other
 * than command 0xFF and of 0x22 replies ciphered with the app's cipherTable) from its own memory.
 * The memory starts from a data file, stubs/controller.properties unless the system property
 * controller.data names another; writes change it and reads return what is there. Requests it
 * does not know get no answer. It also stands in for an OBD module behind the controller (service
 * 0x0C) when its memory has one.
 */
package com.dorvevel.stub;

import com.dorvevel.SerwisAplikacji;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class ControllerStandIn {

    /** One-byte fields of the identity reply (0x2000): name and frame offset. */
    private static final String[] IDENTITY = {
            "controllerType:6", "subtype:7", "hardwareRevision:8", "obdMode:9", "injectorCount:10",
            "companyId:11", "year:12", "month:13", "day:14", "bootVersion:49", "bootRevision:50",
            "softwareMajor:51", "softwareMinor:52", "settingsPages:53", "accessLevel:66",
            "optionFlags:67", "backupFlag:70", "gasType:71", "busType:72", "interfaceMode:74",
            "region:75", "deviceKind:78", "licenceLow:83", "licenceHigh:84", "injectorScaleA:88",
            "injectorScaleB:89", "gasMinutes:56", "gasSeconds:57", "petrolMinutes:60", "petrolSeconds:61"};

    /** One-byte and two-byte (little-endian) fields of the status frame before the injector block. */
    private static final String[] STATUS = {
            "live.mode:8", "live.ignition:9", "live.warnMode:10", "live.warnBits:11", "live.load:14",
            "live.auxA:15", "live.auxB:16", "live.auxLevel:17", "live.wpg:27", "live.panel:28"};
    private static final String[] STATUS_WORDS = {
            "live.rpm:12", "live.map:19", "live.gasPressure:21", "live.lambda1:23", "live.lambda2:25",
            "live.reducerTemp:29", "live.gasTemp:31",
            "live.battery:33", "live.controllerTemp:37"};

    private final Properties memory;
    private final Random random = new Random();
    private int sessionKey;

    public ControllerStandIn(Properties memory) {
        this.memory = memory;
        factory = (Properties) memory.clone();
    }

    /** The controller whose memory is in the file the system property controller.data names, or the shipped one. */
    public static ControllerStandIn load() throws IOException {
        return load(new File(System.getProperty("controller.data", "stubs/controller.properties")));
    }

    public static ControllerStandIn load(File file) throws IOException {
        Properties memory = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            memory.load(in);
        }
        return new ControllerStandIn(memory);
    }

    public synchronized int get(String key, int byDefault) {
        return Integer.parseInt(memory.getProperty(key, String.valueOf(byDefault)).trim());
    }

    public synchronized void set(String key, int value) {
        memory.setProperty(key, String.valueOf(value));
    }

    /** Answers the frames that come in on its own thread, until the stream ends. */
    public void serve(final InputStream in, final OutputStream out) {
        Thread thread = new Thread("controller stand-in") {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] reply = answer(readFrame(in));
                        if (reply != null) {
                            send(out, reply);
                        }
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        stream(out, thread);
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
        } while (b != 0x55);
        byte[] head = new byte[6];
        head[0] = 0x55;
        readFully(in, head, 1, 5);
        byte[] frame = Arrays.copyOf(head, 6 + ((head[1] & 0x03) << 8) + (head[3] & 0xFF));
        readFully(in, frame, 6, frame.length - 6);
        return frame;
    }

    private static void readFully(InputStream in, byte[] buffer, int from, int count) throws IOException {
        while (count > 0) {
            int n = in.read(buffer, from, count);
            if (n < 0) {
                throw new EOFException();
            }
            from += n;
            count -= n;
        }
    }

    /** The reply frame to a request frame, or null when there is none. */
    synchronized byte[] answer(byte[] frame) {
        int sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        if ((sum & 0xFF) != 0) {
            return null;
        }
        int service = frame[4] & 0xFF;
        int command = frame[5] & 0xFF;
        if ((service == 0x04 || service == 0x05) && command != 0xFF) {
            int n = SerwisAplikacji.cipherTable[frame[1] & 0xFF];
            for (int i = 6; i < frame.length; i++) {
                frame[i] = (byte) (frame[i] ^ n);
                n = frame[i];
            }
        }
        byte[] payload;
        switch ((service << 8) + command) {
            case 0x0000: // identity, with the new session key
                sessionKey = frame[6] & 0xFF;
                return reply(0x20, command, identity());
            case 0x0260: // setting descriptors, 64 settings a page
            case 0x0261:
            case 0x0262:
            case 0x0263:
                payload = new byte[256];
                for (int k = 0; k < 64; k++) {
                    int s = (command - 0x60) * 64 + k;
                    payload[4 * k] = (byte) get("type." + s, 0);
                    payload[4 * k + 1] = (byte) get("size." + s, 1);
                    payload[4 * k + 2] = (byte) get("min." + s, 0);
                    payload[4 * k + 3] = (byte) get("max." + s, 255);
                }
                return reply(0x22, command, payload);
            case 0x0280: // setting values, all 272
                payload = new byte[272];
                for (int s = 0; s < 272; s++) {
                    payload[s] = (byte) get("setting." + s, 0);
                }
                return reply(0x22, command, payload);
            case 0x0002: // faults: 6 flag bytes, then 48 counters
                payload = new byte[58];
                payload[2] = 6;
                for (int i = 0; i < 6; i++) {
                    payload[3 + i] = (byte) get("faultFlags." + i, 0);
                }
                for (int k = 1; k <= 48; k++) {
                    payload[9 + k] = (byte) get("faultCount." + k, 0);
                }
                return reply(0x20, command, payload);
            case 0x048F: // write settings: from, count, values
                int from = (frame[6] & 0xFF) + ((frame[7] & 0xFF) << 8);
                int count = (frame[8] & 0xFF) + ((frame[9] & 0xFF) << 8);
                for (int k = 0; k < count; k++) {
                    store(from + k, frame[10 + k] & 0xFF);
                }
                return reply(0x24, command, new byte[] {(byte) from});
            case 0x0801: // petrol <-> gas
                set("live.mode", (get("live.mode", 0) & ~0x03) | (get("live.mode", 0) & 0x03 ^ 0x03));
                return reply(0x28, command, new byte[] {0});
            case 0x0809: // clear faults
                for (int i = 0; i < 6; i++) {
                    if (get("faultFlags." + i, 0) != 0xFF) {
                        set("faultFlags." + i, 0);
                    }
                }
                for (int k = 1; k <= 48; k++) {
                    set("faultCount." + k, 0);
                }
                return reply(0x28, command, new byte[] {0});

            // ---- controller tests and the fuel switch ----
            case 0x0811: // buzzer test: counted
                set("test.buzzer", get("test.buzzer", 0) + 1);
                return reply(0x28, command, new byte[] {0});
            case 0x0819: // panel test: counted
                set("test.panel", get("test.panel", 0) + 1);
                return reply(0x28, command, new byte[] {0});
            case 0x0814: // leak test: counted
                set("test.leak", get("test.leak", 0) + 1);
                return reply(0x28, command, new byte[] {0});
            case 0x0818: // quick switch: 0 to petrol, 1 to gas
                set("live.mode", (get("live.mode", 0) & ~0x03) | (frame[6] == 0 ? 0 : 3));
                return reply(0x28, command, new byte[] {0});

            // ---- settings: factory settings and gas injectors ----
            case 0x0803: // factory settings: the settings of the data file
                for (String key : memory.stringPropertyNames()) {
                    if (key.startsWith("setting.")) {
                        memory.remove(key);
                    }
                }
                for (String key : factory.stringPropertyNames()) {
                    if (key.startsWith("setting.")) {
                        memory.setProperty(key, factory.getProperty(key));
                    }
                }
                return reply(0x28, command, new byte[] {0});
            case 0x0802: // active gas injectors
                set("activeInjectors", frame[6] & 0xFF);
                return reply(0x28, command, new byte[] {0});

            // ---- calibration ----
            case 0x080B: // calibration stage
                set("calibrationStage", frame[6] & 0xFF);
                return reply(0x28, command, new byte[] {0});

            // ---- maps and corrections ----
            case 0x02C0: // maps: petrol, gas, OBD petrol and gas banks 1 and 2, rpm corrections 1 and 2
            case 0x02D0:
            case 0x0230:
            case 0x0231:
            case 0x0232:
            case 0x0233:
            case 0x02A0:
            case 0x0240:
                payload = new byte[MAP_ROWS * MAP_COLUMNS];
                for (int k = 0; k < payload.length; k++) {
                    payload[k] = (byte) cell(command, k / MAP_COLUMNS, k % MAP_COLUMNS);
                }
                return reply(0x22, command, payload);
            case 0x0290: // correction curves: gas pressure, reducer temperature, gas temperature
            case 0x0291:
            case 0x0292:
                payload = new byte[256];
                for (int k = 0; k < 256; k++) {
                    payload[k] = (byte) get("curve" + Integer.toHexString(command) + "." + k, 128);
                }
                return reply(0x22, command, payload);
            case 0x02B0: // 2D multiplier
                payload = new byte[get("multiplierSize", 0)];
                for (int k = 0; k < payload.length; k++) {
                    payload[k] = (byte) get("multiplier2d." + k, 0);
                }
                return reply(0x22, command, payload);
            case 0x04AF: // write rpm corrections 1 / 2: from, to, then the cells row by row
            case 0x044F:
                String written = MAPS.get(command == 0xAF ? 0xA0 : 0x40);
                for (int k = 0; k < MAP_ROWS * MAP_COLUMNS; k++) {
                    set(written + "." + k / MAP_COLUMNS + "." + k % MAP_COLUMNS, frame[10 + k] & 0xFF);
                }
                return reply(0x24, command, new byte[] {0});
            case 0x0490: // write a correction curve
            case 0x0491:
            case 0x0492:
                for (int k = 0; k < 256; k++) {
                    set("curve" + Integer.toHexString(command) + "." + k, frame[6 + k] & 0xFF);
                }
                return reply(0x24, command, new byte[] {0});
            case 0x0806: // clear the petrol map, the gas map, the OBD petrol banks, the OBD gas banks
                return fill(command, 0, 0xC0);
            case 0x0807:
                return fill(command, 0, 0xD0);
            case 0x0816:
                return fill(command, 0, 0x30, 0x32);
            case 0x0817:
                return fill(command, 0, 0x31, 0x33);
            case 0x0810: // set both rpm correction maps to the given value
                return fill(command, frame[6] & 0xFF, 0xA0, 0x40);
            case 0x080F: // set the 2D multiplier to the given value
                for (int k = 0; k < get("multiplierSize", 0); k++) {
                    set("multiplier2d." + k, frame[6] & 0xFF);
                }
                return reply(0x28, command, new byte[] {0});

            // ---- live parameters ----
            case 0x080D: // mixture
                set("setting.65", frame[6] & 0xFF);
                return reply(0x28, command, new byte[] {0});

            // ---- OBD ----
            case 0x0A87: // supported PIDs, through the controller (0x0A) or the OBD module (0x0C)
            case 0x0C87:
                return reply(service == 0x0A ? 0x2A : 0x8C, command, bytes(list("obd.supported")));
            case 0x0A85: // the selected PIDs (their count first, a byte unused), then the other supported ones
            case 0x0C85: {
                List<Integer> pids = new ArrayList<Integer>();
                for (int pid : list("obd.selected")) {
                    pids.add(pid);
                }
                int selected = pids.size();
                for (int pid : list("obd.supported")) {
                    if (!pids.contains(pid)) {
                        pids.add(pid);
                    }
                }
                payload = new byte[2 + pids.size()];
                payload[0] = (byte) selected;
                for (int k = 0; k < pids.size(); k++) {
                    payload[2 + k] = (byte) (int) pids.get(k);
                }
                return reply(service == 0x0A ? 0x2A : 0x8C, command, payload);
            }
            case 0x0A03: // current and pending trouble codes, two bytes each (P0133 is 0x0133)
            case 0x0C03:
            case 0x0A07:
            case 0x0C07: {
                int[] codes = list(command == 0x03 ? "obd.current" : "obd.pending");
                payload = new byte[2 * codes.length];
                for (int k = 0; k < codes.length; k++) {
                    payload[2 * k] = (byte) (codes[k] >> 8);
                    payload[2 * k + 1] = (byte) codes[k];
                }
                return reply(service == 0x0A ? 0x2A : 0x8C, command, payload);
            }
            case 0x0A04: // clear the trouble codes
            case 0x0C04:
                memory.setProperty("obd.current", "");
                memory.setProperty("obd.pending", "");
                return reply(service == 0x0A ? 0x2A : 0x8C, command, new byte[] {0});
            case 0x0CF1: // the OBD module's identity, when there is a module
                if (get("module", 0) != 1) {
                    return null;
                }
                payload = new byte[60];
                for (String field : MODULE) {
                    String[] nameOffset = field.split(":");
                    payload[Integer.parseInt(nameOffset[1])] = (byte) get(nameOffset[0], 0);
                }
                System.arraycopy(String.format("%-32.32s", memory.getProperty("module.name", "")).getBytes(),
                        0, payload, 17, 32);
                return reply(0x8C, command, payload);
            case 0x0C8B: // the module's settings 192..230, at their index in the payload
                payload = new byte[231];
                for (int k = 192; k <= 230; k++) {
                    payload[k] = (byte) get("setting." + k, 0);
                }
                return reply(0x8C, command, payload);
            case 0x0C8C: // write one module setting: index, 0, count 1, 0, value
                set("setting." + (frame[6] & 0xFF), frame[10] & 0xFF);
                return reply(0x8C, command, new byte[] {0});

            default:
                if (service == 0x06) {
                    byte[] status = reply(0x26, command, withObd(withExtension(status())));
                    // a module sends its OBD data on its own
                    return get("module", 0) == 1 ? concat(status, reply(0x8C, 0x81, obd())) : status;
                }
                return null;
        }
    }

    private byte[] identity() {
        byte[] payload = new byte[84];
        for (String field : IDENTITY) {
            String[] nameOffset = field.split(":");
            payload[Integer.parseInt(nameOffset[1]) - 6] = (byte) get(nameOffset[0], 0);
        }
        byte[] text = String.format("%-32.32s", memory.getProperty("description", "")).getBytes();
        System.arraycopy(text, 0, payload, 15 - 6, 32);
        int code = get("controllerCode", 0);
        int hours = get("workHours", 0);
        int capacity = get("capacity", 0);
        payload[64 - 6] = (byte) (code >> 8);
        payload[65 - 6] = (byte) code;
        payload[68 - 6] = (byte) (hours >> 8);
        payload[69 - 6] = (byte) hours;
        int gasHours = get("gasHours", 0);
        int petrolHours = get("petrolHours", 0);
        payload[54 - 6] = (byte) (gasHours >> 8);
        payload[55 - 6] = (byte) gasHours;
        payload[58 - 6] = (byte) (petrolHours >> 8);
        payload[59 - 6] = (byte) petrolHours;
        payload[79 - 6] = (byte) capacity;
        payload[80 - 6] = (byte) (capacity >> 8);
        return payload;
    }

    /**
     * Status frame: status block of 10, sensor block of 24, injector times, an empty OBD block,
     * then the map block with the next row of the streamed maps.
     */
    private byte[] status() {
        int injectors = get("injectorCount", 4);
        byte[] payload = new byte[40 + 4 * injectors];
        payload[0] = (byte) sessionKey;
        payload[1] = 10;
        payload[18 - 6] = 24;
        for (String field : STATUS) {
            String[] nameOffset = field.split(":");
            payload[Integer.parseInt(nameOffset[1]) - 6] = (byte) get(nameOffset[0], 0);
        }
        for (String field : STATUS_WORDS) {
            String[] nameOffset = field.split(":");
            int value = get(nameOffset[0], 0);
            payload[Integer.parseInt(nameOffset[1]) - 6] = (byte) value;
            payload[Integer.parseInt(nameOffset[1]) - 5] = (byte) (value >> 8);
        }
        payload[43 - 6] = (byte) (4 * injectors);
        for (int k = 0; k < injectors; k++) {
            int petrol = get("live.petrolTime." + (k + 1), get("live.petrolTime", 0));
            int gas = get("live.gasTime", 0);
            payload[44 - 6 + 4 * k] = (byte) petrol;
            payload[45 - 6 + 4 * k] = (byte) (petrol >> 8);
            payload[46 - 6 + 4 * k] = (byte) gas;
            payload[47 - 6 + 4 * k] = (byte) (gas >> 8);
        }
        return withMapRow(payload);
    }

    /** A reply frame; the payloads of service 0x22 are ciphered. */
    private byte[] reply(int service, int command, byte[] payload) {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = 0x55;
        frame[1] = (byte) ((random.nextInt(256) & 0xFC) + ((payload.length >> 8) & 0x03));
        frame[3] = (byte) payload.length;
        frame[4] = (byte) service;
        frame[5] = (byte) command;
        int n = SerwisAplikacji.cipherTable[frame[1] & 0xFF];
        for (int i = 6; i < frame.length; i++) {
            int plain = payload[i - 6] & 0xFF;
            if (service == 0x22) {
                int t = (plain ^ i) & 0xFF;
                frame[i] = (byte) (n ^ t);
                n = t;
            } else {
                frame[i] = (byte) plain;
            }
        }
        int sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        frame[2] = (byte) -sum;
        return frame;
    }

    // ---- maps and corrections ----

    /** The maps by their read command, held cell by cell under "name.row.column". */
    private static final Map<Integer, String> MAPS = new HashMap<Integer, String>();
    private static final int MAP_ROWS = 20, MAP_COLUMNS = 25;
    /** The maps a status frame streams, by the frame's map type (2, 3, 12..15), one row a frame. */
    private static final int[][] STREAMED = {
            {2, 0xC0}, {3, 0xD0}, {12, 0x30}, {13, 0x31}, {14, 0x32}, {15, 0x33}};
    private int streamed;

    static {
        MAPS.put(0xC0, "petrolMap");
        MAPS.put(0xD0, "gasMap");
        MAPS.put(0x30, "obdPetrolBank1");
        MAPS.put(0x31, "obdGasBank1");
        MAPS.put(0x32, "obdPetrolBank2");
        MAPS.put(0x33, "obdGasBank2");
        MAPS.put(0xA0, "rpmCorrection1");
        MAPS.put(0x40, "rpmCorrection2");
    }

    private int cell(int map, int row, int column) {
        return get(MAPS.get(map) + "." + row + "." + column, map == 0xA0 || map == 0x40 ? 100 : 0);
    }

    /** Sets every cell of the maps to the value and acknowledges the command. */
    private byte[] fill(int command, int value, int... maps) {
        for (int map : maps) {
            for (int k = 0; k < MAP_ROWS * MAP_COLUMNS; k++) {
                set(MAPS.get(map) + "." + k / MAP_COLUMNS + "." + k % MAP_COLUMNS, value);
            }
        }
        return reply(0x28, command, new byte[] {0});
    }

    /** Fills the status frame's map block with the next row of the streamed maps. */
    private byte[] withMapRow(byte[] status) {
        int injectorBlock = 2 + status[1] + (status[2 + status[1]] & 0xFF) + 1;
        int obdBlock = injectorBlock + (status[injectorBlock] & 0xFF) + 1;
        int mapBlock = obdBlock + (status[obdBlock] & 0xFF) + 1;
        int[] map = STREAMED[streamed % STREAMED.length];
        int row = streamed / STREAMED.length % MAP_ROWS;
        streamed++;
        byte[] frame = new byte[status.length + 2 + MAP_COLUMNS];
        System.arraycopy(status, 0, frame, 0, mapBlock);
        System.arraycopy(status, mapBlock + 1, frame, mapBlock + 3 + MAP_COLUMNS, status.length - mapBlock - 1);
        frame[mapBlock] = (byte) (2 + MAP_COLUMNS);
        frame[mapBlock + 1] = (byte) map[0];
        frame[mapBlock + 2] = (byte) row;
        for (int k = 0; k < MAP_COLUMNS; k++) {
            frame[mapBlock + 3 + k] = (byte) cell(map[1], row, k);
        }
        return frame;
    }

    /**
     * A status frame ends with the extension block (length 10: status, then at +5 the mask of the
     * petrol injectors seen active) when the memory holds live.injectorMask.
     */
    private byte[] withExtension(byte[] status) {
        if (memory.getProperty("live.injectorMask") == null) {
            return status;
        }
        byte[] extended = Arrays.copyOf(status, status.length + 11);
        extended[status.length] = 10;
        extended[status.length + 1] = (byte) get("live.extStatus", 0);
        extended[status.length + 5] = (byte) get("live.injectorMask", 0);
        return extended;
    }

    /** The memory as the data file gave it: factory settings restore its settings. */
    private final Properties factory;

    // ---- calibration: status frames sent unasked ----

    /** Writes one whole frame; answers and streamed frames share the link. */
    private static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /**
     * While it answers, sends stream.frames status frames together every 30 ms on its own too,
     * each its answer to a status request.
     */
    private void stream(final OutputStream out, final Thread answering) {
        Thread thread = new Thread("controller stand-in stream") {
            @Override
            public void run() {
                try {
                    while (answering.isAlive()) {
                        Thread.sleep(30);
                        for (int n = get("stream.frames", 0); n > 0; n--) {
                            send(out, answer(new byte[] {0x55, 0, (byte) 0xA5, 0, 0x06, 0}));
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // the link is closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Stores a written setting; the gas injection time follows the multiplier (setting 54). */
    private void store(int setting, int value) {
        int old = get("setting." + setting, 0);
        if (setting == 54 && old > 0) {
            set("live.gasTime", get("live.gasTime", 0) * value / old);
        }
        set("setting." + setting, value);
    }

    // ---- OBD ----

    /** One-byte fields of the OBD module's identity (0x8CF1): name and payload offset. */
    private static final String[] MODULE = {
            "module.simple:0", "module.programState:1", "module.type:10", "module.major:11",
            "module.minor:12", "module.build:13", "module.protocol:49", "module.revision:52",
            "module.year:54", "module.month:55", "module.day:56", "module.hour:57", "module.minute:58",
            "module.second:59"};

    /** A list of numbers in memory, comma-separated (0x for hex); empty when left out. */
    private int[] list(String key) {
        String value = memory.getProperty(key, "").trim();
        if (value.isEmpty()) {
            return new int[0];
        }
        String[] items = value.split(",");
        int[] numbers = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            numbers[i] = Integer.decode(items[i].trim());
        }
        return numbers;
    }

    private static byte[] bytes(int[] numbers) {
        byte[] b = new byte[numbers.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) numbers[i];
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** OBD data: link state, protocol, answering ECU, then each selected PID with its data bytes. */
    private byte[] obd() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(get("obd.state", 0));
        data.write(get("obd.protocol", 0));
        data.write(get("obd.ecu", 0));
        for (int pid : list("obd.selected")) {
            data.write(pid);
            byte[] values = bytes(list("obd.pid." + pid));
            data.write(values, 0, values.length);
        }
        return data.toByteArray();
    }

    /** The status frame with the OBD data in its OBD block. */
    private byte[] withObd(byte[] status) {
        int injectorBlock = 2 + status[1] + (status[2 + status[1]] & 0xFF) + 1;
        int obdBlock = injectorBlock + (status[injectorBlock] & 0xFF) + 1;
        byte[] obd = obd();
        byte[] frame = new byte[status.length + obd.length];
        System.arraycopy(status, 0, frame, 0, obdBlock + 1);
        System.arraycopy(obd, 0, frame, obdBlock + 1, obd.length);
        System.arraycopy(status, obdBlock + 1, frame, obdBlock + 1 + obd.length, status.length - obdBlock - 1);
        frame[obdBlock] = (byte) (obd.length + (status[obdBlock] & 0xFF));
        return frame;
    }
}
