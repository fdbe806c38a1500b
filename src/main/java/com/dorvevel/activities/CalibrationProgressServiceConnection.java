/*
 * Binds KalibracjaPostepActivity to the service. On connection it stores the service and registers
 * the activity as a client. It then sets up the chart's traces and timing from the controller info
 * and refreshes the state text. If no calibration is running yet, it starts one with options taken
 * from the intent extras. On disconnection it unregisters the activity and drops the service
 * reference.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.dorvevel.ServiceBinder;

class CalibrationProgressServiceConnection implements ServiceConnection {
	final KalibracjaPostepActivity activity;

	CalibrationProgressServiceConnection(KalibracjaPostepActivity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		activity.isBound = true;
		activity.service = serviceBinder.getService();

		activity.service.registerClient(activity, getClass().getName()); // rejestracja

		// Traces are built only when the chart has none, so a reconnection does not add them a
		// second time.
		if (activity.graphView.getWektorWykresow().size() == 0)
			activity.setupTracesForStage(activity.service.controller.info.getChartType());

		activity.graphView.configure(activity.service.controller.info.getChartInterval(),
				activity.service.controller.info.getChartLength());

		activity.refreshStateText();
		Bundle extras = activity.getIntent().getExtras();

		// Both the service's calibrationActive and the static isRunning flag must be false, so
		// calibration is started once even if the connection is made again. extras must be
		// non-null here, because getBoolean is called on it directly.
		if (!activity.service.calibrationActive && !KalibracjaPostepActivity.isRunning) {
			KalibracjaPostepActivity.isRunning = true;
			activity.service.startCalibration(extras.getBoolean("tn"), extras.getBoolean("tp"), true,
					false, false, false, extras.getBoolean("bkc"), extras.getBoolean("wwr"));
		}

		// The slider is shown and filled only in technical calibration, and only while it is not
		// yet visible.
		if (activity.service.techCalibration && activity.sliderLayout.getVisibility() != View.VISIBLE) {
			activity.sliderLayout.setVisibility(View.VISIBLE);
			activity.updateSliderValue();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Unregistering has to come before service is set to null, because it is called through
		// that reference.
		activity.service.unregisterClient(activity, getClass().getName()); // wyrejestrowanie
		activity.isBound = false;
		activity.service = null;
	}
}
