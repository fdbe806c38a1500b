/*
 * Connects KorektyWtryskiwaczyActivity to the application service. The bound service is written
 * into the activity's fields and the activity is registered as a client before its rows are
 * filled. Disconnect reverses the registration and then clears the fields.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class KorektyWtryskiwaczyServiceConnection implements ServiceConnection {

    final KorektyWtryskiwaczyActivity activity;

    KorektyWtryskiwaczyServiceConnection(KorektyWtryskiwaczyActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {

        ServiceBinder b = (ServiceBinder)binder;

        activity.bound = true;
        activity.service = b.getService();

        // The client key is this connection's class name, and onServiceDisconnected passes the
        // same name, so the two calls form a pair.
        activity.service.registerClient(activity, this.getClass().getName());

        activity.populateRows();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
