package com.dorvevel.activities;

import android.content.Intent;

/**
 * Sleeps for the configured splash delay, then hands off to the main
 * menu. Polls the running flag every 100ms so the wait can be cut short.
 */
class SplashScreenThread extends Thread {

	final SplashScreenActivity activity;

	SplashScreenThread(final SplashScreenActivity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		try {
			int waited = 0;
			// Splash screen pause time
			while (activity.running && (waited < activity.delayMs)) {
				sleep(100);
				// Time counts only while running is set; clearing it exits on the next check.
				if (activity.running) {
					waited += 100;
				}
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			// finally also runs after an interrupt, so the main menu opens on every exit.
			final Intent i = new Intent(activity.getBaseContext(), MainActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
	}
}
