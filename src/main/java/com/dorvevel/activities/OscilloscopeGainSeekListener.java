/*
 * Mirrors the gain seek bar into the oscilloscope settings activity, writing the one-based value
 * both to the gain field and to the activity's gain; touch start and stop are unused.
 */
package com.dorvevel.activities;

import android.widget.SeekBar;

class OscilloscopeGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    final UstawieniaOscyloskopuActivity activity;

    OscilloscopeGainSeekListener(UstawieniaOscyloskopuActivity activity) {
        this.activity = activity;
    }

    /**
     * Progress is zero-based while gain starts at 1: progress 0 shows and sets gain 1, progress 9
     * gain 10.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.setEditTextValue(activity.gainEdit, String.valueOf(progress + 1));

        // fromUser is not checked, so progress set from code also changes the gain.
        activity.setGain(progress + 1);
        // Moves focus to the gain field if it lacks it.
        if (!activity.gainEdit.isFocused())
            activity.gainEdit.requestFocus();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

}
