/*
 * Ends a calibration from a dialog on KalibracjaPostepActivity. It closes and clears the tracked
 * dialog, stops the service's calibration process, sets currentProcess to pkBrak, and resets the
 * calibration in the service and the progress on screen.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

import com.dorvevel.CalibrationProcess;

class CalibrationProgressFinishClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;

	CalibrationProgressFinishClickListener(KalibracjaPostepActivity a) {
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
		activity.service.resetCalibration();
		activity.resetProgress();

		// In technical calibration the activity stays open after the reset; otherwise it is
		// finished.
		if (!activity.service.techCalibration)
			activity.finish();
	}
}
