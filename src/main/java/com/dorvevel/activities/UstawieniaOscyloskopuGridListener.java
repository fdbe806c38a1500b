/*
 * Shows or hides the oscilloscope grid when the checkbox changes and saves the choice as
 * pOscylskopSiatka; while chartConfig is null, the toggle is ignored and nothing is saved.
 */
package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Toggles the grid with persistence.
 */
class UstawieniaOscyloskopuGridListener implements CompoundButton.OnCheckedChangeListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuGridListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if(activity.chartConfig != null) {
            activity.chartConfig.setGridVisible(isChecked, true);
            activity.savePreferenceBoolean("pOscylskop", "pOscylskopSiatka", isChecked);
        }
	}
}
