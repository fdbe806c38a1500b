/*
 * Connects ObdBledyActivity to the application service and then fills two error lists from the
 * service's OBD data. Stored codes go into the current-errors layout and pending codes into the
 * pending-errors layout, after which the check icon is refreshed. Disconnect unregisters the
 * activity and clears bound and service.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvevel.ServiceBinder;

class ObdBledyServiceConnection implements ServiceConnection {

	final ObdBledyActivity activity;

	ObdBledyServiceConnection(ObdBledyActivity activity) {
		
		this.activity = activity;
	}

    @Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
        
        ServiceBinder b  = (ServiceBinder) binder;
        
        activity.bound = true;
        activity.service = b.getService();
        activity.service.registerClient(activity, this.getClass().getName());

        // These reads go through activity.service.obd, so they have to follow the assignment
        // above.
        activity.fillErrorList(activity.service.obd.storedCodes, activity.currentErrorsLayout);
        activity.fillErrorList(activity.service.obd.pendingCodes, activity.pendingErrorsLayout);
        activity.updateCheckIcon();
    }

    @Override
	public void onServiceDisconnected(ComponentName className) {
        
        activity.service.unregisterClient(activity, this.getClass().getName());

        activity.bound = false;
        activity.service = null;
    }
}
