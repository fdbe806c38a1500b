package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WtryskiwaczGazuHelpServiceConnection implements ServiceConnection {
    final WtryskiwaczGazuHelpActivity activity;

    WtryskiwaczGazuHelpServiceConnection(WtryskiwaczGazuHelpActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes a fixed literal name rather than the class name; the service does not use the name.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.bound = true;
        activity.service = binder.getService();
        activity.service.registerClient(activity, "WtryskiwaczGazuHelpActivity");
    }

    /**
     * Android calls this when the service is lost unexpectedly, not after unbinding.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.service.unregisterClient(activity, "WtryskiwaczGazuHelpActivity");
        activity.bound = false;
        activity.service = null;
    }

}
