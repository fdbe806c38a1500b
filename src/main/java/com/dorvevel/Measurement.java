/*
 * Holds one serializable sample: an index and a value, both zero after construction.
 */
package com.dorvevel;

import java.io.Serializable;

public class Measurement implements Serializable {
	private int index;
	private double value;
	
	public Measurement() {
		setIndex(0);
		setValue(0.0);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
