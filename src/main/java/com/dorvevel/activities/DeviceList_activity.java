/*
 * Lists paired Bluetooth devices and attached FTDI USB serial devices so the user can pick one to
 * connect through. onStart binds to SerwisAplikacji and fills both lists. Callbacks 63, 64 and 65
 * refill them, and a refresh button reloads the FTDI list alone. Picks go to the two item click
 * listeners. The result stays RESULT_CANCELED unless something else sets it.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;
import com.ftdi.j2xx.D2xxManager;

import java.util.Set;

public class DeviceList_activity extends AppCompatActivity implements com.dorvevel.DataCallback {
	/**
	 * Key names for intent extras that describe the chosen device and the connection kind.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_INFO = "device_name";
	public static String EXTRA_FTDI_SERIAL = "ftdi_address";
	public static String EXTRA_FTDI_NAME = "ftdi_name";
	public static String EXTRA_CONNECTION_TYPE = "interface_kind";
	boolean bound = false;

	TextView noBluetoothText = null;
	TextView noFtdiText = null;
	ListView bluetoothList = null;
	ListView ftdiList = null;
	private ArrayAdapter bluetoothListAdapter = null;
	private ArrayAdapter ftdiAdapter = null;

	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection connection = new DeviceListServiceConnection(this);
	
	private AdapterView.OnItemClickListener bluetoothClickListener = new DeviceListBluetoothItemClickListener(this);
	
	private AdapterView.OnItemClickListener ftdiClickListener = new DeviceListFtdiItemClickListener(this);
	
	private void bindToService(){
		if(!bound)
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService(){
		if (bound){
			bound = false;
			this.unbindService(this.connection);
			this.service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * Clears the adapter first, so a reload replaces entries rather than adding to them. With FTDI
	 * support, createDeviceInfoList returns the count and getDeviceInfoList fills an array of that
	 * size. Each node then becomes "serial - description", so two attached devices give two rows
	 * and hide the text. Zero devices shows brakUrzadzenFTDI, and no support shows
	 * brakWsparciaFTDI.
	 */
	private void loadFtdiDevices(){
		ftdiAdapter.clear();
		if(this.service.isFtdiSupported()){
			int deviceCount = SerwisAplikacji.ftdiManager.createDeviceInfoList(this);
			D2xxManager.FtDeviceInfoListNode[] deviceNodes = new D2xxManager.FtDeviceInfoListNode[deviceCount];
			SerwisAplikacji.ftdiManager.getDeviceInfoList(deviceCount, deviceNodes);
			if (deviceNodes.length > 0){
				noFtdiText.setVisibility(View.GONE);
				for (int x = 0; x < deviceCount; x++) {
					ftdiAdapter.add(deviceNodes[x].serialNumber + " - " + deviceNodes[x].description);
				}
			}
			else {
				noFtdiText.setVisibility(View.VISIBLE);
				noFtdiText.setText(R.string.brakUrzadzenFTDI);
			}
		}
		else{
			noFtdiText.setVisibility(View.VISIBLE);
			noFtdiText.setText(R.string.brakWsparciaFTDI);
		}
	}

	/**
	 * Hides the FTDI text first; the loadFtdiDevices call at the end sets its final state.
	 * getDefaultAdapter returns null on hardware without Bluetooth. Both that case and an empty
	 * bonded set hide the list and show the text. Otherwise each bonded device becomes "name -
	 * address" in the set's iteration order.
	 */
	final void loadBluetoothDevices(){
		noFtdiText.setVisibility(View.GONE);
		bluetoothListAdapter.clear();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null){
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices.size() > 0){
				noBluetoothText.setVisibility(View.GONE);
				bluetoothList.setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices){
					bluetoothListAdapter.add(device.getName() + " - " + device.getAddress());
				}
			}
			else {
				noBluetoothText.setVisibility(View.VISIBLE);
				bluetoothList.setVisibility(View.GONE);
			}
		}
		else {
			noBluetoothText.setVisibility(View.VISIBLE);
			bluetoothList.setVisibility(View.GONE);
		}
		loadFtdiDevices();
	}

	@Override
	public void onDataReceived(int what, byte[] data) {
		ActivityHelper.handleData(what, data, DeviceList_activity.this, this.service);
		// Any of these three codes reloads both lists, since loadBluetoothDevices ends by calling
		// loadFtdiDevices.
		if (what == 63 || what == 65 || what == 64)
			this.loadBluetoothDevices();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Set up front, so leaving without a pick reports a cancel to the caller.
		this.setResult(Activity.RESULT_CANCELED);
		
		this.bluetoothListAdapter = new ArrayAdapter(this, R.layout.device_name);
		this.ftdiAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		
		this.bluetoothList = (ListView)this.findViewById(R.id.urzadzenia_bt);
		this.bluetoothList.setAdapter(this.bluetoothListAdapter);
		this.bluetoothList.setOnItemClickListener(this.bluetoothClickListener);
		
		this.ftdiList = (ListView)this.findViewById(R.id.urzadzenia_ftdi);
		this.ftdiList.setAdapter(this.ftdiAdapter);
		this.ftdiList.setOnItemClickListener(this.ftdiClickListener);
		
		this.noBluetoothText = (TextView)this.findViewById(R.id.tvBrakUrzadzenBT);
		this.noFtdiText = (TextView)this.findViewById(R.id.tvBrakUrzadzenFtdi);

		ActivityHelper.prepareActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindFromService();
	}

	@Override
	public void onStart() {
		super.onStart();
		bindToService();
		// Runs after onCreate has set up the views and adapters it uses. It does not wait for
		// binding: isFtdiSupported is asked of whatever object the service field holds at that
		// moment.
		loadBluetoothDevices();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	public void onOdswiezFtdiClick(View v){
		loadFtdiDevices();
	}
	
	/**
	 * Opens the system Bluetooth settings. On return this activity goes through onStart again,
	 * which reloads the paired list.
	 */
	public void ustawieniaBluetoothClick(View v)
	{
		Intent intentOpenBluetoothSettings = new Intent();
		intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intentOpenBluetoothSettings);
	}
}
