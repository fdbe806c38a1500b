/*
 * Dialog button handler that starts calibration on KalibracjaActivity and then dismisses the
 * dialog; the button index is ignored.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationConfirmClickListener implements DialogInterface.OnClickListener {
	final KalibracjaActivity activity;

	CalibrationConfirmClickListener(KalibracjaActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The calibration start is requested before the dialog closes.
		activity.startCalibration();
		dialog.dismiss();
	}
}
