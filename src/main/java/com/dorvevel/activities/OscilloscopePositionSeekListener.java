/*
 * Mirrors the position seek bar into the oscilloscope settings activity: each progress change
 * writes the one-based value to the position field and to the activity's position Y.
 */
package com.dorvevel.activities;

import android.widget.SeekBar;

class OscilloscopePositionSeekListener implements SeekBar.OnSeekBarChangeListener {

    final UstawieniaOscyloskopuActivity activity;

    OscilloscopePositionSeekListener(UstawieniaOscyloskopuActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the same one-based offset as the gain bar: progress 0 writes 1 into the position field
     * and sets position Y to 1.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        activity.setEditTextValue(activity.positionEdit, String.valueOf((progress + 1)));
        activity.setPositionY(progress + 1);
        // As with gain, focus moves to the position field if it lacks it; fromUser is not checked.
        if (!activity.positionEdit.isFocused())
            activity.positionEdit.requestFocus();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

}
