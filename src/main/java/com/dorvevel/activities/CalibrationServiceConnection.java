/*
 * Binds KalibracjaActivity to the service. On connection it stores the service, registers the
 * activity as a client, switches the service into calibration mode and fills the views. On
 * disconnection it unregisters the activity and clears the reference.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class CalibrationServiceConnection implements ServiceConnection {
	final KalibracjaActivity activity;

	CalibrationServiceConnection(KalibracjaActivity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		activity.bound = true;
		activity.service = serviceBinder.getService();

		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, getClass().getName()); // rejestracja

		activity.service.setCalibrationMode(true);

		// The views are filled last, after bound, service and calibration mode are all set.
		activity.populateViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.service.unregisterClient(activity, getClass().getName()); // wyrejestrowanie
		activity.bound = false;
		activity.service = null;
	}
}
