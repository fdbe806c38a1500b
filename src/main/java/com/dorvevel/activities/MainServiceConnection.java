/*
 * Links MainActivity to the application service. On connect the service is stored and the activity
 * is registered as a client. If the service reports it is not connected, the status and device
 * texts get their no-connection strings, and the central icons are refreshed either way. On
 * disconnect the client is unregistered before the reference is cleared.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.R;
import com.dorvevel.ServiceBinder;

class MainServiceConnection implements ServiceConnection {

    final MainActivity activity;

	MainServiceConnection(MainActivity activity) {

        this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {

		ServiceBinder b = (ServiceBinder) binder;

        activity.bound = true;
        activity.service = b.getService();

        activity.service.registerClient(activity, this.getClass().getName());

        // Pierwszy load status bar

        if(! activity.service.isConnected() ) {

            // When the service is connected, both texts keep their current content.
            activity.statusText.setText(activity.getText(R.string.status_brak_polaczenia));
            activity.deviceText.setText(activity.getText(R.string.brak_sterownika));
        }

        activity.updateCentralIcons();

    }

    @Override
	public void onServiceDisconnected(ComponentName className) {

        // Unregistering has to come before service is set to null, because the call goes through
        // that field.
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;

	}
}
