/*
 * Click handler on CentralkaActivity that vibrates for 60 ms when the service allows it, then asks
 * the service to change the work mode.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class CentralVibrateClickListener implements View.OnClickListener {
	final CentralkaActivity activity;

	CentralVibrateClickListener(CentralkaActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View view) {
		if (activity.service.isVibrationEnabled()) {
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

			// getSystemService may return null; the vibration is then skipped, but the mode still
			// changes.
			if (v != null)
				v.vibrate(60);
		}

		activity.service.changeWorkMode();
	}
}
