package com.dorvevel.activities;

import android.content.DialogInterface;

import com.dorvevel.CorrectionType;

class CorrectionsTempRedClickListener implements DialogInterface.OnClickListener {
	final KorektyActivity activity;

	CorrectionsTempRedClickListener(KorektyActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button resets the curve to the rkTempRed defaults, since which is ignored.
		activity.chart.setCorrectionType(CorrectionType.rkTempRed);
	}
}
