/*
 * Fields start at the screen origin with index -1, so a new point counts as unused.
 */
package com.dorvevel;

/**
 * One point of a FuelMapView chart or correction curve: screen position and the curve point it
 * stands for. index -1 marks an unused slot, so drawCorrectionCurve skips it.
 */
class ChartPoint {
	int x = 0;
	int y = 0;
	int index = -1;
}
