package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Persists the "start Bluetooth" preference every time the checkbox is
 * toggled.
 */
class UstawieniaAplikacjBluetoothListener implements CompoundButton.OnCheckedChangeListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjBluetoothListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // This key is stored in pbluetooth, not in pOgolne like the other toggles. It is written
        // on every change, including programmatic setChecked.
        activity.savePreference("pbluetooth", "pBluetoothStart", isChecked);
    }
}
