/*
 * Dialog button handler that dismisses the dialog KalibracjaPostepActivity keeps in its dialog
 * field and then clears that field. The null check makes a second click do nothing.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class CalibrationProgressDialogClickListener implements DialogInterface.OnClickListener {
	final KalibracjaPostepActivity activity;

	CalibrationProgressDialogClickListener(KalibracjaPostepActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
	}
}
