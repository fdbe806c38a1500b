package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WtryskiDoBankowServiceConnection implements ServiceConnection {
    final WtryskiDoBankowActivity activity;

    WtryskiDoBankowServiceConnection(WtryskiDoBankowActivity activity) {
        this.activity = activity;
    }

    /**
     * updateCells runs only after service is set and the activity is registered under this
     * class's name.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.bound = true;
        activity.service = binder.getService();
        activity.service.registerClient(activity, getClass().getName());
        // taps edit the banks while the screen is shown; onStop switches it off
        activity.service.setEditMode(true);
        activity.updateCells();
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
