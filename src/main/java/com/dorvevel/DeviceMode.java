/*
 * Two device modes, with Standard at ordinal 0 and TECH at ordinal 1.
 */
package com.dorvevel;

public enum DeviceMode {
    Standard,
    TECH;
}
