/*
 * Holds one controller setting as public mutable fields with thin accessors, so ControllerState,
 * ConnectionThread and the screens read and write it directly. increment and decrement move the
 * value by one and clamp it at upperLimit and lowerLimit. Both limits start at 0, so until they
 * are set neither step moves the value from 0. The two derived readings combine value, offset and
 * scale in different orders. Because it is Serializable, it can be written out whole.
 */
package com.dorvevel;

import java.io.Serializable;

/**
 * One of the controller's settings: its value, the limits its steps stop at, and its kind and
 * byte size from the setting descriptors.
 */
public class ControllerSetting implements Serializable {

    public int value;
    public int maxDelay;

    public int lowerLimit;
    public int upperLimit;
    public int interval = 500;
    public int offset;
    public double scale;
    public int pulses = 0;

    public boolean running = false;

    public int getMaxDelay() { return maxDelay; }
    public void setPulses(int v) { pulses = v; }

    public void setRunning(boolean r) { running = r; }

    public int getValue() { return value; }

    public void setMaxDelay(int v) { maxDelay = v; }
    /**
     * Adds offset before scaling, so value 7, offset 2 and scale 1.5 give 13.5.
     */
    public double getWeightedTotal() { return scale * (value + offset); }

    public void setLowerLimit(int v)      { lowerLimit = v; }
    /**
     * Truncates value*scale toward zero before adding offset, so the same inputs give 10 + 2 = 12.
     */
    public double getScaledValue() { return ((int) (value * scale)) + offset; }

    public void setUpperLimit(int v) { upperLimit = v; }
    /**
     * Steps stop at the limits and return the resulting value. A value already beyond a limit is
     * left unchanged in that direction.
     */
    public int increment() { if (value < upperLimit) value++; return value; }

    public void setValue(int v) { value = v; }
    /**
     * Mirrors increment: with lowerLimit 0, a value of 0 stays 0 and 0 is returned.
     */
    public int decrement() { if (value > lowerLimit) value--; return value; }

    public boolean isRunning() { return running; }

    /** Kind and byte size of the setting, from the controller's setting descriptors. */
    public int type;
    public int size;

    public void setType(int t) { type = t; }
    public void setSize(int s) { size = s; }
}
