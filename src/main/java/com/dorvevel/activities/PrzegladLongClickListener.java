package com.dorvevel.activities;

import android.view.View;

/**
 * Consumes long presses so no further handling takes place.
 */
class PrzegladLongClickListener implements View.OnLongClickListener {

	final PrzegladInstalacjiActivity activity;

	PrzegladLongClickListener(final PrzegladInstalacjiActivity parent) {
		activity = parent;
	}

	@Override
	public boolean onLongClick(final View view) {
		// Returning true consumes the event, so no click follows the press.
		return true;
	}
}
