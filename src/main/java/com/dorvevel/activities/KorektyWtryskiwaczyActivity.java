/*
 * Shows editable per-injector correction settings in two groups of eight, flow and opening, and
 * the service builds and handles each row. The activity binds to SerwisAplikacji in onStart,
 * unbinds in onStop, and passes every service event straight to ActivityHelper. populateRows
 * clears both groups before refilling them, so repeated calls do not duplicate rows.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class KorektyWtryskiwaczyActivity extends AppCompatActivity
implements DataCallback {

	boolean bound = false;
	SerwisAplikacji service = new SerwisAplikacji();
	LayoutInflater inflater = null;

	ServiceConnection connection = new KorektyWtryskiwaczyServiceConnection(this);

    /**
     * Every row here is built with row type 2. Row construction and editing are delegated to the
     * service.
     */
    private View createValveRow(int rowType, int id, String nazwa)
    {
    	return service.createSettingRow(this, inflater, rowType, id, nazwa);
    }

	/**
	 * A failed bind leaves bound false, so the next onStart tries again.
	 */
	private void connectService() {
		if (!bound) {
		    Intent intent = new Intent(this, SerwisAplikacji.class);
		    bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * bound is cleared first, so a repeated call does nothing; the activity is removed from the
	 * service's client list by class name.
	 */
	private void disconnectService() {
		if (bound) {
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int event, byte[] danePakietu) {
		ActivityHelper.handleData(event, danePakietu, this, service);
	}

    /**
     * Setting ids 104–111 fill the opening group and ids 96–103 the flow group, labelled 1–8 in
     * order. The opening rows are always built, but their section is hidden unless the controller
     * reports opening correction.
     */
    void populateRows()
    {
    	LinearLayout llPrzeplyw = (LinearLayout) findViewById(R.id.llKorektyPrzeplywu);
        LinearLayout llOtwarcie = (LinearLayout) findViewById(R.id.llKorektyOtwarcia);

        llPrzeplyw.removeAllViews();
        llOtwarcie.removeAllViews();

        llOtwarcie.addView(createValveRow(2, 104, "1"));
        llOtwarcie.addView(createValveRow(2, 105, "2"));
        llOtwarcie.addView(createValveRow(2, 106, "3"));
        llOtwarcie.addView(createValveRow(2, 107, "4"));
        llOtwarcie.addView(createValveRow(2, 108, "5"));
        llOtwarcie.addView(createValveRow(2, 109, "6"));
        llOtwarcie.addView(createValveRow(2, 110, "7"));
        llOtwarcie.addView(createValveRow(2, 111, "8"));

        llPrzeplyw.addView(createValveRow(2, 96, "1"));
        llPrzeplyw.addView(createValveRow(2, 97, "2"));
        llPrzeplyw.addView(createValveRow(2, 98, "3"));
        llPrzeplyw.addView(createValveRow(2, 99, "4"));
        llPrzeplyw.addView(createValveRow(2, 100, "5"));
        llPrzeplyw.addView(createValveRow(2, 101, "6"));
        llPrzeplyw.addView(createValveRow(2, 102, "7"));
        llPrzeplyw.addView(createValveRow(2, 103, "8"));

        LinearLayout llKorektaOtwarcia = (LinearLayout) findViewById(R.id.llKorektaOtwarcia);
        if (service.controller.hasOpeningCorrection()) {
        	llKorektaOtwarcia.setVisibility(View.VISIBLE);
        } else {
        	llKorektaOtwarcia.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.korektyWtryskiwaczy));

        ActivityHelper.prepareActivity(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.activity_korekty_wtryskiwaczy);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectService();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        disconnectService();
    }

    /**
     * Returns true whatever the helper adds, so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	ActivityHelper.createOptionsMenu(menu, this);
    	return true;
    }

    /**
     * The helper's result is ignored, and true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		ActivityHelper.handleOptionsItem(item, this, service);

		return true;
	}
}
