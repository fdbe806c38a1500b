package com.dorvevel.fuel;

/**
 * Public and non-final, so any class can reassign these icon ids.
 */
public class IconIds {
	public static int icon1 = 2130837623;
	public static int icon2 = 2130837622;
	public static int icon3 = 2130837621;

	/** The five-light level bar: lit, off, and the lowest light lit as the reserve. */
	public static int reserveOn = icon3;
	public static int diodeOff = icon2;
	public static int levelOn = icon1;
	public static int ledBaseOn = icon3;
	public static int ledOff = icon2;
	public static int ledOn = icon1;
}
