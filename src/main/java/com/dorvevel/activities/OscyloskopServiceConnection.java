/*
 * Connects OscyloskopActivity to the application service. On connect it registers the activity
 * and, only if the chart has no entries yet, loads channels for the controller's chart type. Then
 * it configures the chart with the stored interval and length. Disconnect unregisters the activity
 * and clears the fields.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class OscyloskopServiceConnection implements ServiceConnection {

    final OscyloskopActivity activity;

    OscyloskopServiceConnection(OscyloskopActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {

        ServiceBinder b = (ServiceBinder)binder;

        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        // An empty getWektorWykresow list is the only case that loads channels, so a later
        // reconnect keeps the channels already on the chart, while configure below runs on every
        // connect.
        if(activity.chartView.getWektorWykresow().size() == 0) {

            activity.loadChannels(activity.service.controller.info.getChartType());
        }

        activity.chartView.configure(activity.service.controller.info.getChartInterval(),
                activity.service.controller.info.getChartLength());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
