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
     * Live mode is switched on and setupView runs before the service's current gauge state is
     * passed to wykonaj. updateView then redraws with that state.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.isBound = true;
        activity.appService = binder.getService();
        activity.appService.registerClient(activity, getClass().getName());
        activity.appService.setLiveMode(true);
        activity.setupView();

        activity.wykonaj(activity.appService.gaugeData.getState());

        activity.updateView();
    }

    /**
     * Android calls this on unexpected loss of the service. It unregisters under the same
     * class-name key used on connect.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.appService.unregisterClient(activity, getClass().getName());
        activity.isBound = false;
        activity.appService = null;
    }

}
