/*
 * Shows the correction screen: a FuelMapView chart of the petrol and gas maps with rpm,
 * temperature or pressure correction curves, plus rows of live parameters, injection times and OBD
 * PIDs. The activity binds to SerwisAplikacji in onStart and unbinds in onStop, and the service
 * delivers numbered events to onDataReceived. Event 17 rebuilds the rows and re-enters the current
 * visualization mode, while event 5 refreshes row text, alarm colours and the chart's live values.
 * Volume keys move the selection on the chart and save an edited rpm map, and the options menu
 * offers reset and point-editing items for the current mode.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.ConnectionState;
import com.dorvevel.FuelMapView;
import com.dorvevel.VisualizationType;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity for correction visualization and adjustment.
 * Shows FuelMapView with correction data and the current parameters.
 */
public class KorektyActivity extends AppCompatActivity implements
		DataCallback {

	TextView statusView = null;
	/**
	 * Rows built by createRow; each view id is a parameter number that onDataReceived passes back
	 * to getParameterText on every event 5.
	 */
	private List singleRows = new LinkedList();
	/**
	 * Rows built by createPidRow, whose view ids hold PID numbers shifted by 255.
	 */
	private List pidRows = new LinkedList();
	/**
	 * Rows built by createInjectionRow; each view id is the first of a consecutive id pair, read
	 * back as id and id + 1.
	 */
	private List injectionTimeRows = new LinkedList();
	LayoutInflater inflater = null;
	FuelMapView chart = null;
	SerwisAplikacji service = new SerwisAplikacji();
	boolean bound = false;
	/**
	 * Counts event 5 arrivals between pushes of table data to the chart; see onDataReceived.
	 */
	int cykle = 0;
	/**
	 * Static, so whether the parameter panel is shown survives recreation of this activity;
	 * toggleParams writes it and buildParamRows reapplies it.
	 */
	private static boolean paramsVisible = true;

	ServiceConnection connection = new CorrectionsServiceConnection(this);

	/**
	 * Inflates one name/value row, fills its value from the service at once, and records the row
	 * so later events can refresh it. The caller must add the returned view to a container itself.
	 */
	private View createRow(int id, String nazwa) {
		View kontrolka = inflater.inflate(R.layout.pb_kontrolka, null);
		TextView tvNazwa = (TextView) kontrolka
				.findViewById(R.id.pbktxtNazwa);
		TextView tvWartosc = (TextView) kontrolka
				.findViewById(R.id.pbtxtWartosc);
		tvNazwa.setTextSize(12);
		tvWartosc.setTextSize(12);
		tvNazwa.setText(nazwa);
		tvWartosc.setText(service.getParameterText(id));
		kontrolka.setId(id);

		singleRows.add(kontrolka);

		return kontrolka;
	}

	/**
	 * Only idB is stored as the view id, and the update in onDataReceived reads idB and idB + 1,
	 * so idG must always be idB + 1 (13/14, 15/16 and so on) or the second column shows the wrong
	 * value. Values stay empty until the next event 5, and the image is hidden here.
	 */
	private View createInjectionRow(int idB, String nazwaB, int idG, String nazwaG) {
		View kontrolka = inflater.inflate(R.layout.pb_kontrolka_czasy_wtrysku, null);
		ImageView img = (ImageView) kontrolka.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		TextView tvBNazwa = (TextView) kontrolka.findViewById(R.id.tvBNazwa);
		TextView tvGNazwa = (TextView) kontrolka.findViewById(R.id.tvGNazwa);
		TextView tvBWartosc = (TextView) kontrolka.findViewById(R.id.tvBWartosc);
		TextView tvGWartosc = (TextView) kontrolka.findViewById(R.id.tvGWartosc);
		tvBNazwa.setText(nazwaB);
		tvGNazwa.setText(nazwaG);
		tvBNazwa.setTextSize(12);
		tvGNazwa.setTextSize(12);
		tvBWartosc.setTextSize(12);
		tvGWartosc.setTextSize(12);
		img.setVisibility(View.GONE);
		kontrolka.setId(idB);

		injectionTimeRows.add(kontrolka);

		return kontrolka;
	}

	/**
	 * Works like createRow, but the value text comes from getPidText and the row is recorded in
	 * pidRows.
	 */
	private View createPidRow(int id, String nazwa) {
		View kontrolka = inflater.inflate(R.layout.pb_kontrolka, null);
		TextView tvNazwa = (TextView) kontrolka
				.findViewById(R.id.pbktxtNazwa);
		TextView tvWartosc = (TextView) kontrolka
				.findViewById(R.id.pbtxtWartosc);
		tvNazwa.setTextSize(12);
		tvWartosc.setTextSize(12);
		tvNazwa.setText(nazwa);
		tvWartosc.setText(service.getPidText(id, true));
		// PID rows use ids offset by 255 so they do not clash with parameter rows
		kontrolka.setId(id + 255);

		pidRows.add(kontrolka);

		return kontrolka;
	}

	/**
	 * bound takes the result of bindService, so a failed bind leaves it false and the next onStart
	 * tries again.
	 */
	private void connectService() {
		if (!bound) {
			Intent intent = new Intent(this, SerwisAplikacji.class);
			bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * bound is cleared before unbinding, so a second call, or onStop after a failed bind, does
	 * nothing; the activity is also removed from the service's client list by class name.
	 */
	private void disconnectService() {
		if (bound) {
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, getClass().getName());
		}
	}

	/**
	 * Rebuilds every row list from scratch: the containers and lists are cleared first, so calling
	 * it on each event 17 never duplicates rows. The eight parameter rows and injection pairs 1–4
	 * are built on every call; pairs 5–6 are added when setting 1 exceeds 4, and pairs 7–8 when it
	 * exceeds 6, so a value of 6 gives six pairs. PID rows are built only when OBD is enabled and
	 * connected, one for each active PID among 1, 3, 6, 7, 8 and 9.
	 */
	final void buildParamRows() {
		statusView = (TextView) findViewById(R.id.tvStanPracy);
		LinearLayout kontenery = (LinearLayout) findViewById(R.id.layoutParametryBiezace);
		LinearLayout czasyWtrysku = (LinearLayout) findViewById(R.id.layoutCzasyWtrysku);
		LinearLayout llPID = (LinearLayout) findViewById(R.id.llParametryBiezaceOBD);
		LinearLayout llPIDKontrolki = (LinearLayout) findViewById(R.id.llParametryBiezaceOBDKontrolki);
		kontenery.removeAllViews();
		czasyWtrysku.removeAllViews();
		llPIDKontrolki.removeAllViews();
		singleRows.clear();
		injectionTimeRows.clear();
		pidRows.clear();

		kontenery.addView(createRow(1, getString(R.string.pbObroty)));
		kontenery.addView(createRow(2, getString(R.string.pbObciazenie)));
		kontenery.addView(createRow(3, getString(R.string.pbCisnienieKolektora)));
		kontenery.addView(createRow(4, getString(R.string.pbCisnienieGazu)));
		kontenery.addView(createRow(5, getString(R.string.pbTRed)));
		kontenery.addView(createRow(6, getString(R.string.pbTGaz)));
		kontenery.addView(createRow(7, getString(R.string.pbL1)));
		kontenery.addView(createRow(8, getString(R.string.pbL2)));

		czasyWtrysku.addView(createInjectionRow(13, getString(R.string.pbTB1), 14, getString(R.string.pbTG1)));
		czasyWtrysku.addView(createInjectionRow(15, getString(R.string.pbTB2), 16, getString(R.string.pbTG2)));
		czasyWtrysku.addView(createInjectionRow(17, getString(R.string.pbTB3), 18, getString(R.string.pbTG3)));
		czasyWtrysku.addView(createInjectionRow(19, getString(R.string.pbTB4), 20, getString(R.string.pbTG4)));

		if (service.controller.getSetting(1).getValue() > 4) {
			czasyWtrysku.addView(createInjectionRow(21, getString(R.string.pbTB5), 22, getString(R.string.pbTG5)));
			czasyWtrysku.addView(createInjectionRow(23, getString(R.string.pbTB6), 24, getString(R.string.pbTG6)));
		}

		if (service.controller.getSetting(1).getValue() > 6) {
			czasyWtrysku.addView(createInjectionRow(25, getString(R.string.pbTB7), 26, getString(R.string.pbTG7)));
			czasyWtrysku.addView(createInjectionRow(27, getString(R.string.pbTB8), 28, getString(R.string.pbTG8)));
		}

		// If OBD is off or not connected, the whole PID section is hidden and pidRows stays empty
		// from the clear above, so event 5 has no PID rows to update.
		if ((service.isObdEnabled())
				&& (service.obdConnectionState == ConnectionState.spObdPolaczony)) {
			llPID.setVisibility(View.VISIBLE);
			llPIDKontrolki.removeAllViews();

			if (service.obd.isActive(1)) {
				llPIDKontrolki.addView(createPidRow(1, getString(R.string.pid0x01)));
			}
			if (service.obd.isActive(3)) {
				llPIDKontrolki.addView(createPidRow(3, getString(R.string.pid0x03)));
			}
			if (service.obd.isActive(6)) {
				llPIDKontrolki.addView(createPidRow(6, getString(R.string.pid0x06)));
			}
			if (service.obd.isActive(7)) {
				llPIDKontrolki.addView(createPidRow(7, getString(R.string.pid0x07)));
			}
			if (service.obd.isActive(8)) {
				llPIDKontrolki.addView(createPidRow(8, getString(R.string.pid0x08)));
			}
			if (service.obd.isActive(9)) {
				llPIDKontrolki.addView(createPidRow(9, getString(R.string.pid0x09)));
			}
		} else {
			llPID.setVisibility(View.GONE);
		}

		updateStatusView();

		LinearLayout kontener = (LinearLayout) findViewById(R.id.llParametryBiezaceKorekty);
		if (paramsVisible) {
			kontener.setVisibility(View.VISIBLE);
		} else {
			kontener.setVisibility(View.GONE);
		}
	}

	private void updateStatusView() {
		service.showWorkState(statusView);
	}

	@Override
	public void onDataReceived(int event, byte[] danePakietu) {
		int i;

		ActivityHelper.handleData(event, danePakietu, this, service);

		switch (event) {
			case 5:
				// table data is refreshed only every few cycles
				if (cykle >= 5) {
		        	cykle = 0;
		        	chart.setTableData(service.petrolMap,
		        										service.gasMap,
		        										service.obdPetrolBank1,
		        										service.obdGasBank1,
		        										service.obdPetrolBank2,
		        										service.obdGasBank2);
		    	} else {
		    		cykle++;
		    	}

				// Correction maps and live values are pushed on every event 5, unlike the tables
				// above; hasData is set here and cleared again by event 7 or 8.
				chart.setCorrectionMaps(service.rpmCorrections1, service.rpmCorrections2);
				chart.setLiveValues((int) service.controller.getSensor(2).getValue(),
						service.getCurrentInjectionTime(),
						(int) service.controller.getSensor(5).getValue(),
						(int) service.controller.getSensor(6).getValue(),
						(float) service.controller.getSensor(4).getValue());

				chart.hasData = true;

				// Only visible rows are refreshed. While their alarm flag is set, rows 1, 4, 5 and
				// 6 switch to the highlight colour with black text, and they return to transparent
				// with white text when it clears; other rows keep their colours.
				for (i = 0; i < singleRows.size(); i++) {
					View kontrolka = (View) singleRows.get(i);

					if ((kontrolka != null) && (kontrolka.getVisibility()==View.VISIBLE)) {
						TextView tv = (TextView) kontrolka.findViewById(R.id.pbtxtWartosc);

						tv.setText(service.getParameterText(kontrolka.getId()));

						if (kontrolka.getId() == 6) {
							if (service.controller.gasTemperatureAlarm) {
								tv.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
		    					tv.setTextColor(Color.BLACK);
							} else {
		    					tv.setBackgroundColor(Color.TRANSPARENT);
		    					tv.setTextColor(Color.WHITE);
							}
						} else if (kontrolka.getId() == 4) {
							if (service.controller.gasPressureAlarm) {
								tv.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
		    					tv.setTextColor(Color.BLACK);
							} else {
		    					tv.setBackgroundColor(Color.TRANSPARENT);
		    					tv.setTextColor(Color.WHITE);
							}
						} else if (kontrolka.getId() == 5) {
							if (service.controller.reducerTemperatureAlarm) {
								tv.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
		    					tv.setTextColor(Color.BLACK);
							} else {
		    					tv.setBackgroundColor(Color.TRANSPARENT);
		    					tv.setTextColor(Color.WHITE);
							}
						} else if (kontrolka.getId() == 1) {
							if (service.controller.rpmAlarm) {
								tv.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
		    					tv.setTextColor(Color.BLACK);
							} else {
		    					tv.setBackgroundColor(Color.TRANSPARENT);
		    					tv.setTextColor(Color.WHITE);
							}
						}
					}
				}

				// The second column reads id + 1, which relies on the pairing rule in
				// createInjectionRow.
				for (i = 0; i < injectionTimeRows.size(); i++) {
					View kontrolka = (View) injectionTimeRows.get(i);

					if ((kontrolka != null) && (kontrolka.getVisibility()==View.VISIBLE)) {
						((TextView) kontrolka.findViewById(R.id.tvBWartosc)).setText(service
								.getParameterText(kontrolka.getId()));

						((TextView) kontrolka.findViewById(R.id.tvGWartosc)).setText(service
								.getParameterText(kontrolka.getId()+1));
					}
				}

				updateStatusView();

				if (service.isObdEnabled()) {
					// Subtracting 255 undoes the offset added in createPidRow, giving back the PID
					// number.
					for (i = 0; i < pidRows.size(); i++) {
						View kontrolka = (View) pidRows.get(i);

						if ((kontrolka != null) && (kontrolka.getVisibility()==View.VISIBLE)) {
							((TextView) kontrolka.findViewById(R.id.pbtxtWartosc)).setText(service
									.getPidText(kontrolka.getId() - 255, true));
						}
					}
				}
				break;
			// Rebuilds the rows and restores the cursor and the correction values from settings 32
			// and 41. It then re-enters the current mode, so that mode's correction data is read
			// again from the service before the redraw.
			case 17:
				buildParamRows();
				chart.cursorValue = service.getCursorValue();
				chart.setCorrectionValues(service.controller.getSetting(32).getValue(), service.controller.getSetting(41).getValue());
				setCorrectionMode(chart.getRodzajWizualizacji().ordinal());
				chart.requestRedraw();
				break;
			// Both events only refresh the rpm correction maps.
			case 57:
			case 58:
				chart.setCorrectionMaps(service.rpmCorrections1, service.rpmCorrections2);
				break;

			// Which curve is loaded depends on the current mode; in rpm mode this event changes
			// nothing.
			case 56:
				if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaTempGazu) {
					chart.setTempCurve(service.gasTempCorrection);
				} else if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaTempRed) {
					chart.setTempCurve(service.reducerTempCorrection);
				} else if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaCisGazu) {
					chart.setTempCurve(service.gasPressureCorrection);
				}
				break;
			// Marks the chart as having no live data until the next event 5 sets it again.
			case 7:
			case 8:
				chart.hasData = false;
				break;
		}
	}

	/**
	 * Selects a mode by VisualizationType ordinal: it sets the title, asks the service to read
	 * that correction and switches the chart. The temperature curve is reset first so a curve from
	 * the previous mode is not kept; an ordinal matching none of the four modes only resets the
	 * curve.
	 */
	public void setCorrectionMode(int newMode)
	{
		chart.resetTempCurve();
        if (newMode == VisualizationType.rwKorektaObroty.ordinal()) {
            setTitle(getString(R.string.korektaOdObrotow));
            service.readRpmCorrection();
            chart.setVisualizationType(VisualizationType.rwKorektaObroty);
        } else if (newMode == VisualizationType.rwKorektaTempRed.ordinal()) {
            setTitle(getString(R.string.korektaOdTempRed));
            service.readReducerTempCorrection();
            chart.setVisualizationType(VisualizationType.rwKorektaTempRed);
        } else if (newMode == VisualizationType.rwKorektaTempGazu.ordinal()) {
            setTitle(getString(R.string.korektaOdTempGazu));
            service.readGasTempCorrection();
            chart.setVisualizationType(VisualizationType.rwKorektaTempGazu);
        } else if (newMode == VisualizationType.rwKorektaCisGazu.ordinal()) {
            setTitle(getString(R.string.korektaOdCisGazu));
            service.readGasPressureCorrection();
            chart.setVisualizationType(VisualizationType.rwKorektaCisGazu);
        }
	}

	/**
	 * Returns true for both actions of either volume key, so those keys are consumed here, but
	 * acts only on ACTION_DOWN so that one press makes one step. In rpm mode, when moveSelection
	 * reports a change, the selected map is saved: selector 1 saves mapA, 2 saves mapB, and any
	 * other value saves nothing. In the other modes the keys work only in correction view. All
	 * other keys go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;

		int action = event.getAction();
	    int keyCode = event.getKeyCode();
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        if (action == KeyEvent.ACTION_DOWN) {
	        	if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaObroty) {
		        	if (chart.moveSelection(1)) {
		        		if (chart.getMapSelector() == 1) {
		        			service.saveCorrectionMap(chart.getMapSelector(), FuelMapView.mapA);
		        		} else if (chart.getMapSelector() == 2) {
		        			service.saveCorrectionMap(chart.getMapSelector(), FuelMapView.mapB);
		        		}
		    		}
	        	} else {
	        		if (chart.isCorrectionView()) {
	    		        chart.selectNextPoint();
	        		}
	        	}
	        }
	        break;

	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        if (action == KeyEvent.ACTION_DOWN) {
	        	if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaObroty) {
		        	if (chart.moveSelection(-1)) {
		        		if (chart.getMapSelector() == 1) {
		        			service.saveCorrectionMap(chart.getMapSelector(), FuelMapView.mapA);
		        		} else if (chart.getMapSelector() == 2) {
		        			service.saveCorrectionMap(chart.getMapSelector(), FuelMapView.mapB);
		        		}
		    		}
	        	} else {
	        		if (chart.isCorrectionView()) {
	    		        chart.clearSelectedPoint();
	        		}
	        	}
	        }
	        break;

	    default:
	        handled = super.dispatchKeyEvent(event);
	        break;
	    }
	    return handled;
	}

	/**
	 * The panel's current visibility, not the static flag, decides which way it flips; the flag is
	 * then stored so later calls to buildParamRows match.
	 */
	public void toggleParams()
	{
		LinearLayout kontener = (LinearLayout) findViewById(R.id.llParametryBiezaceKorekty);

		if (kontener.getVisibility() == View.VISIBLE) {
			kontener.setVisibility(View.GONE);
			paramsVisible = false;
		} else {
			kontener.setVisibility(View.VISIBLE);
			paramsVisible = true;
		}

		chart.setDisplayMode(50);
	}

	/**
	 * The inflater must be set before any row is built; the chart is created in code and appended
	 * to llWykresy after the layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ActivityHelper.prepareActivity(this);

		setContentView(R.layout.activity_korekty);

		chart = new FuelMapView(this);
		((LinearLayout) findViewById(R.id.llWykresy)).addView(chart);
	}

	/**
	 * Binding here pairs with unbinding in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		connectService();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		disconnectService();
	}

	/**
	 * Adds the shared helper items first, then only the items for the current mode. Each mode uses
	 * its own reset id (7, 8, 9 or 10) and point-editing id (11, 12 or 13), so
	 * onOptionsItemSelected can pick the matching listener or editor. Id 6 toggles the parameter
	 * panel in every mode, and bank items 0 and 1 appear only in rpm mode when the controller has
	 * a second rpm map.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActivityHelper.createOptionsMenu(menu, this);

		if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaObroty) {
			if (service.controller.hasSecondRpmMap()) {
				menu.add(0, 0, 0, getString(R.string.obdB1));
				menu.add(0, 1, 0, getString(R.string.obdB2));
			}

			menu.add(0, 7, 0,
					getString(R.string.kasujKorekte));

			menu.add(0, 6, 0,
					getString(R.string.pokazUkryjPB));
		} else if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaTempRed) {
			menu.add(0, 11, 0,
					getString(R.string.edycjaPunktow));

			menu.add(0, 8, 0,
					getString(R.string.kasujKorekte));

			menu.add(0, 6, 0,
					getString(R.string.pokazUkryjPB));
		} else if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaTempGazu) {
			menu.add(0, 12, 0,
					getString(R.string.edycjaPunktow));

			menu.add(0, 9, 0,
					getString(R.string.kasujKorekte));

			menu.add(0, 6, 0,
					getString(R.string.pokazUkryjPB));
		} else if (chart.getRodzajWizualizacji() == VisualizationType.rwKorektaCisGazu) {
			menu.add(0, 13, 0,
					getString(R.string.edycjaPunktow));

			menu.add(0, 10, 0,
					getString(R.string.kasujKorekte));

			menu.add(0, 6, 0,
					getString(R.string.pokazUkryjPB));
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens WtryskiwaczGazuActivity with an id extra of 9.
	 */
	public void onCzasWtryskuKorektyClick(View view) {
		Intent intent = new Intent(getBaseContext(), WtryskiwaczGazuActivity.class);
		intent.putExtra("id", 9);
		startActivity(intent);
	}

	/**
	 * Items handled by ActivityHelper go no further. Otherwise ids 0 and 1 choose map 1 or 2, and
	 * each reset item first asks for confirmation, with only the positive button running its reset
	 * listener. Ids 11–13 open point editing with id 0, 1 or 2. Every item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		if (!ActivityHelper.handleOptionsItem(item, this, service)) {
			if (item.getItemId() == 0) {
				chart.setMapSelector(1);
			} else if (item.getItemId() == 1) {
				chart.setMapSelector(2);
			} else if (item.getItemId() == 6) {
				toggleParams();
			} else if (item.getItemId() == 7) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("GASDROID")
						.setMessage(R.string.kasowanieKorektyPytanie)
						.setPositiveButton(R.string.tak,
								new CorrectionsResetClickListener(this))
						.setNegativeButton(R.string.nie, null).show();
			} else if (item.getItemId() == 8) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("GASDROID")
						.setMessage(R.string.kasowanieKorektyPytanie)
						.setPositiveButton(R.string.tak,
								new CorrectionsTempRedClickListener(this))
						.setNegativeButton(R.string.nie, null).show();
			} else if (item.getItemId() == 9) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("GASDROID")
						.setMessage(R.string.kasowanieKorektyPytanie)
						.setPositiveButton(R.string.tak,
								new KorektyTempGazuClickListener(this))
						.setNegativeButton(R.string.nie, null).show();
			} else if (item.getItemId() == 10) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("GASDROID")
						.setMessage(R.string.kasowanieKorektyPytanie)
						.setPositiveButton(R.string.tak,
								new KorektyCisGazuClickListener(this))
						.setNegativeButton(R.string.nie, null).show();
			} else if (item.getItemId() == 11) {
				Intent intent = new Intent(getBaseContext(), PunktyKorektActivity.class);
				intent.putExtra("id", 0);
				startActivity(intent);
			} else if (item.getItemId() == 12) {
				Intent intent = new Intent(getBaseContext(), PunktyKorektActivity.class);
				intent.putExtra("id", 1);
				startActivity(intent);
			} else if (item.getItemId() == 13) {
				Intent intent = new Intent(getBaseContext(), PunktyKorektActivity.class);
				intent.putExtra("id", 2);
				startActivity(intent);
			}
		}

		return true;
	}

	/**
	 * The new state reaches the status row through updateStatusView on the next event 5 or 17.
	 */
	public void onZmianaTrybuPracy(View view) {
		service.changeWorkMode();
	}

}
