/*
 * Handles a tap in the FTDI device list. It splits the row into a serial number and a description
 * by fixed positions, returns them with connection type "f" as the activity's result, and closes
 * the list.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceListFtdiItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceList_activity activity;

	DeviceListFtdiItemClickListener(DeviceList_activity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// For the row "12345678 - Adapter", serial is "12345678" and name is "Adapter".
		String info = ((TextView) v).getText().toString();

		Intent intent = new Intent();
		// Fixed layout: the first 8 characters are the serial number, characters 8 to 10 are
		// skipped, and the rest is the description.
		String serial = info.substring(0, 8);
		// A row shorter than 11 characters throws.
		String name = info.substring(11);

		intent.putExtra(DeviceList_activity.EXTRA_CONNECTION_TYPE, "f"); // wybrano urządzenie
		// Bluetooth fields are sent empty so every extra is always present.
		intent.putExtra(DeviceList_activity.EXTRA_DEVICE_ADDRESS, "");
		intent.putExtra(DeviceList_activity.EXTRA_DEVICE_INFO, "");

		intent.putExtra(DeviceList_activity.EXTRA_FTDI_SERIAL, serial);
		intent.putExtra(DeviceList_activity.EXTRA_FTDI_NAME, name);

		// The Bluetooth and FTDI listeners send the same five extras, so the caller can read any
		// of them whichever list was used.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
