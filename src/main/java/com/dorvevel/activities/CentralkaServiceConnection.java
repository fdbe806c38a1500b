package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the dashboard to the service and resets {@code lastMode} to -1.
 */
class CentralkaServiceConnection implements ServiceConnection {

	final CentralkaActivity activity;

	CentralkaServiceConnection(final CentralkaActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast holds only for this app's local binder.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, CentralkaServiceConnection.this.getClass().getName());
		activity.lastMode = -1;
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// The client is removed before service is cleared, since the call needs it.
		activity.service.unregisterClient(activity, CentralkaServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
