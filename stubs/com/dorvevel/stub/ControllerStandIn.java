/*
 * A plain stand-in for the LPG controller device. It answers the app's frames (0x55 start, key,
 * checksum, length, service, command, payload; payloads of service 0x04 requests and 0x22 replies
 * ciphered with the app's cipherTable) from its own memory. The memory starts from a data file,
 * stubs/controller.properties unless the system property controller.data names another; writes
 * change it and reads return what is there. Requests it does not know get no answer.
 */
package com.dorvevel.stub;

import com.dorvevel.SerwisAplikacji;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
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
            "injectorScaleB:89"};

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
                            out.write(reply);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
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
        if (service == 0x04 || service == 0x05) {
            int n = SerwisAplikacji.cipherTable[frame[1] & 0xFF];
            for (int i = 6; i < frame.length; i++) {
                frame[i] = (byte) (frame[i] ^ n);
                n = frame[i];
            }
        }
        byte[] p;
        switch ((service << 8) + command) {
            case 0x0000: // identity, with the new session key
                sessionKey = frame[6] & 0xFF;
                return reply(0x20, command, identity());
            case 0x0260: // setting descriptors, 64 settings a page
            case 0x0261:
            case 0x0262:
            case 0x0263:
                p = new byte[256];
                for (int k = 0; k < 64; k++) {
                    int s = (command - 0x60) * 64 + k;
                    p[4 * k] = (byte) get("type." + s, 0);
                    p[4 * k + 1] = (byte) get("size." + s, 1);
                    p[4 * k + 2] = (byte) get("min." + s, 0);
                    p[4 * k + 3] = (byte) get("max." + s, 255);
                }
                return reply(0x22, command, p);
            case 0x0280: // setting values
                p = new byte[256];
                for (int s = 0; s < 256; s++) {
                    p[s] = (byte) get("setting." + s, 0);
                }
                return reply(0x22, command, p);
            case 0x0002: // faults: 6 flag bytes, then 48 counters
                p = new byte[58];
                p[2] = 6;
                for (int i = 0; i < 6; i++) {
                    p[3 + i] = (byte) get("faultFlags." + i, 0);
                }
                for (int k = 1; k <= 48; k++) {
                    p[9 + k] = (byte) get("faultCount." + k, 0);
                }
                return reply(0x20, command, p);
            case 0x048F: // write settings: from, count, values
                int from = (frame[6] & 0xFF) + ((frame[7] & 0xFF) << 8);
                int count = (frame[8] & 0xFF) + ((frame[9] & 0xFF) << 8);
                for (int k = 0; k < count; k++) {
                    set("setting." + (from + k), frame[10 + k] & 0xFF);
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

            // ---- issue 6 ----

            // ---- issue 7 ----

            // ---- issue 8 ----

            // ---- issue 9 ----

            // ---- issue 10 ----
            case 0x080D: // mixture
                set("setting.65", frame[6] & 0xFF);
                return reply(0x28, command, new byte[] {0});

            // ---- issue 11 ----

            // ---- issue 12 ----

            default:
                if (service == 0x06) {
                    return reply(0x26, command, status());
                }
                return null;
        }
    }

    private byte[] identity() {
        byte[] p = new byte[84];
        for (String field : IDENTITY) {
            String[] f = field.split(":");
            p[Integer.parseInt(f[1]) - 6] = (byte) get(f[0], 0);
        }
        byte[] text = String.format("%-32.32s", memory.getProperty("description", "")).getBytes();
        System.arraycopy(text, 0, p, 15 - 6, 32);
        int code = get("controllerCode", 0);
        int hours = get("workHours", 0);
        int capacity = get("capacity", 0);
        p[64 - 6] = (byte) (code >> 8);
        p[65 - 6] = (byte) code;
        p[68 - 6] = (byte) (hours >> 8);
        p[69 - 6] = (byte) hours;
        p[79 - 6] = (byte) capacity;
        p[80 - 6] = (byte) (capacity >> 8);
        return p;
    }

    /** Status frame: status block of 10, sensor block of 24, injector times, no OBD or map block. */
    private byte[] status() {
        int injectors = get("injectorCount", 4);
        byte[] p = new byte[40 + 4 * injectors];
        p[0] = (byte) sessionKey;
        p[1] = 10;
        p[18 - 6] = 24;
        for (String field : STATUS) {
            String[] f = field.split(":");
            p[Integer.parseInt(f[1]) - 6] = (byte) get(f[0], 0);
        }
        for (String field : STATUS_WORDS) {
            String[] f = field.split(":");
            int value = get(f[0], 0);
            p[Integer.parseInt(f[1]) - 6] = (byte) value;
            p[Integer.parseInt(f[1]) - 5] = (byte) (value >> 8);
        }
        p[43 - 6] = (byte) (4 * injectors);
        for (int k = 0; k < injectors; k++) {
            int petrol = get("live.petrolTime", 0);
            int gas = get("live.gasTime", 0);
            p[44 - 6 + 4 * k] = (byte) petrol;
            p[45 - 6 + 4 * k] = (byte) (petrol >> 8);
            p[46 - 6 + 4 * k] = (byte) gas;
            p[47 - 6 + 4 * k] = (byte) (gas >> 8);
        }
        return p;
    }

    /** A reply frame; the payloads of service 0x22 are ciphered. */
    private byte[] reply(int service, int command, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = 0x55;
        f[1] = (byte) ((random.nextInt(256) & 0xFC) + ((payload.length >> 8) & 0x03));
        f[3] = (byte) payload.length;
        f[4] = (byte) service;
        f[5] = (byte) command;
        int n = SerwisAplikacji.cipherTable[f[1] & 0xFF];
        for (int i = 6; i < f.length; i++) {
            int plain = payload[i - 6] & 0xFF;
            if (service == 0x22) {
                int t = (plain ^ i) & 0xFF;
                f[i] = (byte) (n ^ t);
                n = t;
            } else {
                f[i] = (byte) plain;
            }
        }
        int sum = 0;
        for (byte b : f) {
            sum += b;
        }
        f[2] = (byte) -sum;
        return f;
    }
}
