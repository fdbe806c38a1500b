package com.dorvevel;

/**
 * OscilloscopeView Modes of Operation
 * 
 * 
 */
public enum ScopeMode {
	/**
	 * appendSamples accepts data only in tpoOnline. configure sets it.
	 */
	tpoNieaktywny, tpoOnline, tpoOnlinePause, tpoPlik;
}
