/*
 * Has one value: isObdConnected compares against it, and null stands for no OBD link.
 */
package com.dorvevel;

/**
 * State of the OBD link, as the screens compare it.
 */
public enum ConnectionState {
	spObdPolaczony;
}
