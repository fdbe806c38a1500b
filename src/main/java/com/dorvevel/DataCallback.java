/*
 * Callback that receives a command number and its data bytes.
 */
package com.dorvevel;

public interface DataCallback {
    void onDataReceived(int command, byte[] data);
}
