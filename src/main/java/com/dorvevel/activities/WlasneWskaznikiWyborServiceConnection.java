package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WlasneWskaznikiWyborServiceConnection implements ServiceConnection {
    final WlasneWskaznikiWyborActivity activity;

    WlasneWskaznikiWyborServiceConnection(WlasneWskaznikiWyborActivity activity) {
        this.activity = activity;
    }


    /**
     * setupView runs only after appService is set and the activity is registered as a client under
     * this class's name.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.isBound = true;
        activity.appService = binder.getService();
        activity.appService.registerClient(activity, getClass().getName());
        activity.setupView();
    }

    /**
     * Android calls this when the service is lost unexpectedly, not on unbind. It unregisters
     * the activity.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.appService.unregisterClient(activity, getClass().getName());
        activity.isBound = false;
        activity.appService = null;
    }
}
