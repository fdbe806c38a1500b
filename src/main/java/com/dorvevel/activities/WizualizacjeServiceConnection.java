package com.dorvevel.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvevel.LabelSet;
import com.dorvevel.R;
import com.dorvevel.ServiceBinder;
import com.dorvevel.VisualizationType;

class WizualizacjeServiceConnection implements ServiceConnection {
    final WizualizacjeActivity activity;

    WizualizacjeServiceConnection(WizualizacjeActivity activity) {
        this.activity = activity;
    }

    /**
     * Marks the activity bound and registers it under this class's name. Then hands labels and both
     * maps to the view before choosing what to show.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder to get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.isBound = true;
        activity.appService = binder.getService();
        activity.appService.registerClient(activity, getClass().getName());

        // Labels come from string resources.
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
        labels.correctionFormat = activity.getString(R.string.format_procenty_0pp);
        labels.pressureFormat = activity.getString(R.string.format_cisnienie_2pp);
        activity.visualizationView.mapA = activity.appService.rpmCorrections1;
        activity.visualizationView.mapB = activity.appService.rpmCorrections2;
        activity.visualizationView.setLabels(labels);

        // With extras, the int "id" extra picks the visualization, and a missing key reads as 0.
        // Without extras, rwBrak is set.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            int menuId = bundle.getInt("id");
            activity.selectVisualization(menuId);
        } else {
            activity.visualizationView.setVisualizationType(VisualizationType.rwBrak);
        }
    }

    /**
     * Android calls this when the service is lost unexpectedly, not after unbinding. It
     * unregisters the activity.
     */
    public void onServiceDisconnected(ComponentName arg) {
        activity.appService.unregisterClient(activity, getClass().getName());
        activity.isBound = false;
        activity.appService = null;
    }

}
