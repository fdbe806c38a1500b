/*
 * Dialog button handler on KorektyActivity that tells the service to reset the corrections,
 * whichever button was pressed.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CorrectionsResetClickListener implements DialogInterface.OnClickListener {
	final KorektyActivity activity;

	CorrectionsResetClickListener(KorektyActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.service.resetCorrections();
	}
}
