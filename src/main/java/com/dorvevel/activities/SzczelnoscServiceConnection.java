package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the tightness activity to the service and updates the pressure
 * as soon as the binding comes up.
 */
class SzczelnoscServiceConnection implements ServiceConnection {

	final SzczelnoscActivity activity;

	SzczelnoscServiceConnection(final SzczelnoscActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast assumes a binder from this app's process.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, SzczelnoscServiceConnection.this.getClass().getName());

		activity.updatePressure();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// The client is removed before service is cleared, because unregisterClient needs the
		// reference.
		activity.service.unregisterClient(activity, SzczelnoscServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
