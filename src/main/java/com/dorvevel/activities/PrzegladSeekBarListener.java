package com.dorvevel.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.SeekBar;

/**
 * Mirrors the slider position into the text field and persists the
 * per-hour value when the user releases the slider.
 */
class PrzegladSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PrzegladInstalacjiActivity activity;

	PrzegladSeekBarListener(final PrzegladInstalacjiActivity parent) {
		activity = parent;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// wartość nie może być mniejsza od jedności
		int km = progress == 0 ? 1 : progress;
		// Position 0 is shown as 1, so the field never displays zero.
		activity.distanceEditText.setText(Integer.toString(km));
		activity.moveCursorToEnd();
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// nic
	}

	/**
	 * Only the released position is persisted, not every intermediate drag step.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// zatwierdz wybór
		int progress = seekBar.getProgress();
		// wartość nie może być mniejsza od jedności
		if(progress == 0) {
			progress = 1;
			seekBar.setProgress(progress);
		}
		// przepisz do globalnej zmiennej
		activity.distancePerHour = progress;
		// zapisz we właściwościach
        final SharedPreferences preferences = activity.getSharedPreferences("GasDroidSettings", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // The clamp above means the stored value is never below 1.
        editor.putInt("domyslnie_na_godzine", progress);
        // commit writes synchronously on the UI thread and reports success as a boolean.
        editor.commit();
	}
}
