package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the inspection activity to the service and enables its controls
 * only while the service reports a connection.
 */
class PrzegladServiceConnection implements ServiceConnection {

	/**
	 * Held for the whole connection; every callback below reads and writes this activity's fields.
	 */
	final PrzegladInstalacjiActivity activity;

	PrzegladServiceConnection(final PrzegladInstalacjiActivity parent) {
		activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast holds only for a binder returned from this app's own process.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, PrzegladServiceConnection.this.getClass().getName());
		
		activity.service.readControllerInfo();
		
		// Both controls stay disabled while the service reports no connection.
		activity.inspectionSpinner.setEnabled(activity.service.isConnected());
		activity.distanceSeekBar.setEnabled(activity.service.isConnected());
		
        activity.onDataReceived(29, null);
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.service.unregisterClient(activity, PrzegladServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
