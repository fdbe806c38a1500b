package com.dorvevel;

/**
 * OscilloscopeView Color Schemes
 * 
 * 
 */

public enum ColorScheme {
	/**
	 * koJasna: white background, black axes. koCiemna: black background, light grey axes.
	 */
	koJasna, koCiemna;
}
