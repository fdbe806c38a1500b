/*
 * Stand-in for the FTDI D2XX driver's open device, an FTDI USB serial cable (the driver is not
 * served by any registry). A cable is plugged in here with the controller stand-in on its far
 * end; opening it joins the two by a pair of pipes, so the bytes the app writes reach the controller and its answers come back.
 */
package com.ftdi.j2xx;

import com.dorvevel.stub.ControllerStandIn;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FT_Device {

    private static final List<FT_Device> cables = new ArrayList<FT_Device>();

    public final String serial;
    public final String description;
    private final ControllerStandIn controller;
    private PipedInputStream fromController;
    private PipedOutputStream toController;
    private volatile boolean open;

    private FT_Device(String serial, String description, ControllerStandIn controller) {
        this.serial = serial;
        this.description = description;
        this.controller = controller;
    }

    /** Plugs in a cable with this controller on its far end. */
    public static synchronized FT_Device plug(String serial, String description, ControllerStandIn controller) {
        FT_Device cable = new FT_Device(serial, description, controller);
        cables.add(cable);
        return cable;
    }

    public static synchronized List<FT_Device> plugged() {
        return new ArrayList<FT_Device>(cables);
    }

    public static synchronized void unplugAll() {
        for (FT_Device cable : cables) {
            cable.close();
        }
        cables.clear();
    }

    /** Opens the link to the controller. */
    public synchronized boolean open() {
        try {
            PipedInputStream controllerIn = new PipedInputStream(4096);
            toController = new PipedOutputStream(controllerIn);
            fromController = new PipedInputStream(4096);
            controller.serve(controllerIn, new PipedOutputStream(fromController));
            open = true;
        } catch (IOException e) {
            open = false;
        }
        return open;
    }

    public int write(byte[] data, int length) {
        try {
            toController.write(data, 0, length);
            toController.flush();
            return length;
        } catch (IOException e) {
            return 0;
        }
    }

    public int read(byte[] data, int length) {
        try {
            // This returns once some bytes have arrived, possibly fewer than length, while the
            // real driver waits until its read timeout for all length bytes.
            return fromController.read(data, 0, length);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The number of bytes waiting to be read. */
    public int getQueueStatus() {
        try {
            return fromController.available();
        } catch (IOException e) {
            return 0;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        if (open) {
            open = false;
            try {
                toController.close();
            } catch (IOException e) {
                // the controller has gone already
            }
        }
    }
}
