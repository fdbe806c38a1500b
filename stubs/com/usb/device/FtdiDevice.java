/*
 * Stand-in for an FTDI USB serial cable (the FTDI driver is not served by any registry). A cable
 * is plugged in here with the controller stand-in on its far end; opening it joins the two by a
 * pair of pipes, so the bytes the app writes reach the controller and its answers come back.
 */
package com.usb.device;

import com.dorvevel.stub.ControllerStandIn;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FtdiDevice {

    private static final List<FtdiDevice> cables = new ArrayList<FtdiDevice>();

    public final String serial;
    public final String description;
    private final ControllerStandIn controller;
    private PipedInputStream fromController;
    private PipedOutputStream toController;
    private volatile boolean open;

    private FtdiDevice(String serial, String description, ControllerStandIn controller) {
        this.serial = serial;
        this.description = description;
        this.controller = controller;
    }

    /** Plugs in a cable with this controller on its far end. */
    public static synchronized FtdiDevice plug(String serial, String description, ControllerStandIn controller) {
        FtdiDevice cable = new FtdiDevice(serial, description, controller);
        cables.add(cable);
        return cable;
    }

    public static synchronized List<FtdiDevice> plugged() {
        return new ArrayList<FtdiDevice>(cables);
    }

    public static synchronized void unplugAll() {
        for (FtdiDevice cable : cables) {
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
            return fromController.read(data, 0, length);
        } catch (IOException e) {
            return 0;
        }
    }

    public int available() {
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
