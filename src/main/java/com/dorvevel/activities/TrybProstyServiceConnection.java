package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Binds the simple mode screen to the service and sets up a layout
 * observer that builds the indicators once the views are laid out.
 */
class TrybProstyServiceConnection implements ServiceConnection {

	final TrybProstyActivity activity;
	
	TrybProstyServiceConnection(final TrybProstyActivity parent) {
		this.activity = parent;
	}
	
	/**
	 * Indicators are built from a layout listener because view heights are zero before the first
	 * layout pass.
	 */
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast holds only for this app's local binder.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		activity.service.registerClient(activity, TrybProstyServiceConnection.this.getClass().getName());

		// observator/listener do konstruowania
		activity.rowFirst.getViewTreeObserver().addOnGlobalLayoutListener(new TrybProstyLayoutListener(TrybProstyServiceConnection.this));
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// The order matters: service must still be set while the client is removed.
		activity.service.unregisterClient(activity, TrybProstyServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
