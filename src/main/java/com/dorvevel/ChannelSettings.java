package com.dorvevel;

/**
 * One PID's entry in the OBD table: its data byte count (width), its formula (mode), the data
 * bytes A to E last read, and its flags. The package-private constructor leaves everything off or
 * zero, with mode lobdBrak.
 */
public class ChannelSettings {
	private ChannelMode mode;
	private boolean enabled;
	private boolean inverted;
	private boolean locked;
	private int byteA;
	private int byteB;
	private int byteC;
	private int byteD;
	private int byteE;
	private int width;

	/**
	 * Every field starts at a neutral value, so a fresh object means a PID not supported, with no
	 * formula.
	 */
	ChannelSettings() {
		setMode(ChannelMode.lobdBrak);
		setEnabled(false);
		setInverted(false);
		setLocked(false);
		setByteA(0);
		setByteB(0);
		setByteC(0);
		setByteD(0);
		setByteE(0);
		setWidth(0);
	}

	public ChannelMode getMode() {
		return mode;
	}

	public void setByteA(int byteA) {
		this.byteA = byteA;
	}

	public void setMode(ChannelMode mode) {
		this.mode = mode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setByteB(int byteB) {
		this.byteB = byteB;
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

	public void setByteC(int byteC) {
		this.byteC = byteC;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setByteD(int byteD) {
		this.byteD = byteD;
	}

	public boolean isLocked() {
		return locked;
	}

	public int getByteA() {
		return byteA;
	}

	public void setByteE(int byteE) {
		this.byteE = byteE;
	}

	public int getByteB() {
		return byteB;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
