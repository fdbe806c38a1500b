/*
 * Connects ParametryBiezace to the application service. On connect the service is stored, the
 * activity registers as a client, and then the parameter layout for the activity's pageId is
 * built. On disconnect it unregisters with the same class name and clears bound and service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class ParametryBiezaceServiceConnection implements ServiceConnection {

	final ParametryBiezace activity;
	

	ParametryBiezaceServiceConnection(ParametryBiezace activity) {
		
		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
        
        ServiceBinder b  = (ServiceBinder) binder;
        
        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        activity.buildParamLayout(activity.pageId);
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
        
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
