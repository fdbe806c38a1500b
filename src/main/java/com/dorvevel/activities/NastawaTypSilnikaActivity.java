/*
 * Settings screen that shows five rows, for engine type and MAF values, built by the app service,
 * and binds to that service only while visible. Every event is passed to ActivityHelper first;
 * event 2 then closes the screen, and event 16 has the service refresh the rows recorded in
 * addedViews. The rows can only be built after onCreate has set up the inflater and layout.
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

import java.util.LinkedList;
import java.util.List;

public class NastawaTypSilnikaActivity extends AppCompatActivity implements DataCallback {

	// obiekt inflatejra dodajacego kontrolki
	LayoutInflater inflater = null;
	// czy aktywność jest podłączona do usługi
	boolean bound = false;
	// zmienna przechowuje referencje do kontrolek
	private List addedViews = new LinkedList();
	// zmienna przechowuje referencję do usługi uslugaAplikacji
	SerwisAplikacji service = new SerwisAplikacji();
	// zmienna przechowująca obiekt realizujący połączenie interfejsu
	// aplikacyjnego z SerwisAplikacji
	ServiceConnection serviceConnection = new NastawaTypSilnikaServiceConnection(
			this);

	/**
	 * The service builds the row from its type, id and label. Recording it in addedViews is what
	 * lets refreshSettingRows update it later.
	 */
	private View createSettingRow(int pType, int pId, String pLabel) {
		View row = service.createSettingRow(this, inflater, pType, pId, pLabel);
		addedViews.add(row);
		return row;
	}

	private void bindAppService() {
		if (!bound) {
			// bindService returns false on failure, so bound stays false and no unbind follows.
			bound = bindService(new Intent(this, SerwisAplikacji.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindAppService() {
		if (bound) {
			bound = false;
			unbindService(serviceConnection);
			// Deregisters this client after unbinding, as MainActivity does.
			service.unregisterClient(this, getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int event, byte[] data) {
		ActivityHelper
				.handleData(event, data, this, service);

		switch (event) {
		case 2: {
			// Event 2 closes this screen, and onStop then unbinds it.
			this.finish();
			break;
		}
		case 16: {
			// Only rows listed in addedViews are refreshed, which is why createSettingRow records
			// each one.
			service.refreshSettingRows(addedViews);
			break;
		}
		default: {break;}
		}
	}

	/**
	 * Needs inflater and the llNastawy layout, so call it only after onCreate. Each call replaces
	 * the rows on the screen and in addedViews.
	 */
	void addSettingRows() {
		LinearLayout settingsLayout = (LinearLayout) this
				.findViewById(R.id.llNastawy);
		// The layout and addedViews are cleared together, so the list always matches the rows on
		// screen and repeated calls do not duplicate rows.
		settingsLayout.removeAllViews();
		addedViews.clear();
		// Types 1 and 2 alternate with ids 0, 7, 20, 21 and 22, added in that order and displayed
		// top to bottom.
		settingsLayout.addView(createSettingRow(1, 0,
				this.getString(R.string.nTypSilnika)));
		settingsLayout.addView(createSettingRow(2, 7,
				this.getString(R.string.nCisnienieDol)));
		settingsLayout.addView(createSettingRow(1, 20,
				this.getString(R.string.nZrodloMAF)));
		settingsLayout.addView(createSettingRow(2, 21,
				this.getString(R.string.nMAFWzmocnienie)));
		settingsLayout.addView(createSettingRow(2, 22,
				this.getString(R.string.nMAFPrzesuniecie)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(this.getString(R.string.nTypSilnika));
		// The inflater must be set before createSettingRow runs, because it is passed to the
		// service for every row.
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_nastawa_typ_silnika);

	}

	/**
	 * metoda tworząca menu opcji myMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu myMenu) {
		super.onCreateOptionsMenu(myMenu);
		ActivityHelper.createOptionsMenu(myMenu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		// Returns true whether or not the helper handled the item.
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
		bindAppService();

	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindAppService();
	}
}
