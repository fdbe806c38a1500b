/*
 * Matches the curves whose settings start at 144 (reducer), 160 (gas temperature) and 128
 * (pressure).
 */
package com.dorvevel;

/**
 * The correction curve FuelMapView edits: by reducer temperature, gas temperature or gas pressure.
 */
public enum CorrectionType {
	rkTempRed, rkTempGazu, rkCisGazu;
}
