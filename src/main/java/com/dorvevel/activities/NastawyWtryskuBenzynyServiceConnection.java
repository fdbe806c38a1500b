/*
 * Connects NastawyWtryskuBenzynyActivity to the application service. On connect it stores the
 * service, registers the activity as a client, switches the service's refreshing on and then
 * builds the injection views. On disconnect it unregisters the activity under the same class name
 * and clears bound and service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class NastawyWtryskuBenzynyServiceConnection implements ServiceConnection {

    final NastawyWtryskuBenzynyActivity activity;

    NastawyWtryskuBenzynyServiceConnection(NastawyWtryskuBenzynyActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {

        ServiceBinder b = (ServiceBinder)binder;

        activity.bound = true;
        activity.service = b.getService();

        activity.service.registerClient(activity, this.getClass().getName());

        // Refreshing is switched on before the views are built.
        activity.service.setRefreshing(true);

        activity.buildInjectionViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
