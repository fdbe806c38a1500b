package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class VisualizationServiceConnection implements ServiceConnection {
	final WyborWizualizacjiActivity activity;

	VisualizationServiceConnection(WyborWizualizacjiActivity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		// The cast holds only while the service hands back a ServiceBinder.
		ServiceBinder bindery = (ServiceBinder) binder;
		activity.bound = true;
		activity.service = bindery.getService();

		// Registers under this connection's class name; unregistration uses the same key, so the
		// two must stay in step.
		activity.service.registerClient(activity, getClass().getName()); // rejestracja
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
