/*
 * Aborts calibration from a dialog on KalibracjaPostepActivity. It closes and clears the
 * activity's tracked dialog, tells the service to stop the calibration process, sets
 * currentProcess back to pkBrak and finishes the activity.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

import com.dorvevel.CalibrationProcess;

class CalibrationProgressAbortClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;

	CalibrationProgressAbortClickListener(KalibracjaPostepActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}

		activity.service.stopCalibrationProcess();
		activity.currentProcess = CalibrationProcess.pkBrak;
		activity.finish();
	}
}
