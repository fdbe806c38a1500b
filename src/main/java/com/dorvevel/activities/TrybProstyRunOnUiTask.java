package com.dorvevel.activities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that posts the given runnable to the UI thread and then
 * cancels its timer.
 */
class TrybProstyRunOnUiTask extends TimerTask {
	final TrybProstyActivity activity;
	private final Runnable task;
	private final Timer timer;
	
	TrybProstyRunOnUiTask(final TrybProstyActivity parent, final Runnable incomingTask, final Timer incomingTimer) {
		activity = parent;
		task = incomingTask;
		timer = incomingTimer;
	}

	@Override
    public void run() {
    	// Views may only be touched on the UI thread, hence the post.
    	activity.runOnUiThread(task);
    	// Cancelling leaves this task one-shot.
    	timer.cancel();
    }

}
