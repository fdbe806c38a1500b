package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WlasneWskaznikiServiceConnection implements ServiceConnection {
    final WlasneWskaznikiActivity activity;

    WlasneWskaznikiServiceConnection(WlasneWskaznikiActivity activity) {
        this.activity = activity;
    }

    /**
     * populateIndicators runs only after appService is set and the activity is registered under
     * this class's name.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.isBound = true;
        activity.appService = binder.getService();
        activity.appService.registerClient(activity, getClass().getName());
        activity.populateIndicators();
    }

    /**
     * Android calls this on unexpected loss of the service. It unregisters the activity.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.appService.unregisterClient(activity, getClass().getName());
        activity.isBound = false;
        activity.appService = null;
    }
}
