/*
 * Shows details of the connected controller. The activity binds to SerwisAplikacji while it is
 * started and unbinds when it stops. Data messages arrive through onDataReceived. Every message
 * goes to ActivityHelper, and message 17 also triggers refreshStatus. refreshStatus copies the
 * model, serial number, firmware version, both runtime labels and setting 126 into the text views
 * looked up in onCreate. In firmware mode it also swaps the extra controls for a firmware message.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class InformacjeSterownikaActivity extends AppCompatActivity implements DataCallback {

	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * True only after bindService succeeded, so bindToService and unbindFromService each act once
	 * per start/stop pair.
	 */
	boolean bound = false;
	TextView deviceName = null;
	TextView serialNumber = null;
	TextView firmwareVersion = null;
	TextView runtimePbText = null;
	TextView runtimeGasText = null;
	TextView faultStartsText = null;
	LinearLayout extraControlsLayout = null;
	LinearLayout firmwareMessageLayout = null;
	/**
	 * The same connection instance must go to both bindService and unbindService.
	 */
	ServiceConnection connection = new ControllerInfoServiceConnection(this);


	private void bindToService() {
		if (!bound) {
			// bindService returns false when binding fails, which leaves bound false so
			// unbindFromService will not call unbindService.
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
		}
	}


	private void unbindFromService() {
		if (bound) {
			// Cleared before unbinding so a repeated call does nothing.
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, getClass().getName());
		}
	}


	final void refreshStatus() {
		// The firmware-mode check is independent of the connection check below, so both branches
		// can run in one refresh.
		if (service.isFirmwareMode()) {
			if (extraControlsLayout != null) {
				extraControlsLayout.setVisibility(LinearLayout.GONE);
			}
			if (firmwareMessageLayout != null) {
				firmwareMessageLayout.setVisibility(LinearLayout.VISIBLE);
			}
		}
		if (service.isConnected()) {
			if (deviceName != null) {
				deviceName.setText(service.controller.info.getModelLabel());
			}
			if (serialNumber != null) {
				// The serial number is trimmed of leading and trailing whitespace before display.
				serialNumber.setText(service.controller.info.getSerialNumber().trim());
			}
			if (firmwareVersion != null) {
				firmwareVersion.setText(service.controller.info.getVersionString());
			}
			if (runtimePbText != null) {
				runtimePbText.setText(service.controller.info.runTimeOffLabel());
			}
			if (runtimeGasText != null) {
				runtimeGasText.setText(service.controller.info.runTimeOnLabel());
			}
			if (faultStartsText != null) {
				// String.valueOf turns the setting's value into text whatever its numeric type.
				faultStartsText.setText(String.valueOf(service.controller.getSetting(126).getValue()));
			}
		}
	}


	@Override
	public void onDataReceived(int number, byte[] data) {
		ActivityHelper.handleData(number, data, this, service);
		// Only message 17 updates this screen; all other numbers are handled solely by the helper
		// call above.
		switch (number) {
			case 17:
				refreshStatus();
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_informacje_sterownika);
		deviceName = (TextView) findViewById(R.id.tvSterownik);
		serialNumber = (TextView) findViewById(R.id.tvNumerSeryjnySterownika);
		firmwareVersion = (TextView) findViewById(R.id.tvWersjaFirmware);
		runtimePbText = (TextView) findViewById(R.id.tvCzasPracyPb);
		runtimeGasText = (TextView) findViewById(R.id.tvCzasPracyGaz);
		faultStartsText = (TextView) findViewById(R.id.tvStartyAwaryjne);
		extraControlsLayout = (LinearLayout) findViewById(R.id.llKontrolkiDodatkowe);
		firmwareMessageLayout = (LinearLayout) findViewById(R.id.llKomunikatFirmware);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		// Reports the item as handled regardless of what the helper did with it.
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		bindToService();
	}


	@Override
	public void onStop() {
		super.onStop();
		unbindFromService();
	}
}
