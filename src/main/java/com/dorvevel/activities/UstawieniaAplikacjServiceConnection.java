/*
 * Binds the settings page to the service: on connect it stores the service, marks the page bound
 * and registers it as a client, and on disconnect it undoes those steps.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Binds the settings page to the running service.
 */
class UstawieniaAplikacjServiceConnection implements ServiceConnection {

	final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjServiceConnection(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// unregisterClient, on disconnect, removes the activity whatever name it is given.
		activity.service.registerClient(activity, UstawieniaAplikacjServiceConnection.this.getClass().getName());
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Unregistering has to come first, because it goes through service, which is set to null
		// right afterward.
		activity.service.unregisterClient(activity, UstawieniaAplikacjServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
