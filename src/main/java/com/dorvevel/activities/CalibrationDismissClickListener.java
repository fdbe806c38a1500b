/*
 * Dialog button handler for KalibracjaActivity that only dismisses the dialog, whichever button
 * was pressed.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationDismissClickListener implements DialogInterface.OnClickListener {
	final KalibracjaActivity activity;

	CalibrationDismissClickListener(KalibracjaActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
