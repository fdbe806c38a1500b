/*
 * connectDevice picks rjBluetooth or rjFtdi from the saved interface kind.
 */
package com.dorvevel;

/**
 * The link the service talks to the controller over.
 */
public enum ConnectionType {
    rjBluetooth,
    rjFtdi,
    rjWIFI
}
