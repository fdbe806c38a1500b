/*
 * Keeps the gain seek bar in step with the gain text on each key event, without consuming the key.
 */
package com.dorvevel.activities;

import android.view.KeyEvent;
import android.view.View;

class OscilloscopeKeyListener implements View.OnKeyListener {
    final UstawieniaOscyloskopuActivity activity;

    OscilloscopeKeyListener(UstawieniaOscyloskopuActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {

        if (!activity.gainEdit.getText().toString().matches("")) {
            // Progress is zero-based, so a gain of 1 puts the bar at 0.
            activity.gainSeek.setProgress(Integer.parseInt(activity.gainEdit.getText().toString()) - 1);
        }
        return false;
    }
}
