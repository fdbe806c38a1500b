/*
 * Stand-in for the FTDI USB driver's device manager (the driver is not served by any registry).
 * It lists the FTDI cables plugged in here (FtdiDevice.plug) and opens one by serial number.
 * Member names b and a are the ones the app calls.
 */
package com.a.a;

import android.content.Context;

import com.usb.device.FtdiDevice;

import java.util.List;

public class FtdiManager {

    public static FtdiManager getInstance(Context context) {
        return new FtdiManager();
    }

    /** Builds the device list and gives the number of cables. */
    public int b(Context context) {
        return FtdiDevice.plugged().size();
    }

    /** Fills the first n nodes with the cables' serial numbers and descriptions. */
    public int a(int n, g[] nodes) {
        List<FtdiDevice> cables = FtdiDevice.plugged();
        for (int i = 0; i < n && i < cables.size(); i++) {
            nodes[i] = new g();
            nodes[i].g = cables.get(i).serial;
            nodes[i].h = cables.get(i).description;
        }
        return Math.min(n, cables.size());
    }

    /** Opens the cable with this serial number, or gives null when none is plugged in. */
    public FtdiDevice open(Context context, String serial) {
        for (FtdiDevice cable : FtdiDevice.plugged()) {
            if (cable.serial.equals(serial)) {
                return cable.open() ? cable : null;
            }
        }
        return null;
    }
}
