/*
 * Holds an on/off flag for one indicator, identified by index and slot. The flag is stored in the
 * "uzywaneWskazniki" preferences with the index as key. It is read and saved only while the
 * default preference "pamietajWskazniki" is true, and it counts as true when absent.
 */
package com.dorvevel.fuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IndicatorState {
	int index = 0;
	int slot = 0;
	boolean active = false;
	
	private SharedPreferences prefs = null, basePrefs;
	
	public IndicatorState(Context context, int index, int slot) {
		super();

		prefs = context.getSharedPreferences("uzywaneWskazniki", 0);
		
		this.index = index;
		this.slot = slot;
    	basePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With remembering off, the stored flag is reset to false, so re-enabling remembering
        // later starts from off.
        if (basePrefs.getBoolean("pamietajWskazniki", true)) {
        	active = prefs.getBoolean(Integer.toString(this.index), false);
        } else {
        	this.active = false;
        	saveState();
        }
	}

	private void saveState() {
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putBoolean(Integer.toString(index), this.active);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public int getIndex() { return index; }
	
	/**
	 * Changes the in-memory flag always, but saves it only while remembering is on.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (this.prefs != null) {
        	if (basePrefs.getBoolean("pamietajWskazniki", true)) {
        		saveState();
        	}
		}
	}
	
	public int getSlot() { return slot; }

	public boolean isActive() { return active; }
}
