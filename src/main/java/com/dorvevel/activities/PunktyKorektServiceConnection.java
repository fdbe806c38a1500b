package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the correction-points activity to the running service and shows
 * the corrections for the id passed in the intent.
 */
class PunktyKorektServiceConnection implements ServiceConnection {

	final PunktyKorektActivity activity;

	PunktyKorektServiceConnection(final PunktyKorektActivity parent) {
		this.activity = parent;
	}

	/**
	 * Needs intent extras: getExtras returns null when none were added, and a missing id reads as
	 * 0.
	 */
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast assumes a local binder from this process.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		activity.service.registerClient(activity, PunktyKorektServiceConnection.this.getClass().getName());

		// pobierz wskazanie
		activity.showCorrections(activity.getIntent().getExtras().getInt("id"));
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// The service finds the client by the activity itself, so the name passed does not matter.
		activity.service.unregisterClient(activity, PunktyKorektServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
