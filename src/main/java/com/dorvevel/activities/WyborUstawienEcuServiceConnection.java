package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WyborUstawienEcuServiceConnection implements ServiceConnection{
    final WyborUstawienEcuActivity activity;

    WyborUstawienEcuServiceConnection(WyborUstawienEcuActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets bound and the service, then registers the activity as a client.
     */
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.bound = true;
        activity.service = binder.getService();
        activity.service.registerClient(activity,
                getClass().getName());
    }

    /**
     * Android calls this on unexpected loss of the service, not after unbinding. It clears the
     * service reference after unregistering.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.service.unregisterClient(activity,
                getClass().getName());
        activity.bound = false;
        activity.service = null;
    }

}
