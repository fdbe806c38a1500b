/*
 * Handles a tap in the Bluetooth device list. It takes the address from the end of the tapped row
 * and returns it, with the row text, as the activity's result, then closes the list. The
 * connection type "b" tells the caller which set of extras is filled.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceListBluetoothItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceList_activity activity;

	DeviceListBluetoothItemClickListener(DeviceList_activity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// The tapped view must be a TextView, and its whole text is returned as the device info.
		String info = ((TextView) v).getText().toString();
		// The row text must end with the 17-character address, e.g. "00:11:22:33:44:55"; a shorter
		// row throws.
		String address = info.substring(info.length() - 17); // tylko adres

		Intent intent = new Intent();

		intent.putExtra(DeviceList_activity.EXTRA_CONNECTION_TYPE, "b"); // wybrano urządzenie
		intent.putExtra(DeviceList_activity.EXTRA_DEVICE_ADDRESS, address);
		intent.putExtra(DeviceList_activity.EXTRA_DEVICE_INFO, info);

		// FTDI fields are sent empty so the caller always receives every extra.
		intent.putExtra(DeviceList_activity.EXTRA_FTDI_SERIAL, "");
		intent.putExtra(DeviceList_activity.EXTRA_FTDI_NAME, "");

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
