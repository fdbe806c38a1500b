/*
 * resetCalibration sets pressureCheck back to kpBrak; the other values each name one failed check.
 */
package com.dorvevel;

/**
 * Which calibration condition failed (kpBrak: none).
 */
public enum PressureCheckKind {
    kpBrak,
    kpObrotyZaWysokie,
    kpObrotyZaNiskie,
    kpCisKolektoraZaWysokie,
    kpCisKolektoraZaNiskie,
    kpTempRedZaNiska,
    kpTempRedZaWysoka
}
