/*
 * Connects ObdUstawieniaActivity to the application service. On connect it stores the service,
 * registers the activity under this connection's class name, and then sets the radio buttons from
 * the current state. On disconnect it unregisters under the same name and clears bound and
 * service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class ObdUstawieniaServiceConnection implements ServiceConnection {

	final ObdUstawieniaActivity activity;
	

	ObdUstawieniaServiceConnection(ObdUstawieniaActivity activity) {
		
		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
        
        ServiceBinder b  = (ServiceBinder) binder;
        
        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        activity.updateRadioState();
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
        
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
