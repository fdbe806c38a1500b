/*
 * Shows the petrol injection settings beside one live reading. On each live update it checks
 * whether live value 1 exceeds SerwisAplikacji.injectorCheckRpm. buildInjectionViews fills the
 * parameter and settings containers and records each row, so codes 5 and 16 can refresh them. On
 * code 5 the notes field is also recoloured and the type label rewritten. Binding follows onStart
 * and onStop, and on release the service's refreshing is switched off first.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class NastawyWtryskuBenzynyActivity extends AppCompatActivity implements
		DataCallback {
	LayoutInflater inflater = null;
	boolean bound = false;

	/**
	 * Setting rows refreshed on code 16.
	 */
	private List<View> settingViews = new LinkedList<View>();
	/**
	 * Live parameter rows refreshed on code 5, after the notes colour and type label are updated.
	 */
	private List<View> parameterViews = new LinkedList<View>();
	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection serviceConnection;

	/**
	 * Both views are looked up in onCreate right after setContentView. Code 5 uses both, so they
	 * must be set before any message arrives.
	 */
	EditText notesField = null;
	TextView typeLabel = null;

	public NastawyWtryskuBenzynyActivity() {
		serviceConnection = new NastawyWtryskuBenzynyServiceConnection(this);
	}

	private View createRow(int rowType, int id, String label) {
		View wiersz = service.createSettingRow(this, inflater, rowType, id, label);
		settingViews.add(wiersz);
		return wiersz;
	}

	private View createSimpleRow(int rowType, String label) {
		View wiersz = service.createParameterRow(inflater, rowType, label);
		parameterViews.add(wiersz);
		return wiersz;
	}

	private void bindToService() {
		if (bound == false) {
			bound = bindService(new Intent(this, SerwisAplikacji.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService() {
		if (bound == true) {
			// Refreshing is stopped while still bound, before the connection is released and the
			// client unregistered.
			service.setRefreshing(false);
			bound = false;
			unbindService(serviceConnection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int type, byte[] data) {
		ActivityHelper.handleData(type, data, this, service);
		switch (type) {
			case 5 :
				// Above injectorCheckRpm, no type is shown: the notes turn red and the
				// label reads "-". At or below the limit, the service's type text is shown and the
				// notes are black.
				if (service.controller.getLiveValue(1) > SerwisAplikacji.injectorCheckRpm) {
					notesField.setTextColor(Color.RED);
					typeLabel.setText("-");
				} else {
					notesField.setTextColor(Color.BLACK);
					typeLabel.setText(service.getInjectionTypeText());
				}
				// The live rows are refreshed after the colour and label, whichever branch ran.
				service.refreshParameterRows(parameterViews);
				break;

			case 16 :
				service.refreshSettingRows(settingViews);
				break;

			default :
				break;
		}
	}

	/**
	 * Clears both containers, then adds one live row of type 1 and setting rows 4, 1 and 2. These
	 * are the same ids NastawyActivity shows in section 1, but 4 is a type 1 row here instead of
	 * type 3.
	 */
	void buildInjectionViews() {
		LinearLayout container = (LinearLayout) findViewById(R.id.llParametryBiezace);
		container.removeAllViews();
		container.addView(createSimpleRow(1,
				getString(R.string.pbObroty)));

		LinearLayout ll = (LinearLayout) findViewById(R.id.llNastawyWtryskBenzyny);
		ll.removeAllViews();
		ll.addView(createRow(1, 4,
				getString(R.string.nTypWtryskuBenzyny)));
		ll.addView(createRow(2, 1,
				getString(R.string.nIloscCylindrow)));
		ll.addView(createRow(2, 2,
				getString(R.string.nIloscCylindrowNaCewke)));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.nTypWtryskuBenzyny));
		ActivityHelper.prepareActivity(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_nastawy_wtrysk_benzyny);

		notesField = (EditText) findViewById(R.id.edtTypWtryskuBenzynuUwagi);
		typeLabel = (TextView) findViewById(R.id.tvTypWtrysku);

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
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unbindFromService in onStop.
		bindToService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindFromService();
	}
}
