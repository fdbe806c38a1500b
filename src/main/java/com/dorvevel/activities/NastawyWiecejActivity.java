/*
 * Shows the detail rows of one setting group, chosen by the int "id" extra, and keeps them current
 * through messages from the bound SerwisAplikacji. onCreate stores the extra, and code 17 makes
 * showDetails build the rows for it. Code 16 then refreshes every row that createRow recorded. The
 * binding is taken in onStart and dropped in onStop, guarded by bound.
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

public class NastawyWiecejActivity extends AppCompatActivity implements
		DataCallback {
	LayoutInflater inflater = null;
	boolean bound = false;
	/**
	 * Every row built by createRow; the whole list goes to refreshSettingRows on code 16.
	 */
	private List<View> rowViews = new LinkedList<View>();

	/**
	 * The group id from the "id" extra. It is 0 before onCreate and also when the extra lacks the
	 * key.
	 */
	int activityId = 0;
	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection serviceConnection;

	public NastawyWiecejActivity() {
		serviceConnection = new NastawyWiecejServiceConnection(this);
	}

	private View createRow(int rowType, int id, String label) {
		View wiersz = service.createSettingRow(this, inflater, rowType, id, label);
		rowViews.add(wiersz);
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
			// Reset before unbinding, so a repeated onStop does nothing more.
			bound = false;
			unbindService(serviceConnection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int type, byte[] data) {
		ActivityHelper.handleData(type, data, this, service);
		switch (type) {
			case 16 :
				service.refreshSettingRows(rowViews);
				break;
			case 17 :
				// The rows are built only when code 17 arrives, not in onCreate, so the screen
				// stays empty until then.
				showDetails(activityId);
				break;
			default :
				break;
		}
	}

	/**
	 * Group ids 57, 34, 37, 63 and 177 match the extras NastawyActivity sends. An unknown id
	 * leaves the container empty and the title as it was. For example, id 34 yields rows 34, 38
	 * and 262 under the opoznienie_przelaczania title.
	 */
	void showDetails(int settingId) {
		LinearLayout settingsRow = (LinearLayout) findViewById(R.id.llNastawy);
		settingsRow.removeAllViews();

		switch (settingId) {
			case 57 :
				setTitle(getText(R.string.nOpcjePrzyspieszania));
				// Each group opens with the row of its own id. Here 57 is a type 1 row, where
				// NastawyActivity shows the same setting as type 3.
				settingsRow.addView(createRow(1, 57,
						getString(R.string.nOpcjePrzyspieszania)));
				settingsRow.addView(createRow(2, 59,
						getString(R.string.do_temp_reduktora)));
				settingsRow.addView(createRow(2, 58,
						getString(R.string.max_czas_wtr_gazu)));

				settingsRow.addView(createRow(2, 240,
						getString(R.string.nZimnyVAGMaxObroty)));

				settingsRow.addView(createRow(2, 60,
						getString(R.string.zubozenie_wzbogacenie)));

				break;

			case 34 :
				setTitle(getText(R.string.opoznienie_przelaczania));
				settingsRow.addView(createRow(2, 34,
						getString(R.string.opoznienie_przelaczania)));
				settingsRow.addView(createRow(2, 38,
						getString(R.string.opoznienie_na_cylinder)));

				settingsRow.addView(createRow(1, 262,
						getString(R.string.nWylaczDodatkoweOpoznienia)));

				break;

			case 37 :
				setTitle(getText(R.string.nPodgrzewanieWtrysk));
				settingsRow.addView(createRow(1, 37,
						getString(R.string.nPodgrzewanieWtrysk)));
				settingsRow.addView(createRow(2, 35,
						getString(R.string.prog_podgrzewania_wtryskiwaczy)));
				break;
			case 63 :
				setTitle(getText(R.string.nAlgorytmSterowania));
				settingsRow.addView(createRow(1, 63,
						getString(R.string.nAlgorytmSterowania)));
				settingsRow.addView(createRow(1, 184,
						getString(R.string.nAutoAdaptacja)));
				settingsRow.addView(createRow(1, 189,
						getString(R.string.nTrybAdaptacji)));

				// Rows 185 and 186 are the only type 5 rows built anywhere in these screens.
				settingsRow.addView(createRow(5, 185,
						getString(R.string.nWartAdapBJ)));
				settingsRow.addView(createRow(5, 186,
						getString(R.string.nWartAdapMnoz)));

				break;
			case 177 :
				setTitle(getText(R.string.nSzybkiStart));
				settingsRow.addView(createRow(1, 177,
						getString(R.string.nSzybkiStart)));
				settingsRow.addView(createRow(2, 178,
						getString(R.string.temp_szybkiego_startu)));
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.prepareActivity(this);

		// Must be set before code 17 makes createRow use it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Bundle extras = getIntent().getExtras();
		activityId = extras.getInt("id");
		setContentView(R.layout.activity_nastawy_wiecej);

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
