/*
 * Constant names prefix stored keys; renaming one orphans saved values.
 */
package com.dorvevel.utils;

/**
 * Per-channel oscilloscope settings stored in the "pOscylskop" preferences: colour, visibility,
 * vertical position and gain.
 */
public enum PrefKeys {
	pKolor, pWidoczny, pPozycjaY, pWzmocnienie;
}
