/*
 * Seven plain constants with no fields; ordinals follow declaration order from rtBrak.
 */
package com.dorvevel.fuel;

public enum FuelType {
	rtBrak,
	rtBenzynaGaz,
	rtBenzyna,
	rtGaz,
	rtObdBenzyna,
	rtObdGaz,
	rtObdBenzynaGaz,
}
