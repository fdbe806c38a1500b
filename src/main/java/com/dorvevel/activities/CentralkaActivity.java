/*
 * Draws the gas controller's panel: a picture for the panel mode, a button image for the panel
 * type and a light for the panel state. It binds to SerwisAplikacji in onStart and unbinds in
 * onStop. On callback 5, updateView reads service.controller and redraws only what changed since
 * its last call. onCreate attaches touch and click listeners to the button image and a click
 * listener to an empty image.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.fuel.StatusColor;
import com.dorvevel.utils.ActivityHelper;

public class CentralkaActivity extends AppCompatActivity implements com.dorvevel.DataCallback {
	ImageView centralkaImage;
	ImageView stateImage;
	ImageView buttonImage;
	ImageView emptyImage = null;
	/**
	 * The value -1 makes the first updateView redraw, as long as the controller reports a
	 * different value.
	 */
	int lastMode = -1;
	private int lastState = -1;

	SerwisAplikacji service = new SerwisAplikacji();

	boolean bound = false;
	ServiceConnection connection = new CentralkaServiceConnection(this);

	private void bindToService(){
		if(!bound)
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindFromService(){
		if(bound){
			bound = false;
			unbindService(connection);
			this.service.unregisterClient(this, this.getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int what, byte[] data) {
		ActivityHelper.handleData(what, data, CentralkaActivity.this, this.service);
		switch (what) {
		case 5: //status ogolny
			this.updateView();
			break;
		}
	}

	/**
	 * Mode 0 to 4 selects c2 to c6 and mode 10 selects c0. Any other mode leaves the picture as it
	 * was but is still stored in lastMode, so it is not looked at again until the mode changes.
	 * The button image is chosen only on a mode change, so a new panel type alone shows at the
	 * next mode change. For example, a change of mode from 0 to 10 draws c0 and re-picks the
	 * button image.
	 */
	void updateView(){
		if (service.controller.getPanelMode()!=lastMode){
			lastMode = service.controller.getPanelMode();
			switch (service.controller.getPanelMode()) {
			case 0:
				centralkaImage.setImageResource(R.drawable.c2);
				break;
			case 1:
				centralkaImage.setImageResource(R.drawable.c3);
				break;
			case 2:
				centralkaImage.setImageResource(R.drawable.c4);
				break;
			case 3:
				centralkaImage.setImageResource(R.drawable.c5);
				break;
			case 4:
				centralkaImage.setImageResource(R.drawable.c6);
				break;
			case 10:
				centralkaImage.setImageResource(R.drawable.c0);
				break;
			}
			if (this.getCentralkaType() == StatusColor.spSzary)
				buttonImage.setImageResource(R.drawable.centralka_off_off);
			else
				buttonImage.setImageResource(R.drawable.centralka_off_on);
		}
		if (lastState != service.controller.getPanelState()) {
			lastState = service.controller.getPanelState();
			// State 1 lights blue and 0 gray; other values keep the old light but are still stored
			// in lastState.
			if (service.controller.getPanelState() == 1) {
				stateImage.setImageResource(R.drawable.stan_blue);
			} else if (service.controller.getPanelState() == 0) {
				stateImage.setImageResource(R.drawable.stan_gray);
			}
		}
	}

	/**
	 * Panel type 1 maps to spSzary, which updateView turns into centralka_off_off; every other
	 * type, including 0, maps to spZielony.
	 */
	StatusColor getCentralkaType(){
		if (service.controller.getPanelType() == 1)
			return StatusColor.spSzary;
		else
			return StatusColor.spZielony;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.bindToService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Android's loss of the service leaves none to tell.
		if (service != null) {
			service.setInForeground(false);
		}
		this.unbindFromService();
	}
	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.centralka));
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_centralka);
		centralkaImage = (ImageView)findViewById(R.id.ivCentralka);
		stateImage = (ImageView)findViewById(R.id.ivStan);
		buttonImage = (ImageView)findViewById(R.id.ivCentralkaPrzycisk);
		emptyImage = (ImageView)findViewById(R.id.ivPusty);
		// The button image gets both a touch listener and a click listener; the empty image gets
		// only a click listener.
		buttonImage.setOnTouchListener(new CentralkaTouchListener(this));
		buttonImage.setOnClickListener(new CentralVibrateClickListener(this));
		emptyImage.setOnClickListener(new CentralOpenGaugeClickListener(this));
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
        ActivityHelper.handleOptionsItem(item, this, this.service);
		return true;
	}
}
