/*
 * Connects OscyloskopSettingsActivity to the application service. On connect it only stores the
 * service and registers the activity under this connection's class name, without refreshing
 * anything. On disconnect it unregisters under the same name and clears bound and service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class OscyloskopSettingsServiceConnection implements ServiceConnection {

    final OscyloskopSettingsActivity activity;

    OscyloskopSettingsServiceConnection(OscyloskopSettingsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {

        ServiceBinder b = (ServiceBinder)binder;

        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }

}
