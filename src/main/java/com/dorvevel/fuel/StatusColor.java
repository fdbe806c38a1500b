/*
 * Two plain constants; CentralkaActivity maps panel type 1 to spSzary and any other type to
 * spZielony.
 */
package com.dorvevel.fuel;

public enum StatusColor {
	spZielony,
	spSzary
}
