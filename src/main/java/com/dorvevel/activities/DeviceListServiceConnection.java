/*
 * Binds DeviceList_activity to the service. On connection it stores the service, marks the
 * activity bound, registers it as a client and loads the Bluetooth devices. On disconnection it
 * unregisters the activity and clears bound and the service reference.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class DeviceListServiceConnection implements ServiceConnection {
	final DeviceList_activity activity;

	DeviceListServiceConnection(DeviceList_activity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		activity.bound = true;
		activity.service = serviceBinder.getService();

		// The service keeps the activity itself as a client and does not use the name.
		activity.service.registerClient(activity, getClass().getName());

		// The devices are loaded only after the service reference is in place.
		activity.loadBluetoothDevices();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.service.unregisterClient(activity, getClass().getName()); // wyrejestrowanie

		activity.bound = false;
		activity.service = null;
	}
}
