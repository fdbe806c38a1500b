/*
 * Connects NastawyWiecejActivity to the application service. On connect the service is stored, the
 * activity is registered under this connection's class name, and then the details for the
 * activity's activityId are shown. On disconnect the same name is unregistered before bound and
 * service are cleared.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class NastawyWiecejServiceConnection implements ServiceConnection {

	final NastawyWiecejActivity activity;
	

	NastawyWiecejServiceConnection(NastawyWiecejActivity activity) {
		
		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
        
        ServiceBinder b  = (ServiceBinder) binder;
        
        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        activity.showDetails(activity.activityId);
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
        
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
