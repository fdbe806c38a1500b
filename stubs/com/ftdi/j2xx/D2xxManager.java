/*
 * Stand-in for the FTDI D2XX driver's device manager (the driver is not served by any registry).
 * It lists the FTDI cables plugged in here (FT_Device.plug) and opens one by serial number.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class D2xxManager {

    /** What the driver throws when it can't be had on this device. */
    public static class D2xxException extends IOException {
    }

    /** A node of the device list: the cable's serial number and description. */
    public static class FtDeviceInfoListNode {
        public String serialNumber;
        public String description;
    }

    public static D2xxManager getInstance(Context context) throws D2xxException {
        // This stub never throws and returns a new manager on each call, while the real driver
        // keeps a single instance.
        return new D2xxManager();
    }

    /** Builds the device list and gives the number of cables. */
    public int createDeviceInfoList(Context context) {
        return FT_Device.plugged().size();
    }

    /** Fills the first n nodes with the cables' serial numbers and descriptions. */
    public int getDeviceInfoList(int n, FtDeviceInfoListNode[] nodes) {
        List<FT_Device> cables = FT_Device.plugged();
        for (int i = 0; i < n && i < cables.size(); i++) {
            nodes[i] = new FtDeviceInfoListNode();
            nodes[i].serialNumber = cables.get(i).serial;
            nodes[i].description = cables.get(i).description;
        }
        return Math.min(n, cables.size());
    }

    /** Opens the cable with this serial number, or gives null when none is plugged in. */
    public FT_Device openBySerialNumber(Context context, String serial) {
        for (FT_Device cable : FT_Device.plugged()) {
            if (cable.serial.equals(serial)) {
                return cable.open() ? cable : null;
            }
        }
        return null;
    }
}
