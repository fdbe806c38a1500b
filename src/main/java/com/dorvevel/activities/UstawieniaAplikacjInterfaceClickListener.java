/*
 * Handles the interface button: while the service reports no connection it opens the device-list
 * screen for a result, and otherwise it shows an alert whose OK button only dismisses it.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dorvevel.R;

/**
 * Opens the device picker when not connected, otherwise shows an alert
 * that the interface cannot be changed while connected.
 */
class UstawieniaAplikacjInterfaceClickListener implements View.OnClickListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjInterfaceClickListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

    @Override
    public void onClick(final View view) {
        if(!activity.service.isConnected()) {
            final Intent pickerIntent = new Intent(activity.getBaseContext(), DeviceList_activity.class);
            // Request code 1 marks this pick when the result comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult(pickerIntent, 1);
        } else {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("GASDROID").setMessage(R.string.zmianaInterfejsuPolaczenie).setPositiveButton(activity.getText(R.string.ok), new UstawieniaAplikacjDismissListener(UstawieniaAplikacjInterfaceClickListener.this)).show();
        }
    }
}
