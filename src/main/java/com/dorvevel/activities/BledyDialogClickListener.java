package com.dorvevel.activities;

import android.content.DialogInterface;

/**
 * Confirms clearing the errors from the dialog shown on the Błędy screen.
 */
class BledyDialogClickListener implements DialogInterface.OnClickListener {

	final BledyActivity activity;

	BledyDialogClickListener(final BledyActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Runs for any button index. Service errors are cleared before the visible lists.
		activity.service.clearErrors();
		activity.clearErrorLists();
	}
}
