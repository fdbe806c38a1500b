/*
 * Shows the switching-sound settings as rows built by the service, plus a buzzer test button.
 * buildSettings lays out two rows and records them in settingViews. Callback 16 has the service
 * refresh exactly those recorded rows. The activity binds to SerwisAplikacji in onStart and
 * unbinds in onStop.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class DzwiekPrzelaczaniaActivity extends AppCompatActivity implements com.dorvevel.DataCallback {
	LayoutInflater inflater = null;
	boolean bound = false;

	/**
	 * Holds exactly the rows built by buildSettings, and is passed to refreshSettingRows on
	 * callback 16.
	 */
	private List settingViews = new LinkedList();
	
	/**
	 * Every row made here is recorded in settingViews, so refreshSettingRows reaches it; a row
	 * built by calling the service directly would never be refreshed.
	 */
	private View createSettingRow(int rowType, int id, String label){
		View comp = this.service.createSettingRow(DzwiekPrzelaczaniaActivity.this, inflater, rowType, id, label);
		this.settingViews.add(comp);
		return comp;
	}

	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection connection = new SoundToggleServiceConnection(this);

	private void bindToService(){
		if(!bound)
			bound = this.bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService(){
		if (bound){
			bound = false;
			this.unbindService(this.connection);
			this.service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * Clears the layout and the list together so the list always matches the rows on screen; two
	 * calls still leave two rows, not four. Both rows use row type 1, with ids 39 and 180.
	 */
	void buildSettings(){
		LinearLayout llNastawy = (LinearLayout)this.findViewById(R.id.llNastawy);
		View result;
		llNastawy.removeAllViews();
		this.settingViews.clear();
		result = this.createSettingRow(1, 39, this.getString(R.string.nSygnalDzwiekPrzel));
		llNastawy.addView(result);
		result = this.createSettingRow(1, 180, this.getString(R.string.nTypBuzera));
		llNastawy.addView(result);
	}

	@Override
	public void onDataReceived(int what, byte[] data) {
		ActivityHelper.handleData(what, data, DzwiekPrzelaczaniaActivity.this, this.service);
		switch (what) {
		case 16:
			this.service.refreshSettingRows(this.settingViews);
			break;
		}
	}

	public void btnTestBuzzeraClick(View v)
	{
		service.testBuzzer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.nSygnalDzwiekPrzel);
		ActivityHelper.prepareActivity(this);
		// Must be set before any row is built, since createSettingRow passes it to the service.
		this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_dzwiek_przelaczania);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		this.bindToService();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.unbindFromService();
	}
}
