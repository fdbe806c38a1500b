/*
 * Shows a fuel map visualization in a FuelMapView driven by data callbacks, with a context menu
 * that changes what the view shows or sends commands. onStart binds to SerwisAplikacji and onStop
 * unbinds and unregisters this client, so the binding is held only between those two calls. Every
 * callback first goes through ActivityHelper.handleData, then the callback code decides whether
 * the view gets full tables, a cursor value, live sensor values or a loss-of-data flag. The
 * context menu is rebuilt from the current visualization type, and onContextItemSelected acts on
 * the item ids added there.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorvevel.DataCallback;
import com.dorvevel.FuelMapView;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.VisualizationType;
import com.dorvevel.fuel.FuelType;
import com.dorvevel.fuel.ObdOption;
import com.dorvevel.utils.ActivityHelper;

public class WizualizacjeActivity extends AppCompatActivity 
	implements DataCallback {
	
	/**
	 * Created in onCreate and set as the content view; the data callbacks and menu handlers all
	 * write to it.
	 */
	FuelMapView visualizationView = null;

	/**
	 * Source of the map arrays, sensor readings and commands used below; unregisterClient is
	 * called on it when unbinding.
	 */
	SerwisAplikacji appService = new SerwisAplikacji();
	
	/**
	 * True only after bindService reported success; it guards both bind and unbind so each runs
	 * once per start/stop pair.
	 */
	boolean isBound = false;

	/**
	 * Counts callback 5 arrivals since the last full table push: starting at 0 it climbs 1,2,3,4,5
	 * over five calls, and the sixth call finds 5, resets it and pushes, so the tables are resent
	 * on every sixth callback 5.
	 */
	int updateCounter = 0;
	
	@Override
	public void onDataReceived(int callback, byte[] data) {
		// Common handling runs for every callback code before the view-specific updates below.
		ActivityHelper.handleData(callback, data, this, appService);

		switch (callback) {
			// Codes 41, 42, 43 and 55 all push the complete petrol, gas and both OBD bank tables
			// to the view.
			case 41:
			case 42:
			case 43:
			case 55:
				visualizationView.setTableData(
					appService.petrolMap, appService.gasMap,
					appService.obdPetrolBank1, appService.obdGasBank1,
					appService.obdPetrolBank2, appService.obdGasBank2);
				break;
			case 17:
				// The cursor value is assigned straight to the field, so a redraw is requested
				// explicitly afterwards.
				visualizationView.cursorValue = appService.getCursorValue();
				visualizationView.requestRedraw();
				break;
			// Codes 7 and 8 both only clear hasData; code 5 sets it again.
			case 7:
				visualizationView.hasData = false;
				break;
			case 8:
				visualizationView.hasData = false;
				break;
			case 5:
				// the whole map is passed again only every few cycles
				if(updateCounter >= 5) {
					updateCounter = 0;
					visualizationView.setTableData(
						appService.petrolMap, appService.gasMap,
						appService.obdPetrolBank1, appService.obdGasBank1,
						appService.obdPetrolBank2, appService.obdGasBank2);
				} else {
					++updateCounter;
				}
				
				// The selected cell is updated on every callback 5, whether or not the tables were
				// resent this time.
				visualizationView.setSelectedCell(
							appService.getMapColumn(),
							appService.getMapRow());
				
				int obciazenie, reducerTemp, gasTemp;
				float gasPressure;
				
				// the int casts truncate toward zero, e.g. 37.9 becomes 37, while gasPressure keeps its
				// fraction
				obciazenie = (int) appService.controller.getSensor(2).getValue();
				reducerTemp = (int) appService.controller.getSensor(5).getValue();
				gasTemp = (int) appService.controller.getSensor(6).getValue();
				gasPressure = (float) appService.controller.getSensor(4).getValue();
				
				// hasData is set only after the live values are in place.
				visualizationView.setLiveValues(obciazenie, appService.getCurrentInjectionTime(), reducerTemp, gasTemp, gasPressure);
				visualizationView.hasData = true;
				break;
		}
	}
	
	/**
	 * The same connection instance is passed to bindService and unbindService, which Android
	 * requires for unbinding.
	 */
	ServiceConnection serviceConnection = new WizualizacjeServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title stays empty until selectVisualization sets one for a matching type.
		setTitle("");

		ActivityHelper.prepareActivity(this);
		
		visualizationView = new FuelMapView(this);
		setContentView(visualizationView);
		// Registration makes a long press on the view open the menu built in onCreateContextMenu.
		registerForContextMenu(visualizationView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt on each opening; item ids are the keys onContextItemSelected
		// switches on, and with every order argument 0 the items show in the order they are added.
		menu.clear();
		menu.clearHeader();
		menu.setHeaderTitle(getString(R.string.menu_settings));

		if (visualizationView.getRodzajWizualizacji() == VisualizationType.rwTabela) {
			menu.add(0, 0, 0, getString(R.string.mapaPbGaz));
			menu.add(0, 1, 0, getString(R.string.mapaPb));
			menu.add(0, 2, 0, getString(R.string.mapaGaz));
			menu.add(0, 8, 0, getString(R.string.tabelaSzczegolowa));
			menu.add(0, 3, 0, getString(R.string.suwaki));
			menu.add(0, 4, 0, getString(R.string.kasujMapaPB));
			menu.add(0, 5, 0, getString(R.string.kasujMapaGaz));
			menu.add(0, 6, 0, getString(R.string.zmienTrybPracy));
			menu.add(0, 7, 0, getString(R.string.parametry_biezace));
			// The id 17 toggle is offered only in the table view and only when the table type is
			// rtBenzynaGaz.
			if((FuelMapView.getRodzajTabeli() == FuelType.rtBenzynaGaz)) {
				menu.add(0, 17, 0, getString(R.string.wartoscMSProcent));
			}
		} else if (visualizationView.getRodzajWizualizacji() == VisualizationType.rwTabelaOBD) {
			// The OBD table adds bank choices 13, 14 and 16 and offers OBD correction resets 9 and
			// 10 in place of the map clears 4 and 5.
			menu.add(0, 13, 0, getString(R.string.obdB1));
			menu.add(0, 14, 0, getString(R.string.obdB2));
			menu.add(0, 16, 0, getString(R.string.obdB1iB2));
			menu.add(0, 0, 0, getString(R.string.mapaPbGaz));
			menu.add(0, 1, 0, getString(R.string.mapaPb));
			menu.add(0, 2, 0, getString(R.string.mapaGaz));
			menu.add(0, 8, 0, getString(R.string.tabelaSzczegolowa));
			menu.add(0, 3, 0, getString(R.string.suwaki));
			menu.add(0, 9, 0, getString(R.string.kasujKorektyOBDPB));
			menu.add(0, 10, 0, getString(R.string.kasujKorektyOBDGaz));
			menu.add(0, 6, 0, getString(R.string.zmienTrybPracy));
			menu.add(0, 7, 0, getString(R.string.parametry_biezace));
		} else if (visualizationView.getRodzajWizualizacji() != VisualizationType.rwBrak) {
			// Other types except rwBrak get only sliders, map clears, mode change and current
			// parameters; rwBrak leaves the menu with its header alone.
			menu.add(0, 3, 0, getString(R.string.suwaki));
			menu.add(0, 4, 0, getString(R.string.kasujMapaPB));
			menu.add(0, 5, 0, getString(R.string.kasujMapaGaz));
			menu.add(0, 6, 0, getString(R.string.zmienTrybPracy));
			menu.add(0, 7, 0, getString(R.string.parametry_biezace));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids not listed, such as 11, 12 or 15, do nothing, and every item is reported as handled.
		switch (item.getItemId()) {
			case 0:
				visualizationView.setFuelType(FuelType.rtBenzynaGaz);
				break;
			case 1:
				visualizationView.setFuelType(FuelType.rtBenzyna);
				break;
			case 2:
				visualizationView.setFuelType(FuelType.rtGaz);
				break;
			case 3:
				startActivity(new Intent(this, SuwakiActivity.class));
				break;
			case 4:
				// Clearing asks for confirmation first; the positive listener does the clear, and
				// the null negative listener just dismisses the dialog.
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("GASDROID")
					.setMessage(R.string.pytanieKasowanieMapyPb)
					.setPositiveButton(R.string.tak,
					new WizualizacjeClearPetrolMapListener(this))
					.setNegativeButton(R.string.nie, null).show();
				break;
			case 5:
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("GASDROID")
					.setMessage(R.string.pytanieKasowanieMapyGazu)
					.setPositiveButton(R.string.tak,
					new WizualizacjeClearGasMapListener(this))
					.setNegativeButton(R.string.nie, null).show();
				break;
			case 6:
				appService.changeWorkMode();
				break;
			case 7:
				Intent intent = new Intent(this, ParametryBiezace.class);
				// ParametryBiezace is started with the extra "id" set to 1.
				intent.putExtra("id", 1);
				startActivity(intent);
				break;
			case 8:
				visualizationView.toggleValues();
				break;
			case 9:
				appService.resetObdCorrectionsPb();
				break;
			case 10:
				appService.resetObdCorrectionsGas();
				break;
			case 13:
				visualizationView.setObdBank(ObdOption.rbobdB1);
				break;
			case 14:
				visualizationView.setObdBank(ObdOption.rbobdB2);
				break;
			case 16:
				visualizationView.setObdBank(ObdOption.rbobdB1iB2);
				break;
			case 17:
				visualizationView.toggleDecimal();
				break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored and the method always reports the item as handled.
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, appService);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	/**
	 * Takes an enum ordinal; a value matching none of the five listed constants leaves both title
	 * and view unchanged.
	 */
	void selectVisualization(int visualizationType) {
		if (visualizationType == VisualizationType.rwTabela.ordinal()) {
			setTitle(getString(R.string.tabela));
			visualizationView.setVisualizationType(VisualizationType.rwTabela);
		} else if (visualizationType == VisualizationType.rwSlupki.ordinal()) {
			setTitle(getString(R.string.slupki));
			visualizationView.setVisualizationType(VisualizationType.rwSlupki);
		} else if (visualizationType == VisualizationType.rwWykresy2d.ordinal()) {
			setTitle(getString(R.string.wykres2D));
			visualizationView.setVisualizationType(VisualizationType.rwWykresy2d);
		} else if (visualizationType == VisualizationType.rwCzasy.ordinal()) {
			setTitle(getString(R.string.wykresCzasy));
			visualizationView.setVisualizationType(VisualizationType.rwCzasy);
		} else if (visualizationType == VisualizationType.rwTabelaOBD
				.ordinal()) {
			setTitle(getString(R.string.tabelaOBD));
			visualizationView.setVisualizationType(VisualizationType.rwTabelaOBD);
		}
	}

	private void bindToService() {
		 
		// the flag prevents a second bind; it is set when bindService makes the binding
		if (!isBound) {
			// bindService returns false when the bind fails, which leaves isBound false so the
			// next onStart tries again.
			isBound = bindService(new Intent(this, SerwisAplikacji.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		bindToService();
	}
	
	private void unbindFromService() {
		// The flag is cleared before unbinding, so a second stop without a new bind does nothing.
		if (isBound) {
			isBound = false;
			unbindService(serviceConnection);
			appService.unregisterClient(this, getClass().getName());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unbinding here pairs with the bind in onStart.
		unbindFromService();
	}
}
