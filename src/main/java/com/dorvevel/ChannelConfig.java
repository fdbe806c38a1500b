/*
 * Holds one trace's settings as a plain bean with defaults: no type, address 0, scale 0, gain and
 * width 1, ratio 1, factor 1, value offset 0, and visible but not enabled. Setter and getter names
 * don't always match (setNumber with getId, setLabel with getName, setFormat with getValueFormat,
 * setFactor with getValueFactor, setOffset with getValueOffset), so pair them by field, not by
 * name. Width and ratio can be set but are not read back here.
 */
package com.dorvevel;

/**
 * One oscilloscope trace: which frame bytes it reads, how they are scaled and labelled, and how the
 * trace is shown. The frame byte position (address) and the value offset subtracted from the
 * reading are two different things.
 */
public class ChannelConfig {

	private int id = 0;
	private ChannelType type = ChannelType.twBrak;
	private int address = 0;
	private double scale = 0;
	private int color = 0;
	private boolean visible = true;
	/**
	 * Starts false, so a new channel counts as off until setEnabled(true), however visible is set.
	 */
	private boolean enabled = false;
	private int positionY = 0;
	private int gain = 1;
	private int width = 1;
	private double ratio = 1.0;
	private String format = "";
	private String label = "";
	private float factor = 1;
	/**
	 * Offset 128, factor 1 and raw 150 read 22; with factor 0.5 the same raw value reads 11.
	 */
	private int valueOffset = 0;
	private boolean zeroLineVisible = false;

	/** Channel number, the key of its stored settings. */
	public void setNumber(int number) { id = number; }
	public int getId() { return id; }

	public void setType(ChannelType channelType) { type = channelType; }
	public ChannelType getType() { return type; }

	/** Byte position of the value inside a live frame. */
	public void setAddress(int frameOffset) { address = frameOffset; }
	public int getAddress() { return address; }

	/** Pixels per raw unit. */
	public void setScale(double pixelsPerUnit) { scale = pixelsPerUnit; }
	public double getScale() { return scale; }

	public void setColor(int color) { this.color = color; }
	public int getColor() { return color; }

	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isVisible() { return visible; }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/** Drawn and counted only while both enabled and visible. */
	public boolean isEnabled() { return enabled && visible; }

	/** Baseline as a percentage of the plot height. */
	public void setPositionY(int percent) { positionY = percent; }
	public int getPositionY() { return positionY; }

	public void setGain(int gain) { this.gain = gain; }
	public int getGain() { return gain; }

	public void setWidth(int width) { this.width = width; }

	public void setRatio(double ratio) { this.ratio = ratio; }

	/** Format of the current value, one floating conversion. */
	public void setFormat(String format) { this.format = format; }
	public String getValueFormat() { return format; }

	public void setLabel(String label) { this.label = label; }
	public String getName() { return label; }

	/** Raw value to unit: (raw - value offset) * factor. */
	public void setFactor(float factor) { this.factor = factor; }
	/**
	 * The float factor is widened to double on return.
	 */
	public double getValueFactor() { return factor; }

	/** Subtracted from the raw value before the factor; 128 for temperatures. */
	public void setOffset(int valueOffset) { this.valueOffset = valueOffset; }
	/**
	 * Stored as an int and returned as a double, so a fractional offset can't be kept.
	 */
	public double getValueOffset() { return valueOffset; }

	public void setZeroLineVisible(boolean visible) { zeroLineVisible = visible; }
	public boolean isZeroLineVisible() { return zeroLineVisible; }
}
