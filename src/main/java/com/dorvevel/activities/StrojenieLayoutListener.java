/*
 * Builds the Strojenie gauges on a global layout pass, then fills the editors and the state text.
 */
package com.dorvevel.activities;

import android.view.ViewTreeObserver;

/**
 * Rebuilds the gauge views the first time the layout pass runs.
 */
class StrojenieLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final StrojenieServiceConnection connection;

	StrojenieLayoutListener(final StrojenieServiceConnection serviceConnection) {
		this.connection = serviceConnection;
	}

	@Override
	public void onGlobalLayout() {
        // busy is set before the rebuild and is not cleared here, so every later layout pass
        // returns without doing any work.
        if(!connection.activity.busy) {
        	connection.activity.busy = true;

	    	connection.activity.rebuildGauges();

	    	connection.activity.updateEditors();

	    	connection.activity.updateStateText();
        }
	}
}
