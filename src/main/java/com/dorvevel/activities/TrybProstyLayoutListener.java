package com.dorvevel.activities;

import android.view.ViewTreeObserver;

/**
 * Rebuilds the indicator rows the first time the layout pass runs.
 */
class TrybProstyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TrybProstyServiceConnection connection;

	TrybProstyLayoutListener(final TrybProstyServiceConnection serviceConnection) {
		this.connection = serviceConnection;
	}

	@Override
	public void onGlobalLayout() {
		// The flag is set before rebuilding, so layout passes caused by the rebuild skip this.
		if(!connection.activity.indicatorsBuilt) {
			connection.activity.indicatorsBuilt = true;
			connection.activity.rebuildIndicators();
		}
	}
}
