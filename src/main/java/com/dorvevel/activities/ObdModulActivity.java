/*
 * Shows the OBD module's program state, serial number and firmware version, all read from
 * service.moduleInfo. The activity binds to SerwisAplikacji between onStart and onStop and passes
 * each message to ActivityHelper.handleData. On message 44 it redraws the three text views through
 * updateStatus. On stop it switches service refreshing off before unbinding.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

/**
 * Activity displaying module information
 */
public class ObdModulActivity extends AppCompatActivity implements DataCallback
{

	TextView serialNumberView = null;
	TextView firmwareView = null;
	TextView statusView = null;

	/**
	 * Created with the activity, so updateStatus and unregisterClient have a non-null target
	 * before the connection reports.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * True only between a successful bindService and the next unbind, which prevents a double bind
	 * or unbind.
	 */
	boolean bound = false;

	ServiceConnection connection = new ObdModulServiceConnection(this);

	/**
	 * Performs service binding
	 */
	private void bindToService()
	{
		if (bound == false)
		{
			Intent intent = new Intent(this, SerwisAplikacji.class);
			bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds from service and unregisters data callback
	 */
	private void unbindFromService()
	{
		if (bound)
		{
			// Clearing the flag first makes a repeated call do nothing.
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * Updates application info screen with received information from the module
	 */
	final void updateStatus()
	{

		// Values are shown only when the service is connected and a module is present. Otherwise
		// all three fields show "-" and the status background becomes transparent with white text.
		if ((service.isConnected() == true) && (service.isObdModulePresent() == true))
		{
			// programState 0 shows green OK, and 1, 2 and 3 show red with their own message. Any
			// other value leaves the status view as it was, while serial number and firmware are
			// still written.
			switch (service.moduleInfo.programState)
			{
			case 0:
				statusView.setBackgroundColor(Color.GREEN);
				statusView.setTextColor(Color.BLACK);
				statusView.setText(R.string.obdProgramOK);
				break;

			case 1:
				statusView.setBackgroundColor(Color.RED);
				statusView.setTextColor(Color.BLACK);
				statusView.setText(R.string.obdProgramNieUkonczono);
				break;

			case 2:
				statusView.setBackgroundColor(Color.RED);
				statusView.setTextColor(Color.BLACK);
				statusView.setText(R.string.obdProgramZlaDlugoscPliku);
				break;

			case 3:
				statusView.setBackgroundColor(Color.RED);
				statusView.setTextColor(Color.BLACK);
				statusView.setText(R.string.obdProgramBladSum);
			}

			// Surrounding whitespace is trimmed from moduleInfo.name; a null name would throw
			// here.
			serialNumberView.setText(service.moduleInfo.name.trim());
			firmwareView.setText(service.moduleInfo.versionText);
		}
		else
		{
			statusView.setText("-");
			statusView.setBackgroundColor(Color.TRANSPARENT);
			statusView.setTextColor(Color.WHITE);
			serialNumberView.setText("-");
			firmwareView.setText("-");
		}
	}

	@Override
	public void onDataReceived(int msgType, byte[] data)
	{
		ActivityHelper.handleData(msgType, data, this, service);
		switch (msgType)
		{
		// Only message 44 redraws the module info; other types get just the shared ActivityHelper
		// handling.
		case 44:
			updateStatus();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.obdScannerTechOBD);

		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_obdmodul);

		// Views are looked up after setContentView; updateStatus writes to all three, so they must
		// exist before message 44 arrives.
		statusView = (TextView) findViewById(R.id.tvStanProgramuModulObd);
		serialNumberView = (TextView) findViewById(R.id.tvNumerSeryjnyModuluOBD);
		firmwareView = (TextView) findViewById(R.id.tvWersjaFirmwareModulOBD);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Binding follows the visible lifetime, paired with the unbind in onStop.
		bindToService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Refresh is turned off while the service reference is still the bound one, before
		// unbinding, unless Android lost the service.
		if (service != null) {
			service.setRefreshing(false);
		}
		unbindFromService();
	}

}
