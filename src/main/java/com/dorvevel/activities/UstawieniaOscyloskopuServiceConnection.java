package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

/**
 * Connects the oscilloscope settings activity to the service and passes
 * the service's chart configuration to the activity.
 */
class UstawieniaOscyloskopuServiceConnection implements ServiceConnection {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuServiceConnection(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cast assumes a local binder from this process.
		final ServiceBinder binder = (ServiceBinder) service;
		activity.bound = true;
		activity.service = binder.getService();
		// unregisterClient, on disconnect, removes the activity whatever name it is given.
		activity.service.registerClient(activity, UstawieniaOscyloskopuServiceConnection.this.getClass().getName());
	
		// pobierz ustawienia wykresów
        activity.setChartConfig(activity.service.getOscilloscopeView());
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Runs before service is nulled; unregisterClient needs the live reference.
		activity.service.unregisterClient(activity, UstawieniaOscyloskopuServiceConnection.this.getClass().getName());
		activity.bound = false;
		activity.service = null;
	}
}
