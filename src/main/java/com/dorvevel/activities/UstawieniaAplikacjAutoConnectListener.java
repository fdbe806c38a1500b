/*
 * Saves the auto-connect checkbox state on every change, under key pAutoPolaczenie in the pOgolne
 * preference group, through the activity's savePreference helper; nothing else reacts here.
 */
package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Persists the auto-connect preference every time the checkbox is toggled.
 */
class UstawieniaAplikacjAutoConnectListener implements CompoundButton.OnCheckedChangeListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjAutoConnectListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.savePreference("pOgolne", "pAutoPolaczenie", isChecked);
    }
}
