/*
 * SerwisAplikacji keeps this in calibrationFuel, and resetCalibration sets it back to tpkBenzyna.
 */
package com.dorvevel;

/**
 * The fuel a calibration step runs on.
 */
public enum CalibrationFuel {
    tpkBenzyna,
    tpkGaz
}
