/*
 * Prepares a Robolectric test so the app sees Bluetooth switched on, with exactly one bonded
 * device of the given address and name, and then ties that device's RFCOMM socket to a
 * ControllerStandIn. Bytes the app writes travel through a pipe to the ControllerStandIn's reading
 * thread, and its replies are pushed into the socket's input feeder for the app to read.
 */
package com.dorvevel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dorvevel.SerwisAplikacji;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashSet;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric glue: switches the Bluetooth adapter on and pairs a device whose RFCOMM socket
 * carries its bytes to and from a controller stand-in.
 */
public final class BluetoothLink {

    private BluetoothLink() {
    }

    public static BluetoothDevice pair(String address, String name, ControllerStandIn controller)
            throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
        // Robolectric hands every device the same RFCOMM socket: the one the app will connect
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SerwisAplikacji.SERIAL_PORT);
        // a pipe that wakes its reader on every write, as a socket delivers what is written
        PipedInputStream fromApp = new PipedInputStream(4096);
        shadowOf(socket).setOutputStream(new PipedOutputStream(fromApp) {
            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                super.write(data, offset, length);
                flush();
            }
        });
        // serve starts its threads and returns at once, so the device is handed back with the
        // reader already waiting for the app's first frame.
        controller.serve(fromApp, shadowOf(socket).getInputStreamFeeder());
        return device;
    }
}
