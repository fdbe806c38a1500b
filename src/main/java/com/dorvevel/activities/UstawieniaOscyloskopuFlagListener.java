package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Passes the visibility checkbox state to the activity.
 */
class UstawieniaOscyloskopuFlagListener implements CompoundButton.OnCheckedChangeListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuFlagListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Also fires on programmatic setChecked whenever the checked state changes.
        activity.setChannelVisible(isChecked);
	}
}
