/*
 * ChannelConfig starts with twBrak; the type sets how many frame bytes a trace reads.
 */
package com.dorvevel;

/**
 * How an oscilloscope channel's value is stored in a live frame: none, one byte, or two bytes
 * (little-endian).
 */
public enum ChannelType {
	twBrak, twAnalogowy1Bajt, twAnalogowy2Bajty;
}
