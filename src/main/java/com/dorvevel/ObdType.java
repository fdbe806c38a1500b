/*
 * getAvailableObdMode maps the controller's codes 0..3 onto these values in the order of
 * OBD_SOURCES, not in declaration order.
 */
package com.dorvevel;

/**
 * Where OBD data comes from: the controller itself, the OBD module, none, or not chosen yet.
 */
public enum ObdType {
    obdSterownik,
    obdModul,
    obdBrak,
    obdWybierz
}
