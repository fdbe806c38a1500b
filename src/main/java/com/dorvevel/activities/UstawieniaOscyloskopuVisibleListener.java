/*
 * Checkbox listener that forwards each checked-state change to the activity's setChannelVisible.
 * It passes only the new state, so the activity decides which channel the change applies to.
 */
package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Passes the visibility checkbox state to the activity.
 */
class UstawieniaOscyloskopuVisibleListener implements CompoundButton.OnCheckedChangeListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuVisibleListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Also fires on programmatic setChecked whenever the checked state changes.
        activity.setChannelVisible(isChecked);
	}
}
