/*
 * Connects ObdGlownaActivity to the application service. On connect it stores the service and
 * registers the activity under this connection's class name. It also puts the OBD check indicator
 * back to its off state, setting both the image and the obdCheckOn flag so the two agree. On
 * disconnect it unregisters under the same name and then clears the fields.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.R;
import com.dorvevel.ServiceBinder;

class ObdGlownaServiceConnection implements ServiceConnection {

	final ObdGlownaActivity activity;
	

	ObdGlownaServiceConnection(ObdGlownaActivity activity) {
		
		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
        
        ServiceBinder b  = (ServiceBinder) binder;
        
        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        // The check icon is reset to its off image on every connect, and the state it shows with it.
        activity.obdCheckIcon.setImageResource(R.drawable.dashb_obd_check_off);
        activity.obdCheckOn = false;
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
        
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
