/*
 * Shows the indicators whose ids arrive in the "wskazniki" intent extra, spread over three row
 * layouts, each indicator a title and a value text. onResume empties and re-shows the rows,
 * reapplies text size and rotation preferences, and rebuilds the indicators only when isBound is
 * already true. Each indicator view keeps its indicator id as its view id, so callback 5 can find
 * the value source again: ids from 1000 up are read as OBD PIDs, smaller ids as parameters.
 * Binding happens in onStart and unbinding plus client unregistration in onStop.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.settings.WskaznikiSettings;
import com.dorvevel.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WlasneWskaznikiActivity
	extends AppCompatActivity
	implements DataCallback {
	
	LinearLayout firstRow;
	LinearLayout secondRow;

	SerwisAplikacji appService = new SerwisAplikacji();
	
	/**
	 * Receives every indicator view created; onDataReceived walks it to refresh values, skipping
	 * views that are not visible.
	 */
	private List viewList = new LinkedList();
	
	boolean isBound = false;
	
	/**
	 * Integer ids from the "wskazniki" extra; stays null when the intent has no extras, while
	 * populateIndicators and addToRow both call size() on it.
	 */
	private ArrayList indicatorIds = null;
	
	LayoutInflater inflater = null;
	
	LinearLayout thirdRow = null;
	
	/**
	 * Defaults, replaced in onResume from preferences before any indicator is built.
	 */
	private int textSize = 30;
	private boolean rotationEnabled = true;
	private int orientationType = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	
	ServiceConnection serviceConnection = new WlasneWskaznikiServiceConnection(this);
	
	private View createIndicatorView(int id, String text) {
		// Inflated without a parent, so the row's layout params are set by hand; weight 1 gives
		// each indicator an equal share of its row.
		View v = inflater.inflate(R.layout.inc_wskaznik, null);
		LinearLayout llRow = (LinearLayout) v.findViewById(R.id.llWskaznikRow);
		LinearLayout.LayoutParams layout =
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		llRow.setLayoutParams(layout);
		
		TextView textView = (TextView) v.findViewById(R.id.tvTytulWskaznika);
		textView.setText(text);
		
		// ids from 1000 up stand for OBD PIDs
		if(id < 1000) {
			((TextView) v.findViewById(R.id.tvParametrWskaznika)).setText(
				appService.getParameterText(id));
		} else {
			((TextView) v.findViewById(R.id.tvParametrWskaznika)).setText(
				appService.getPidText(id - 1000, true));
		}
		((TextView) v.findViewById(R.id.tvParametrWskaznika)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		
		// The view id carries the indicator id that onDataReceived uses to choose between
		// parameter and PID text.
		v.setId(id);
		viewList.add(v);
		
		return v;
	}

	/**
	 * orderId is the 0-based position in indicatorIds and the row depends on the total count: with
	 * 3 each position gets its own row, with 4 positions 0-1 and 2-3 share two rows and the third
	 * row is hidden, with 5 or 6 positions 0-1, 2-3 and 4-5 fill the three rows. Any other count
	 * leaves every view in the first row.
	 */
	private void addToRow(int orderId, View view) {
		int indicatorCount = indicatorIds.size();

		LinearLayout rowLayout = firstRow;
		
		switch(indicatorCount) {
			case 1:
				// GONE removes hidden rows from layout so the visible ones take the space;
				// onResume makes all three visible again before a rebuild.
				secondRow.setVisibility(View.GONE);
				thirdRow.setVisibility(View.GONE);
				break;
			case 2:
				thirdRow.setVisibility(View.GONE);
				if(orderId == 1)
					rowLayout = secondRow;
				break;
			case 3:
				if(orderId == 1)
					rowLayout = secondRow;
				else if(orderId == 2)
					rowLayout = thirdRow;
				break;
			case 4:
				thirdRow.setVisibility(View.GONE);
				if(orderId == 2 || orderId == 3)
					rowLayout = secondRow;
				break;
			case 5:
			case 6:
				if(orderId == 2 || orderId == 3)
					rowLayout = secondRow;
				else if(orderId == 4 || orderId == 5)
					rowLayout = thirdRow;
				break;
		}
		
		rowLayout.addView(view);
	}
		
	@Override
	public void onDataReceived(int callback, byte[] data) {
		// Common handling runs first for every callback code.
		ActivityHelper.handleData(callback, data, this, appService);

		switch(callback) {
			case 5:
				for(int i = 0; i < viewList.size(); ++i) {
					View v = (View) viewList.get(i);
					
					if(v != null && v.getVisibility() == View.VISIBLE) {
						
						TextView valueView = (TextView) v.findViewById(R.id.tvParametrWskaznika);
						String text;
						
						// An id above 1000 is read as PID id minus 1000, e.g. 1007 gives PID 7.
						if(v.getId() > 1000) {
							text = appService.getPidText(v.getId() - 1000, true);
							// The != compares String references, not contents, so setText is
							// skipped only when the service returns the very same String instance.
							if(valueView.getText() != text) {
								valueView.setText(text);
							}
						} else {
							text = appService.getParameterText(v.getId());
							if(valueView.getText() != text) {
								valueView.setText(text);
							}
						
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The inflater must exist before populateIndicators calls createIndicatorView.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ActivityHelper.prepareActivity(this);
		
		setContentView(R.layout.activity_wskazniki);
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			// getIntegerArrayList returns null when the key is absent.
			indicatorIds = b.getIntegerArrayList("wskazniki");
		}

		firstRow = (LinearLayout) findViewById(R.id.llRowFirst);
		secondRow = (LinearLayout) findViewById(R.id.llRowSecond);
		thirdRow = (LinearLayout) findViewById(R.id.llRowThird);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		// The indicator settings entry is added after the common menu items.
		menu.add(0, R.id.ustawienia_wskaznikow, 0, getString(R.string.konfiguruj_wskazniki));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean commonActionTaken = ActivityHelper.handleOptionsItem(item, this, appService);

		// This activity's own item is checked only when the helper reports it did not handle the
		// selection.
		if(!commonActionTaken) {
			switch(item.getItemId()) {
				case R.id.ustawienia_wskaznikow:
					Intent i = new Intent(getBaseContext(), WskaznikiSettings.class);
					// With FLAG_ACTIVITY_CLEAR_TOP an existing settings activity in the task is
					// brought forward and the activities above it are closed.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
			}
		}
		
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}
	
	/**
	 * Each position gets a titled view placed by addToRow; an id without a case creates no view
	 * but still counts in the total that addToRow uses to lay out rows.
	 */
	final void populateIndicators() {
		int indicatorId;
		
		for(int i = 0; i < indicatorIds.size(); ++i) {
			indicatorId = (Integer) indicatorIds.get(i);
			
			switch(indicatorId) {
				case 1:
					addToRow(i, createIndicatorView(1,
						getString(R.string.pbObroty)));
					break;
				case 2:
					addToRow(i, createIndicatorView(2,
						getString(R.string.pbObciazenie)));
					break;
				case 3:
					addToRow(i, createIndicatorView(3,
						getString(R.string.pbCisnienieKolektora)));
					break;
				case 4:
					addToRow(i, createIndicatorView(4,
						getString(R.string.pbCisnienieGazu)));
					break;
				case 5:
					addToRow(i, createIndicatorView(5,
						getString(R.string.pbTRed)));
					break;
				case 6:
					addToRow(i, createIndicatorView(6,
						getString(R.string.pbTGaz)));
					break;
				case 7:
					addToRow(i, createIndicatorView(7,
						getString(R.string.pbL1)));
					break;
				case 8:
					addToRow(i, createIndicatorView(8,
						getString(R.string.pbL2)));
					break;
				case 9:
					addToRow(i, createIndicatorView(9, getString(R.string.pbPoziomGazu)));
					break;
				case 10:
					addToRow(i, createIndicatorView(10, getString(R.string.pbNapiecieAk)));
					break;
				case 11:
					addToRow(i, createIndicatorView(11, getString(R.string.pbTempSter)));
					break;
				case 12:
					addToRow(i, createIndicatorView(12, getString(R.string.pbCisListwa)));
					break;
				case 1003:
					addToRow(i, createIndicatorView(1003, getString(R.string.pid0x03)));
					break;
				case 1006:
					addToRow(i, createIndicatorView(1006, getString(R.string.pid0x06)));
					break;
				case 1007:
					addToRow(i, createIndicatorView(1007, getString(R.string.pid0x07)));
					break;
				case 1008:
					addToRow(i, createIndicatorView(1008, getString(R.string.pid0x08)));
					break;
				case 1009:
					addToRow(i, createIndicatorView(1009, getString(R.string.pid0x09)));
					break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The rows are rebuilt from scratch on every resume so a changed text size reaches newly
		// created views.
		firstRow.removeAllViews();
		secondRow.removeAllViews();
		thirdRow.removeAllViews();
		
		firstRow.setVisibility(View.VISIBLE);
		secondRow.setVisibility(View.VISIBLE);
		thirdRow.setVisibility(View.VISIBLE);

		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(this);
		
		// textSize has to be read before populateIndicators, since createIndicatorView applies it.
		textSize = prefs.getInt("wskaznikiTextSize", textSize);
		
		rotationEnabled =
			prefs.getBoolean("wykorzystajObrotEkranu", rotationEnabled);
		// The orientation is stored as a string and parsed; a non-numeric value would throw
		// NumberFormatException.
		orientationType =
			Integer.parseInt(prefs.getString(
				"typObrotuEkranu", Integer.toString(orientationType)));
		
		if(rotationEnabled)
			setRequestedOrientation(orientationType);
		// When not bound yet, no indicators are built here.
		if(isBound)
			populateIndicators();
	}
	
	private void bindToService() {
		 
		if (!isBound) {
			// The bindService result is not stored, so this call leaves isBound as it was.
			bindService(new Intent(this, SerwisAplikacji.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		bindToService();
	}
	
	private void unbindFromService() {
		// The flag is cleared before unbinding, so a repeated stop does nothing.
		if (isBound) {
			isBound = false;
			unbindService(serviceConnection);
			appService.unregisterClient(this, getClass().getName());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unbindFromService();
	}
}
