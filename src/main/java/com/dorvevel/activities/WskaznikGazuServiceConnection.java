package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class WskaznikGazuServiceConnection implements ServiceConnection {
    final WskaznikGazuActivity activity;

    WskaznikGazuServiceConnection(WskaznikGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshing is switched on and rebuildLevelViews runs before the service's current gauge state is
     * passed to showLevel. updateVoltage then shows the voltage with that state.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.bound = true;
        activity.service = binder.getService();
        activity.service.registerClient(activity, getClass().getName());
        activity.service.setRefreshing(true);
        activity.rebuildLevelViews();

        activity.showLevel(activity.service.controller.getLedLevel());

        activity.updateVoltage();
    }

    /**
     * Android calls this on unexpected loss of the service. It unregisters the activity.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.service.unregisterClient(activity, getClass().getName());
        activity.bound = false;
        activity.service = null;
    }

}
