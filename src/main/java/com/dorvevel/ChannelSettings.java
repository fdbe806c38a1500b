package com.dorvevel;

/**
 * Per-channel settings. The package-private constructor leaves everything off or zero, with mode
 * lobdBrak.
 */
public class ChannelSettings {
	private ChannelMode mode;
	private boolean enabled;
	private boolean inverted;
	private boolean locked;
	private int offset;
	private int gain;
	private int threshold;
	private int delay;
	private int limit;
	private int width;

	/**
	 * Every field starts at a neutral value, so a fresh object means a disabled channel with no
	 * OBD mode.
	 */
	ChannelSettings() {
		setMode(ChannelMode.lobdBrak);
		setEnabled(false);
		setInverted(false);
		setLocked(false);
		setOffset(0);
		setGain(0);
		setThreshold(0);
		setDelay(0);
		setLimit(0);
		setWidth(0);
	}

	public ChannelMode getMode() {
		return mode;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setMode(ChannelMode mode) {
		this.mode = mode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public boolean isLocked() {
		return locked;
	}

	public int getOffset() {
		return offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getGain() {
		return gain;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
