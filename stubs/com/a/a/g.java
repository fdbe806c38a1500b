/*
 * Stand-in for a node of the FTDI driver's device list (the driver is not served by any
 * registry): g is the cable's serial number, h its description, as the device picker shows them.
 */
package com.a.a;

public class g {
    public String g;
    public String h;
}
