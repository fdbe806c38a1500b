/*
 * Writes the exit-confirmation checkbox state to pPotwierdzWyjscie in the pOgolne group on every
 * toggle; nothing else changes here, so the setting only matters where it is read later.
 */
package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Persists the "ask before exiting" preference.
 */
class UstawieniaAplikacjConfirmExitListener implements CompoundButton.OnCheckedChangeListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjConfirmExitListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.savePreference("pOgolne", "pPotwierdzWyjscie", isChecked);
	}
}
