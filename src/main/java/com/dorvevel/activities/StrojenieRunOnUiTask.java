package com.dorvevel.activities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that posts the given runnable to the UI thread and then
 * cancels its timer.
 */
class StrojenieRunOnUiTask extends TimerTask {
	final StrojenieOBDActivity activity;
	private final Runnable task;
	private final Timer timer;
	
	StrojenieRunOnUiTask(final StrojenieOBDActivity parent, final Runnable incomingTask, final Timer incomingTimer) {
		activity = parent;
		task = incomingTask;
		timer = incomingTimer;
	}

	@Override
    public void run() {
    	// Timer threads must not touch views, so the work is posted to the UI thread.
    	activity.runOnUiThread(task);
    	// Cancelling makes this a one-shot task.
    	timer.cancel();
    }

}
