/*
 * Builds one of several settings screens and keeps it in step with messages from the bound
 * SerwisAplikacji. showSection empties the two containers and the two view lists, then fills them
 * with rows that the service creates. createRow and createSimpleRow record every row they make, so
 * later refresh messages reach exactly the rows on screen. onDataReceived passes each message to
 * ActivityHelper first, then refreshes rows, finishes, opens a detail screen with an "id" extra,
 * or shows a notice. The service is bound in onStart and released in onStop, with bound guarding
 * both.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class NastawyActivity extends AppCompatActivity implements
		DataCallback {
	/**
	 * Obtained in onCreate. Both row builders pass it to the service, so it is null until onCreate
	 * has run.
	 */
	LayoutInflater inflater = null;

	/**
	 * Setting rows currently on screen, in the order they were added; the whole list goes to
	 * refreshSettingRows on message 16.
	 */
	private List<View> rowViews = new LinkedList<View>();
	/**
	 * Live parameter rows, refreshed on message 5. Sections 2, 3 and 4 add none, so the list stays
	 * empty there; section 1 holds two and section 8 holds three.
	 */
	private List<View> parameterViews = new LinkedList<View>();

	/**
	 * Receives every row-building, refresh and unregister call in this class.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection serviceConnection;
	/**
	 * True only after a bindService call has succeeded and before unbindFromService has run.
	 */
	boolean bound = false;
	/**
	 * Holds the int "id" extra read in onCreate; Bundle.getInt gives 0 when the key is absent.
	 */
	int activityId = 0;

	public NastawyActivity() {
		// The connection is given this activity, so each instance gets its own.
		serviceConnection = new NastawyServiceConnection(this);
	}

	/**
	 * Asks the service for a setting row of the given type for the given setting id and remembers
	 * it in rowViews. The caller must still add the returned view to a layout.
	 */
	private View createRow(int rowType, int id, String label) {
		View row = service.createSettingRow(this, inflater, rowType, id, label);
		rowViews.add(row);
		return row;
	}

	/**
	 * Works like createRow, but for a live parameter row, which has no setting id and goes into
	 * parameterViews.
	 */
	private View createSimpleRow(int rowType, String label) {
		View row = service.createParameterRow(inflater, rowType, label);
		parameterViews.add(row);
		return row;
	}

	private void bindToService() {
		if (bound == false) {
			// bindService returns false when binding fails, which leaves bound false, so the next
			// onStart tries again.
			bound = bindService(new Intent(this, SerwisAplikacji.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService() {
		if (bound == true) {
			// Cleared first, so a second call such as a repeated onStop does nothing. The client
			// is unregistered under this class's full name after the connection is released.
			bound = false;
			unbindService(serviceConnection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	// Message codes sent by the service
	@Override
	public void onDataReceived(int type, byte[] data) {
		// The shared handling runs for every code before the screen-specific cases below,
		// including codes this switch ignores.
		ActivityHelper.handleData(type, data, this, service);
		switch (type) {
			case 5 :
				service.refreshParameterRows(parameterViews);
				break;
			case 16 :
				service.refreshSettingRows(rowViews);
				break;
			case 2 :
				finish();
				break;
			case 18 :
				startActivity(new Intent(getBaseContext(),
						NastawaTypSilnikaActivity.class));
				break;
			case 20 :
				// The "id" extras sent for codes 20, 21, 23, 24, 26, 27 and 28 are setting ids of
				// rows built in showSection. For example, code 24 sends 57, and NastawyActivity's
				// sibling NastawyWiecejActivity builds group 57 when it later receives code 17.
				Intent petrolInjectionIntent = new Intent(getBaseContext(),
						NastawyWtryskuBenzynyActivity.class);
				petrolInjectionIntent.putExtra("id", 4);
				startActivity(petrolInjectionIntent);
				break;
			case 21 :
				Intent gasInjectorIntent = new Intent(getBaseContext(),
						WtryskiwaczGazuActivity.class);
				gasInjectorIntent.putExtra("id", 9);
				startActivity(gasInjectorIntent);
				break;
			case 19 :
				startActivity(new Intent(getBaseContext(),
						WskaznikGazuActivity.class));
				break;
			case 22 :
				startActivity(new Intent(getBaseContext(),
						DzwiekPrzelaczaniaActivity.class));
				break;

			case 24 :
				Intent accelerationIntent = new Intent(getBaseContext(),
						NastawyWiecejActivity.class);
				accelerationIntent.putExtra("id", 57);
				startActivity(accelerationIntent);
				break;
			case 26 :
				Intent switchingDelayIntent = new Intent(getBaseContext(),
						NastawyWiecejActivity.class);
				switchingDelayIntent.putExtra("id", 34);
				startActivity(switchingDelayIntent);
				break;
			case 28 :
				Intent injectorHeatingIntent = new Intent(getBaseContext(),
						NastawyWiecejActivity.class);
				injectorHeatingIntent.putExtra("id", 37);
				startActivity(injectorHeatingIntent);
				break;

			case 23 :
				Intent controlAlgorithmIntent = new Intent(getBaseContext(),
						NastawyWiecejActivity.class);
				controlAlgorithmIntent.putExtra("id", 63);
				startActivity(controlAlgorithmIntent);
				break;
			case 27 :
				Intent quickStartIntent = new Intent(getBaseContext(),
						NastawyWiecejActivity.class);
				quickStartIntent.putExtra("id", 177);
				startActivity(quickStartIntent);
				break;
			case 25 :
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// setCancelable(false) stops the back key and outside touches from dismissing the
				// notice, so only the OK button closes it.
				builder.setTitle(getString(R.string.zbierz_mapy))
						.setIcon(R.drawable.gasdroid_icon)
						.setMessage(getString(R.string.zmianaTypuSilnikaMsg))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
								new NastawyNoOpClickListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			default :
				break;
		}
	}

	/**
	 * Rebuilds the screen for section 1, 2, 3, 4 or 8. Any other number leaves both containers
	 * empty and the title unchanged.
	 */
	void showSection(int section) {
		LinearLayout divider = (LinearLayout) findViewById(R.id.llLiniaDzielaca);
		LinearLayout parametersTitleLayout = (LinearLayout) findViewById(R.id.llBiezaceParametryTytul);
		LinearLayout parametersLayout = (LinearLayout) findViewById(R.id.llParametryBiezace);
		LinearLayout staticValuesRow = (LinearLayout) findViewById(R.id.llNastawy);

		// The lists are cleared together with the views. Otherwise the refresh calls would still
		// be passed rows of the previous section that are no longer shown.
		parametersLayout.removeAllViews();
		staticValuesRow.removeAllViews();
		rowViews.clear();
		parameterViews.clear();

		switch (section) {
			case 1 :
				setTitle(getString(R.string.ustawienia_samochodu));
				// The parameter title stays hidden in every section; only the parameter rows and
				// the divider are switched on or off.
				parametersTitleLayout.setVisibility(View.GONE);
				parametersLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);

				parametersLayout.addView(createSimpleRow(1,
						getString(R.string.pbObroty)));
				parametersLayout.addView(createSimpleRow(2,
						getString(R.string.pbObciazenie)));

				staticValuesRow.addView(createRow(3, 0,
						getString(R.string.nTypSilnika)));
				staticValuesRow.addView(createRow(2, 1,
						getString(R.string.nIloscCylindrow)));
				staticValuesRow.addView(createRow(2, 2,
						getString(R.string.nIloscCylindrowNaCewke)));
				staticValuesRow.addView(createRow(2, 3,
						getString(R.string.nPoziomObrotow)));
				// The arguments are row type, setting id and label. The order of the addView calls
				// is the on-screen order, not the id order, as 181 sitting between 3 and 4 shows.
				staticValuesRow.addView(createRow(1, 181,
						getString(R.string.nFiltrObrotow)));
				staticValuesRow.addView(createRow(3, 4,
						getString(R.string.nTypWtryskuBenzyny)));
				staticValuesRow.addView(createRow(1, 5,
						getString(R.string.nRodzajSterowania)));
				staticValuesRow.addView(createRow(1, 6,
						getString(R.string.nSterowanieRenix)));

				// Row 182 is added only when the controller info reports the flag, so this section
				// has eight or nine setting rows.
				if (service.controller.info.isFlagged())
					staticValuesRow.addView(createRow(2, 182,
							getString(R.string.nEmulatorCisListwy)));

				break;
			case 2 :
				setTitle(getString(R.string.konfiguracja_instalacji));
				parametersTitleLayout.setVisibility(View.GONE);
				parametersLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);

				// Settings 12, 13 and 15 also appear in section 8, and each section builds its own
				// row views for them.
				staticValuesRow.addView(createRow(1, 8,
						getString(R.string.nRodzajPaliwa)));

				staticValuesRow.addView(createRow(3, 63,
						getString(R.string.nAlgorytmSterowania)));
				staticValuesRow.addView(createRow(1, 184,
						getString(R.string.nAutoAdaptacja)));
				staticValuesRow.addView(createRow(1, 189,
						getString(R.string.nTrybAdaptacji)));

				staticValuesRow.addView(createRow(3, 9,
						getString(R.string.nWtryskiwaczGazowy)));

				staticValuesRow.addView(createRow(3, 57,
						getString(R.string.nOpcjePrzyspieszania)));

				staticValuesRow.addView(createRow(1, 12,
						getString(R.string.nCTR)));
				staticValuesRow.addView(createRow(1, 13,
						getString(R.string.nCTG)));
				staticValuesRow.addView(createRow(3, 15,
						getString(R.string.nCzujnikPoziomuGazu)));

				staticValuesRow.addView(createRow(3, 39,
						getString(R.string.nSygnalDzwiekPrzel)));

				break;
			case 3 :
				setTitle(getString(R.string.przelaczenie_gaz));
				parametersTitleLayout.setVisibility(View.GONE);
				parametersLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);

				staticValuesRow.addView(createRow(2, 32,
						getString(R.string.pbTRed)));
				staticValuesRow.addView(createRow(2, 33,
						getString(R.string.pbTGaz)));
				staticValuesRow.addView(createRow(2, 36,
						getString(R.string.obroty_przelaczania)));
				staticValuesRow.addView(createRow(1, 125,
						getString(R.string.nSposobPrzelaczenia)));
				staticValuesRow.addView(createRow(4, 34,
						getString(R.string.opoznienie_przelaczania)));
				staticValuesRow.addView(createRow(2, 23,
						getString(R.string.nakladanie_paliw)));
				staticValuesRow.addView(createRow(3, 177,
						getString(R.string.nSzybkiStart)));
				staticValuesRow.addView(createRow(3, 37,
						getString(R.string.nPodgrzewanieWtrysk)));
				break;
			case 4 :
				setTitle(getString(R.string.przelaczenie_pb));
				parametersTitleLayout.setVisibility(View.GONE);
				parametersLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);

				staticValuesRow.addView(createRow(2, 40,
						getString(R.string.min_temp_gazu)));
				staticValuesRow.addView(createRow(2, 41,
						getString(R.string.min_cis_gazu)));
				staticValuesRow.addView(createRow(2, 42,
						getString(R.string.czas_min_cis_gazu)));
				staticValuesRow.addView(createRow(2, 183,
						getString(R.string.max_cis_gazu)));
				staticValuesRow.addView(createRow(2, 44,
						getString(R.string.min_obr_gazu)));
				staticValuesRow.addView(createRow(2, 45,
						getString(R.string.max_obr_gazu)));
				staticValuesRow.addView(createRow(2, 46,
						getString(R.string.max_obciazenie)));
				staticValuesRow.addView(createRow(1, 260,
						getString(R.string.nOpcjeBitowePrzelaczenia)));
				staticValuesRow.addView(createRow(2, 47,
						getString(R.string.nCzasZanikuObrotow)));
				break;
			case 8 :
				// Only section 8 keeps the screen on while this window is visible.
				getWindow()
						.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setTitle(getString(R.string.czujniki));
				parametersTitleLayout.setVisibility(View.GONE);
				parametersLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);

				parametersLayout.addView(createSimpleRow(5,
						getString(R.string.pbTRed)));
				parametersLayout.addView(createSimpleRow(6,
						getString(R.string.pbTGaz)));
				parametersLayout.addView(createSimpleRow(9,
						getString(R.string.pbPoziomGazu)));

				staticValuesRow.addView(createRow(1, 12,
						getString(R.string.nCTR)));
				staticValuesRow.addView(createRow(1, 13,
						getString(R.string.nCTG)));
				staticValuesRow.addView(createRow(3, 15,
						getString(R.string.nCzujnikPoziomuGazu)));
				break;
			default :
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.prepareActivity(this);

		// The inflater must be set before any row is created.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none.
		activityId = extras.getInt("id");
		setContentView(R.layout.activity_nastawy);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		// Always returns true, so the menu built by ActivityHelper is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		// Reports every item as handled, whatever ActivityHelper did with it.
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
		// Paired with unbindFromService in onStop.
		bindToService();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindFromService();
	}
}
