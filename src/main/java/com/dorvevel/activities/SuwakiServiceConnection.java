package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Binds the trims activity to the running service and refreshes its views
 * once the binding is up.
 */
class SuwakiServiceConnection implements ServiceConnection {

	final SuwakiActivity activity;

	SuwakiServiceConnection(final SuwakiActivity parent) {
		activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast assumes a local binder from this process.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, SuwakiServiceConnection.this.getClass().getName());

		activity.updateCorrectionViews();
		activity.updateMixtureViews();

		activity.updateStateText();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.service.unregisterClient(activity, SuwakiServiceConnection.this.getClass().getName());
		// Android calls this only when the service is lost, not on unbindService.
		activity.bound = false;
		activity.service = null;
	}
}
