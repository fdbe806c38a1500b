package com.dorvevel.activities;

import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps the position seek bar in sync while a numeric value is typed into
 * the position edit box.
 */
class UstawieniaOscyloskopuKeyListener implements View.OnKeyListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuKeyListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
		// Empty text is skipped. The seek bar is zero-based, so typing 5 moves it to 4.
		if(!activity.positionEdit.getText().toString().matches("")) {
			activity.positionSeek.setProgress(Integer.parseInt(activity.positionEdit.getText().toString()) - 1);
		}
		// Returning false lets the edit box still process the key.
		return false;
	}
}
