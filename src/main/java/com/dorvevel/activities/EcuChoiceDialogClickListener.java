/*
 * Dialog button handler on WyborUstawienEcuActivity that asks the service to restore factory
 * settings, whichever button was pressed.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class EcuChoiceDialogClickListener implements DialogInterface.OnClickListener {
	final WyborUstawienEcuActivity activity;

	EcuChoiceDialogClickListener(WyborUstawienEcuActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.service.restoreFactorySettings();
	}
}
