/*
 * Shows the engine's OBD trouble codes and lets the user read or clear them through the bound
 * SerwisAplikacji. Messages drive the screen. Code 5 updates the check-engine image and enables
 * the two buttons only while the OBD link is connected, and code 54 shows or hides the icon. Codes
 * 52 and 53 refill the stored and pending lists. On stop, OBD mode is switched off before
 * unbinding.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.ConnectionState;
import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.List;

public class ObdBledyActivity extends AppCompatActivity implements
		DataCallback {
	/**
	 * The last check-engine state applied to the icon. Because it starts false, a first reading of
	 * false keeps the image from the layout.
	 */
	private boolean lastCheckState = false;
	ImageView checkIcon = null;
	Button readButton = null;
	Button clearButton = null;
	LinearLayout currentErrorsLayout = null;
	LinearLayout pendingErrorsLayout = null;
	SerwisAplikacji service = new SerwisAplikacji();
	boolean bound = false;
	/**
	 * Built at field initialisation with this activity, so each instance gets its own.
	 */
	ServiceConnection serviceConnection = new ObdBledyServiceConnection(this);

	/**
	 * Adds one TextView per code, in list order, at text size 15 sp. An empty list leaves the
	 * container blank.
	 */
	void fillErrorList(List<String> errors, LinearLayout container) {
		container.removeAllViews();
		String errorCode = "";

		for (int i = 0; i < errors.size(); i++) {
			errorCode = errors.get(i);
			TextView v = new TextView(this);
			v.setTextSize(15);
			v.setText(errorCode);
			container.addView(v);
		}
	}

	private void bindToService() {
		if (bound == false) {
			bound = bindService(new Intent(this, SerwisAplikacji.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService() {
		if (bound == true) {
			// Reset first, so a second onStop does nothing.
			bound = false;
			unbindService(serviceConnection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * Visibility follows service.obd.isMilLit(), separately from the on or off image chosen on
	 * code 5.
	 */
	final void updateCheckIcon() {
		if (service.obd.isMilLit()) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDataReceived(int type, byte[] data) {
		ActivityHelper.handleData(type, data, this, service);
		switch (type) {
			case 5 :
				// The image is swapped only when the state changes. For example, a change from
				// false to true sets the on image once, and later true readings do nothing.
				if (lastCheckState != service.isCheckEngineOn()) {
					lastCheckState = service.isCheckEngineOn();
					if (lastCheckState == true) {
						checkIcon.setImageResource(R.drawable.dashb_obd_check_on);
					} else {
						checkIcon.setImageResource(R.drawable.dashb_obd_check_off);
					}
				}
				if (service.obdConnectionState == ConnectionState.spObdPolaczony) {
					// Both buttons always change together, so readButton's state stands for both.
					if (readButton.isEnabled() == false) {
						readButton.setEnabled(true);
						clearButton.setEnabled(true);
					}
				} else {
					if (readButton.isEnabled() == true) {
						readButton.setEnabled(false);
						clearButton.setEnabled(false);
					}
				}
				break;
			case 54 :
				updateCheckIcon();
				break;

			case 52 :
				fillErrorList(service.obd.storedCodes, currentErrorsLayout);
				break;

			case 53 :
				fillErrorList(service.obd.pendingCodes, pendingErrorsLayout);
				break;
		}
	}

	/**
	 * Public and void with a single View parameter, which is the shape android:onClick handlers
	 * need.
	 */
	public void btnObdCzytajBledyClick(View btn) {
		service.readObdErrors();
	}

	public void btnObdSkasujBledyClick(View btn) {
		// The lists are emptied only when clearObdErrors reports success; otherwise the shown
		// codes stay.
		if (service.clearObdErrors()) {
			currentErrorsLayout.removeAllViews();
			pendingErrorsLayout.removeAllViews();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.bledyDtc));
		ActivityHelper.prepareActivity(this);

		setContentView(R.layout.activity_bledy_obd);

		checkIcon = (ImageView) findViewById(R.id.imgvBledyObdCheck);
		readButton = (Button) findViewById(R.id.btnObdCzytajBledy);
		clearButton = (Button) findViewById(R.id.btnObdSkasujBledy);
		currentErrorsLayout = (LinearLayout) findViewById(R.id.llobdBledyBiezace);
		pendingErrorsLayout = (LinearLayout) findViewById(R.id.llobdBledyOczekujace);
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
	public void onStart() {
		super.onStart();
		// Paired with unbindFromService at the end of onStop.
		bindToService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// OBD mode is switched off on every stop, before the connection is released, unless
		// Android lost the service.
		if (service != null) {
			service.setObdMode(false);
		}
		unbindFromService();
	}
}
