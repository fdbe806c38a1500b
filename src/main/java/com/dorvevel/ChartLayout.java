/*
 * Picks how the render loop places chart baselines on screen.
 */
package com.dorvevel;

/**
 * OscilloscopeView Layouts
 * 
 * 
 */

public enum ChartLayout {
	rwAutomatycznie, rwWszystkieNaJedynym, rwIndywidualnie;
}
