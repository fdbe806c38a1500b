/*
 * Dialog button handler for KalibracjaPostepActivity that dismisses the dialog passed in and
 * leaves the activity's dialog field untouched.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationProgressDismissClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;

	CalibrationProgressDismissClickListener(KalibracjaPostepActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
