/*
 * The modes an OBD PID can have; getPidText formats lobdMilLamp, lobdPetle and lobd3 and shows the
 * first data byte for every other mode.
 */
package com.dorvevel;

/**
 * How the data bytes of one OBD PID are turned into a value (ChannelSettings' mode).
 */
public enum ChannelMode {
    lobdBrak, lobdMilLamp, lobdPetle, lobdStandard,
    lobd1, lobd2, lobd3, lobd4, lobd5, lobd6, lobd7, lobd8, lobd9, lobd10,
    lobd11, lobd12, lobd13, lobd14, lobd15, lobd16, lobd18, lobd19, lobd20, lobd21,
    lobd141B, lobd242B, lobd352B
}
