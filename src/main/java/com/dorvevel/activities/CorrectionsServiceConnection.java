/*
 * Connects KorektyActivity's correction chart to the service. On connection it registers the
 * activity and builds a LabelSet of localized axis titles, legends and number formats. It sizes
 * the chart grid from the controller info and hands the chart the service's petrol, gas and OBD
 * bank maps. It then picks the visualization from the intent extras and passes in two correction
 * values from controller settings. The parameter rows and the options menu are rebuilt last, once
 * the chart holds its data. On disconnection the activity is unregistered and the service
 * reference is dropped.
 */
package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvevel.LabelSet;
import com.dorvevel.R;
import com.dorvevel.ServiceBinder;
import com.dorvevel.VisualizationType;

class CorrectionsServiceConnection implements ServiceConnection {
	final KorektyActivity activity;

	CorrectionsServiceConnection(KorektyActivity a) {
		activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		activity.bound = true;
		activity.service = serviceBinder.getService();

		activity.service.registerClient(activity, getClass().getName()); // rejestracja

		// A new LabelSet is built on each connection, and every string in it is read from the
		// app's resources.
		LabelSet labels = new LabelSet();
		labels.xAxisTitle = activity.getString(R.string.czasyMS);
		labels.lineChartYAxisTitle = activity.getString(R.string.obciazenieProcent);

		labels.petrolLegend = activity.getString(R.string.Benzyna);
		labels.gasLegend = activity.getString(R.string.Gaz);
		labels.upperRegionLabel = activity.getString(R.string.miszankaBogata);
		labels.lowerRegionLabel = activity.getString(R.string.miszankaUboga);

		labels.barChartYAxisTitle = activity.getString(R.string.benzynaMinusGazMS);
		labels.histogramTitle = activity.getString(R.string.wskaznikZebraniaMapy);

		labels.timeChartYAxisTitle = activity.getString(R.string.benzynaMS);
		labels.timeChartXAxisTitle = activity.getString(R.string.gazMS);

		labels.reducerTempTitle = activity.getString(R.string.korektaOdTempRed);
		labels.gasTempTitle = activity.getString(R.string.korektaOdTempGazu);
		labels.gasPressureTitle = activity.getString(R.string.korektaOdCisGazu);
		labels.temperatureAxisTitle = activity.getString(R.string.stopienC);
		labels.pressureAxisTitle = activity.getString(R.string.cisnienieBar);

		labels.correctionFormat = activity.getString(R.string.format_procenty_0pp);
		labels.temperatureFormat = activity.getString(R.string.format_temp_0pp);
		labels.pressureFormat = activity.getString(R.string.format_cisnienie_2pp);

		// Grid size comes from the service and is set before the map arrays are handed over; keep
		// that order. The chart's columns run along the controller's map rows (rpm), and it counts
		// a header column and row.
		activity.chart.columns = activity.service.controller.info.getRows() + 1;
		// Example: a controller map with 16 rows and 12 columns gives a chart of 17 columns and 13
		// rows.
		activity.chart.rows = activity.service.controller.info.getColumns() + 1;

		// The six arrays go in this order: petrol, gas, then OBD petrol and OBD gas for bank 1,
		// then for bank 2.
		activity.chart.setTableData(activity.service.petrolMap, activity.service.gasMap, activity.service.obdPetrolBank1,
				activity.service.obdGasBank1, activity.service.obdPetrolBank2, activity.service.obdGasBank2);

		activity.chart.setLabels(labels);
		activity.chart.service = activity.service;

		Bundle extras = activity.getIntent().getExtras();

		// With extras, the "id" value picks the correction tab, and a missing key reads as 0.
		// Without extras, the visualization is set to rwBrak.
		if (extras != null) {
			int zakladka = extras.getInt("id");
			activity.setCorrectionMode(zakladka);
			activity.chart.requestRedraw();
		} else
			activity.chart.setVisualizationType(VisualizationType.rwBrak);

		// The values of controller settings 32 and 41 are read at connection time and passed to
		// the chart after its data and mode are set.
		activity.chart.setCorrectionValues(activity.service.controller.getSetting(32).getValue(),
				activity.service.controller.getSetting(41).getValue());
		activity.buildParamRows();

		// The menu is rebuilt now that service is set and the chart is filled.
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Unregistering has to come before service is set to null, because it is called through
		// that reference.
		activity.service.unregisterClient(activity, getClass().getName()); // wyrejestrowanie
		activity.bound = false;
		activity.service = null;
	}
}
