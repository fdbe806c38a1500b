/*
 * Binds BledyActivity to the application service. On connect it stores the service in the
 * activity, registers the activity as a client, asks for errors, marks the service as in
 * foreground and refreshes the status. On disconnect it unregisters the activity and clears both
 * fields.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class BledyServiceConnection implements ServiceConnection {

	final BledyActivity activity;

	BledyServiceConnection(BledyActivity activity) {

		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {

		ServiceBinder b = (ServiceBinder) binder;

        activity.bound = true;
        // Every call below goes through activity.service, so the service has to be stored first.
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        activity.service.requestErrors();

        activity.service.setInForeground(true);

        activity.updateStatus();

    }

    @Override
	public void onServiceDisconnected(ComponentName className) {

        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
