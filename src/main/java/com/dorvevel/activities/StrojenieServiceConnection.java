package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the Strojenie screen to the service and registers a layout
 * observer that builds the gauge views once the first layout pass has run.
 */
class StrojenieServiceConnection implements ServiceConnection {

	final StrojenieOBDActivity activity;

	StrojenieServiceConnection(final StrojenieOBDActivity parent) {
		activity = parent;
	}

	/**
	 * Gauges are built from a layout listener because view sizes are known only after layout. busy
	 * stops later passes from rebuilding again.
	 */
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, StrojenieServiceConnection.this.getClass().getName());

        // bezpośrednie delegowanie
		activity.firstRow.getViewTreeObserver().addOnGlobalLayoutListener(new StrojenieLayoutListener(StrojenieServiceConnection.this));
	}

	/**
	 * unregisterClient runs before service is cleared, because it needs the reference.
	 */
	public void onServiceDisconnected(final ComponentName name) {
		activity.service.unregisterClient(activity, StrojenieServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
