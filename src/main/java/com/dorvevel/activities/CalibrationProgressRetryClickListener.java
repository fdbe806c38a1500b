/*
 * Dialog button handler that closes the dialog, clears the activity's dialog field and asks the
 * service to run currentProcess again, so the same calibration step is repeated.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationProgressRetryClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;

	CalibrationProgressRetryClickListener(KalibracjaPostepActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.dialog = null;

		activity.service.runCalibrationProcess(activity.currentProcess);
	}
}
