/*
 * Shows the app's general settings: reads two SharedPreferences files, "pbluetooth" and "pOgolne",
 * into a device label and five checkboxes, and writes values back through small commit-based
 * helpers. Picking a device comes back through onActivityResult, which stores the interface type
 * and the matching device id, then redraws the screen from preferences. The listener objects
 * created in onCreate get this activity, so they can reach its package-visible members. The
 * activity binds SerwisAplikacji in onStart and unbinds it in onStop. The bound flag keeps those
 * two calls paired, and data pushed by the service is passed to ActivityHelper.handleData.
 */
package com.dorvevel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class UstawieniaAplikacjActivity extends AppCompatActivity implements DataCallback
{

	private TextView chosenDeviceLabel = null;
	private CheckBox btStartCheck = null;
	private CheckBox autoConnectCheck = null;
	private CheckBox confirmExitCheck = null;
	private CheckBox colorNotifCheck = null;
	private CheckBox connectDialogCheck = null;

	/**
	 * Created here with new, so unbindAppService has an object to call unregisterClient on even
	 * before any connection callback runs.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * Holds the result of bindService, so a failed bind is never followed by unbindService.
	 */
	boolean bound = false;
	ServiceConnection serviceConnection = new UstawieniaAplikacjServiceConnection(this);
	
	/**
	 * Package-visible, unlike the private savers below. commit writes the value before returning,
	 * so a refresh that runs right after it reads the new value.
	 */
	void savePreference(String prefsName, String key, boolean value)
	{

		SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}
	
	/**
	 * Bluetooth and FTDI devices are kept under separate keys in "pbluetooth", so choosing one
	 * interface type does not erase the device saved for the other.
	 */
	private void saveBluetoothDevice(String device)
	{

		SharedPreferences settings = getSharedPreferences("pbluetooth", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pWybranyBluetooth", device);
		editor.commit();

	}
	
	private void saveFtdiDevice(String device)
	{

		SharedPreferences settings = getSharedPreferences("pbluetooth", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pWybranyFtdi", device);
		editor.commit();

	}
	
	private void saveInterfaceType(String type)
	{

		SharedPreferences settings = getSharedPreferences("pbluetooth", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pRodzajInterfejsu", type);
		editor.commit();

	}

	private void bindAppService()
	{

		if (!bound)
		{
			// If bindService returns false, bound stays false and the next onStart tries again.
			bound = bindService(new Intent(this, SerwisAplikacji.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	private void unbindAppService()
	{

		if (bound)
		{
			// The flag is cleared first, so a second call does nothing.
			bound = false;
			unbindService(serviceConnection);
			service.unregisterClient(this, getClass().getName());
		}

	}

	@SuppressLint("NewApi")
	private void refreshSettingsView()
	{

		String interfaceType, btDevice, ftdiDevice, interfaceDevice = "";
		boolean btStart, autoConnect, confirmExit, colorNotif, connectDialog;

		// Every string read defaults to "", so an unset interface type falls through to the final
		// else branch and shows the prompt.
		interfaceType = getSharedPreferences("pbluetooth", MODE_PRIVATE).getString("pRodzajInterfejsu", "");
		ftdiDevice = getSharedPreferences("pbluetooth", MODE_PRIVATE).getString("pWybranyFtdi", "");
		btDevice = getSharedPreferences("pbluetooth", MODE_PRIVATE).getString("pWybranyBluetooth", "");

		// btStart is read from "pbluetooth", while the other four flags come from "pOgolne". Each
		// falls back to a bool resource when its key is missing.
		btStart = getSharedPreferences("pbluetooth", MODE_PRIVATE).getBoolean(
				"pBluetoothStart",
				getBaseContext().getResources().getBoolean(R.bool.uzyc_autopolaczenia_default));
		
		autoConnect = getSharedPreferences("pOgolne", MODE_PRIVATE).getBoolean(
				"pAutoPolaczenie",
				getBaseContext().getResources().getBoolean(R.bool.uzyc_autopolaczenia_default));
		
		confirmExit = getSharedPreferences("pOgolne", MODE_PRIVATE).getBoolean("pPotwierdzWyjscie",
				getBaseContext().getResources().getBoolean(R.bool.potwierdz_wyjscie_default));
		
		colorNotif = getSharedPreferences("pOgolne", MODE_PRIVATE).getBoolean("pKolorujPowiadomienia",
				getBaseContext().getResources().getBoolean(R.bool.koloruj_powiadomienia_default));
		
		connectDialog = getSharedPreferences("pOgolne", MODE_PRIVATE).getBoolean("pPokazDialogPolaczenia",
				getBaseContext().getResources().getBoolean(R.bool.pokaz_dialog_laczenia_default));

		// "b" = Bluetooth, "f" = FTDI; show the device stored for the chosen interface
		if (interfaceType.equals("b"))
		{
			interfaceDevice = btDevice;
		}
		else if (interfaceType.equals("f"))
		{
			interfaceDevice = ftdiDevice;
		}
		else{
			interfaceDevice = "";
		}

		// Example: type "b" with no saved address gives "", so the prompt is shown with black text
		// on the fixed colour. Type "f" with a saved serial shows that serial in white on black.
		if (interfaceDevice.isEmpty())
		{
			chosenDeviceLabel.setText(getString(R.string.wybierzInterfejsKlik));
			chosenDeviceLabel.setTextColor(Color.BLACK);
			chosenDeviceLabel.setBackgroundColor(Color.parseColor("#FAC736"));
		}
		else
		{
			chosenDeviceLabel.setText(interfaceDevice);
			chosenDeviceLabel.setTextColor(Color.WHITE);
			chosenDeviceLabel.setBackgroundColor(Color.BLACK);
		}

		btStartCheck.setChecked(btStart);
		autoConnectCheck.setChecked(autoConnect);
		confirmExitCheck.setChecked(confirmExit);
		colorNotifCheck.setChecked(colorNotif);
		connectDialogCheck.setChecked(connectDialog);
	}

	@Override
	public void onDataReceived(int type, byte[] data)
	{
		ActivityHelper.handleData(type, data, this,  service);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// Only request code 1 is handled. Other codes, and results other than RESULT_OK, leave the
		// preferences unchanged.
		switch (requestCode)
		{
			case 1:
				if (resultCode == RESULT_OK)
				{
					// The extras from DeviceList_activity carry the interface type plus either an
					// address or a serial, depending on that type.
					String interfaceType = intent.getExtras().getString(DeviceList_activity.EXTRA_CONNECTION_TYPE);

					if (interfaceType.equals("b"))
					{
						saveBluetoothDevice(intent.getExtras().getString(DeviceList_activity.EXTRA_DEVICE_ADDRESS));
					}
					else if (interfaceType.equals("f"))
					{
						saveFtdiDevice(intent.getExtras().getString(DeviceList_activity.EXTRA_FTDI_SERIAL));
					}

					// The type is saved even when it is neither "b" nor "f". In that case no
					// device is stored and the refresh shows the prompt. It is saved before
					// refreshSettingsView, so the refresh sees the new type and device together.
					saveInterfaceType(interfaceType);
					refreshSettingsView();
				}

				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		ActivityHelper.prepareActivity(this);
		
		setContentView(R.layout.activity_ustawienia_aplikacji);
		chosenDeviceLabel = (TextView) findViewById(R.id.tvWybranyBluetooth);
		btStartCheck = (CheckBox) findViewById(R.id.chbxBtStart);
		autoConnectCheck = (CheckBox) findViewById(R.id.chbxAutoPolaczenie);
		confirmExitCheck = (CheckBox) findViewById(R.id.chbxPotwierdzWyjscie);
		colorNotifCheck = (CheckBox) findViewById(R.id.chbxKolorujIkonePowiadomienia);
		connectDialogCheck = (CheckBox) findViewById(R.id.chbxDialogPolaczenia);
		
		// This runs before the checkbox listeners are attached, so loading the saved values does
		// not fire those listeners or write anything back.
		refreshSettingsView();
		btStartCheck.setOnCheckedChangeListener(new UstawieniaAplikacjBluetoothListener(this));
		autoConnectCheck.setOnCheckedChangeListener(new UstawieniaAplikacjAutoConnectListener(this));
		confirmExitCheck.setOnCheckedChangeListener(new UstawieniaAplikacjConfirmExitListener(this));
		colorNotifCheck.setOnCheckedChangeListener(new UstawieniaAplikacjColorNotifyListener(this));
		connectDialogCheck.setOnCheckedChangeListener(new UstawieniaAplikacjConnectionDialogListener(this));
		chosenDeviceLabel.setOnClickListener(new UstawieniaAplikacjInterfaceClickListener(this));

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu,  this);
		// Returning true makes the menu built by ActivityHelper visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		// Returns true for every item, marking it handled whatever ActivityHelper did with it.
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
		bindAppService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unbindAppService();
	}


}
