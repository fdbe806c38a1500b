package com.dorvevel.fuel;

import com.dorvevel.R;

/**
 * The LED images of the gas level lights: lit, off, and lit as the reserve.
 */
public class IconIds {
	public static int icon1 = R.drawable.led_zapalona;
	public static int icon2 = R.drawable.led_wylaczona;
	public static int icon3 = R.drawable.led_rezerwa;

	/** The five-light level bar: lit, off, and the lowest light lit as the reserve. */
	public static int reserveOn = icon3;
	public static int diodeOff = icon2;
	public static int levelOn = icon1;
	public static int ledBaseOn = icon3;
	public static int ledOff = icon2;
	public static int ledOn = icon1;
}
