package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WtryskiwaczGazuServiceConnection implements ServiceConnection {
    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuServiceConnection(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * updateScreen runs only after service is set and the activity is registered under this
     * class's name.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.bound = true;
        activity.service = binder.getService();
        activity.service.registerClient(activity, getClass().getName());
        activity.updateScreen();
    }

    /**
     * Android calls this on unexpected loss of the service, not after unbinding. It unregisters
     * the activity.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.service.unregisterClient(activity, getClass().getName());
        activity.bound = false;
        activity.service = null;
    }

}
