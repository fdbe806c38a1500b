package com.dorvevel.fuel;

/**
 * Public and non-final, so any class can reassign these icon ids.
 */
public class IconIds {
	public static int icon1 = 2130837623;
	public static int icon2 = 2130837622;
	public static int icon3 = 2130837621;
}
