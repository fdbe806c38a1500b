/*
 * One-value enum; finishCalibration() passes kzeWolneObroty as the run's end.
 */
package com.dorvevel;

/**
 * How a calibration run ended.
 */
public enum CalibrationEnd {
    kzeWolneObroty
}
