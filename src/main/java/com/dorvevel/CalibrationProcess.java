/*
 * runCalibrationProcess turns each value except pkBrak into one of SerwisAplikacji's ignore flags.
 */
package com.dorvevel;

/**
 * The calibration check that stopped and is retried or aborted: none, rpm, pressure, reducer
 * temperature.
 */
public enum CalibrationProcess {
	pkBrak, pkKontrolaObrotow, pkKontrolaCisnienia, pkKontrolaTemperaturyRed;
}
