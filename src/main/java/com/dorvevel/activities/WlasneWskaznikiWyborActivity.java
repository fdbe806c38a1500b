/*
 * Lets the user pick indicators from a list built from the controller's sensors and, when OBD is
 * enabled and connected, its active PIDs. Each entry is an IndicatorState with an id, a title and
 * an active flag, and loadIndicatorList counts the active ones into selectedCount. setupView loads
 * the list, clears the selection when it should not be remembered, wires the preview button and
 * opens the preview automatically at most once. Preferences are read in onCreate, binding happens
 * in onStart, and unbinding with client unregistration in onStop.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorvevel.ConnectionState;
import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.fuel.IndicatorState;
import com.dorvevel.settings.WskaznikiSettings;
import com.dorvevel.utils.ActivityHelper;

import java.util.ArrayList;

public class WlasneWskaznikiWyborActivity
	extends AppCompatActivity implements DataCallback {
	
	Button showButton;
	Button clearButton;

	ListView listView;

	SerwisAplikacji appService = new SerwisAplikacji();

	boolean isBound = false;

	WskaznikiListAdapter adapter = null;
	
	/**
	 * limit holds 6; selectedCount is recomputed by loadIndicatorList and zeroed by
	 * clearSelection.
	 */
	int limit = 6;
	int selectedCount = 0;
	
	private boolean rememberSelection = true;
	private boolean showIndicators = false;
	
	/**
	 * Once true, setupView never triggers the preview by itself again for this activity instance.
	 */
	private boolean previewShown = false;
	
	ServiceConnection serviceConnection = new WlasneWskaznikiWyborServiceConnection(this);
	
	void setupView() {
		// The list is loaded first because clearSelection works on the adapter it creates.
		loadIndicatorList();
		
		if(rememberSelection == false) {
			clearSelection();
		}

		showButton.setOnClickListener(new WskaznikiPreviewClickListener(this));
		
		// the preview is opened automatically only the first time
		if(previewShown == false && showIndicators) {
			previewShown = true;
			showButton.performClick();
		}
		
		// Set even when no preview was opened, so a later setupView does not auto-open it either.
		previewShown = true;
	}
	
	private void clearSelection() {
		// Each entry's active flag is cleared, then the adapter is told to redraw the list.
		ArrayList<IndicatorState> items = adapter.items;
		IndicatorState indicator;

		for(int i = 0; i < items.size(); ++i) {
			indicator = items.get(i);
			indicator.setActive(false);
		}
		
		selectedCount = 0;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A fresh list is built on each call in a fixed order: ids 1 to 9, then 11 if a temperature
	 * sensor exists, 10, and 12 if a rail pressure sensor exists; e.g. with neither optional
	 * sensor and OBD off there are 10 entries.
	 */
	private void loadIndicatorList() {
		ArrayList list = new ArrayList();
		IndicatorState wskaznik;
		
		selectedCount = 0;
		
		wskaznik =
			new IndicatorState(getBaseContext(), 1,
				R.string.pbObroty);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 2,
				R.string.pbObciazenie);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 3,
				R.string.pbCisnienieKolektora);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 4,
				R.string.pbCisnienieGazu);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 5, R.string.pbTRed);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 6, R.string.pbTGaz);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 7, R.string.pbL1);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 8, R.string.pbL2);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		wskaznik =
			new IndicatorState(getBaseContext(), 9, R.string.pbPoziomGazu);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
	
		if(appService.controller.hasTemperatureSensor()) {
			wskaznik =
				new IndicatorState(getBaseContext(), 11, R.string.pbTempSter);
			selectedCount += wskaznik.isActive() ? 1 : 0;
			list.add(wskaznik);
		}
		
		wskaznik =
			new IndicatorState(getBaseContext(), 10, R.string.pbNapiecieAk);
		selectedCount += wskaznik.isActive() ? 1 : 0;
		list.add(wskaznik);
		
		if (appService.controller.hasRailPressureSensor()) {
			wskaznik =
				new IndicatorState(getBaseContext(), 12, R.string.pbCisListwa);
			selectedCount += wskaznik.isActive() ? 1 : 0;
			list.add(wskaznik);
		}
		
		// PID entries need OBD enabled and connected, and each PID is added only if obd reports it
		// active; its id is 1000 plus the PID, e.g. 1008 for PID 8.
		if(appService.isObdEnabled() && appService.obdConnectionState == ConnectionState.spObdPolaczony) {
			if(appService.obd.isActive(3)) {
				wskaznik = new IndicatorState(
					getBaseContext(), 1003, R.string.pid0x03);
				selectedCount += wskaznik.isActive() ? 1 : 0;
				list.add(wskaznik);
			}
			
			if(appService.obd.isActive(6)) {
				wskaznik = new IndicatorState(
					getBaseContext(), 1006, R.string.pid0x06);
				selectedCount += wskaznik.isActive() ? 1 : 0;
				list.add(wskaznik);
			}
			
			if(appService.obd.isActive(7)) {
				wskaznik = new IndicatorState(
					getBaseContext(), 1007, R.string.pid0x07);
				selectedCount += wskaznik.isActive() ? 1 : 0;
				list.add(wskaznik);
			}
			
			if(appService.obd.isActive(8)) {
				wskaznik = new IndicatorState(
					getBaseContext(), 1008, R.string.pid0x08);
				selectedCount += wskaznik.isActive() ? 1 : 0;
				list.add(wskaznik);
			}
			
			if(appService.obd.isActive(9)) {
				wskaznik = new IndicatorState(
					getBaseContext(), 1009, R.string.pid0x09);
				selectedCount += wskaznik.isActive() ? 1 : 0;
				list.add(wskaznik);
			}
		}
		
		// A new adapter replaces any earlier one, and the item click listener is attached again to
		// the list.
		adapter = new WskaznikiListAdapter(
			this, this, R.layout.listview_wskazniki, list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new WskaznikiItemClickListener(this));
	}

	/**
	 * Has the public View-argument signature of a layout onClick handler.
	 */
	public void onBtnWyczysc(View view) {
		clearSelection();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_wskazniki_wybor);

		showButton = (Button) findViewById(R.id.btPodglad);
		clearButton = (Button) findViewById(R.id.btWyczysc);
		listView = (ListView) findViewById(R.id.lvListaWskaznikow);

		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(this);
		// read before setupView (on connect), which depends on both values
		rememberSelection =
			prefs.getBoolean("pamietajWskazniki", rememberSelection);
		showIndicators =
			prefs.getBoolean("wyswietlWskazniki", showIndicators);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wlasne_wskazniki, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is handled here; other items go to the superclass.
		boolean result = false;
		
		switch(item.getItemId()) {
			case R.id.ustawienia_wskaznikow:
				Intent i = new Intent(getBaseContext(), WskaznikiSettings.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onDataReceived(int callback, byte[] data) {
		// Only the common handling runs; data callbacks do not change the list.
		ActivityHelper.handleData(callback, data, this, appService);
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
	
	private void bindToService() {
		if(!isBound) {
			// The bindService result is kept, so a failed bind is retried on the next onStart.
			isBound = bindService(new Intent(this, SerwisAplikacji.class),
				serviceConnection,
				Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService() {
		// The flag is cleared before unbinding; the client is unregistered by this class's name.
		if (isBound) {
			isBound = false;
			unbindService(serviceConnection);
			appService.unregisterClient(
				this,
				WlasneWskaznikiWyborActivity.this.getClass().getName());
		}
	}
}
