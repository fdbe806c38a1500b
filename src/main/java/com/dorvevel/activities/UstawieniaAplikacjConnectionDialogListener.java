/*
 * Stores the connection-dialog checkbox state as pPokazDialogPolaczenia in the pOgolne group on
 * each toggle, through savePreference; the screen itself is not updated here.
 */
package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Persists the "show connection dialog" preference.
 */
class UstawieniaAplikacjConnectionDialogListener implements CompoundButton.OnCheckedChangeListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjConnectionDialogListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.savePreference("pOgolne", "pPokazDialogPolaczenia", isChecked);
	}
}
