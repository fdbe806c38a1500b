/*
 * Connects the visualization-choice activity to the app service. On connect it sets the activity's
 * bound flag and service, registers the activity as a client and updates the OBD table visibility.
 * On disconnect it unregisters the activity, then clears the flag and the service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WyborWizualizacjiServiceConnection implements ServiceConnection {
	final WyborWizualizacjiActivity activity;

	WyborWizualizacjiServiceConnection(WyborWizualizacjiActivity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		// The cast holds only while the service hands back a ServiceBinder.
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		activity.bound = true;
		activity.service = serviceBinder.getService();

		// Registers the activity; unregisterClient later removes it whatever name it is given.
		activity.service.registerClient(activity, getClass().getName()); // rejestracja
		// Called only after the service is assigned and the client registered, so the visibility
		// update runs with a bound service.
		activity.updateTableObdVisibility();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Unregister before clearing the field below, since the call needs the service reference.
		activity.service.unregisterClient(activity, getClass().getName()); // wyrejestrowanie
		activity.bound = false;
		activity.service = null;
	}
}
