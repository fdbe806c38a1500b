/*
 * Immutable pair; filter allocates a new state array on every call and hands it over here without
 * copying.
 */
package com.dorvevel;

/**
 * What SerwisAplikacji.filter gives back: the smoothed value and the filter's new state (the
 * latest samples), which the caller keeps for the next call.
 */
public class FilterResult {

    public final float value;
    public final double[] state;

    FilterResult(float value, double[] state) {
        this.value = value;
        this.state = state;
    }
}
