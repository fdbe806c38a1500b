/*
 * Dialog button handler that dismisses the dialog and finishes KalibracjaPostepActivity. When it
 * is built with fA true, it also opens the errors screen.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationProgressExitClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;
	private final boolean finishAfter;

	CalibrationProgressExitClickListener(KalibracjaPostepActivity a, boolean fA) {
		activity = a;
		finishAfter = fA;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();

		// finish only asks Android to close the activity, so openErrorsScreen still runs on it
		// afterwards.
		if (finishAfter)
			activity.openErrorsScreen();
	}
}
