/*
 * Prepares and starts a calibration. While started, the activity is bound to SerwisAplikacji, and
 * on stop it unbinds and switches calibration mode off. Message 17 makes populateViews rebuild the
 * screen, including nine setting rows recorded in rows. Message 16 refreshes those recorded rows,
 * and message 5 updates only the speed and detected injection type lines. The start button checks
 * the connection and five correction flags and may ask for confirmation. startCalibration then
 * opens KalibracjaPostepActivity with the four checkbox states as extras.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class KalibracjaActivity extends AppCompatActivity implements DataCallback {

	/**
	 * True only while a successful bindService is in effect, guarding against double bind or
	 * unbind.
	 */
	boolean	bound = false;
	TextView gasTempText = null, gasPressureText = null, rpmText = null, detectedTypeText = null;
	LinearLayout rpmLayout = null, engineSettings1Layout = null, calibrationSettings1Layout = null,
			calibrationSettings2Layout = null, injectionTypeLayout = null;
	CheckBox testSettingsCheck = null, testConnectionCheck = null, allInjectorsCheck = null, skipPressureCheck = null;
	/**
	 * Obtained in onCreate and passed to the service whenever a setting row is built.
	 */
	LayoutInflater inflater = null;
	/**
	 * Holds every row made by createSettingRow so refreshSettingRows can update them when message
	 * 16 arrives.
	 */
	private List rows = new LinkedList();
	SerwisAplikacji service = new SerwisAplikacji();
	ServiceConnection connection = new CalibrationServiceConnection(this);


	/**
	 * Lets the service build the row view, then records it so later refreshes reach it; every row
	 * in populateViews is created through here.
	 */
	private View createSettingRow(int rowType, int id, String label) {
		View view = service.createSettingRow(this, inflater, rowType, id, label);
		rows.add(view);
		return view;
	}


	private void bindToService() {
		if (!bound) {
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
		}
	}


	private void unbindFromService() {
		if (bound) {
			bound = false;
			unbindService(connection);
			// Calibration mode is switched off whenever the screen stops while bound, right after
			// unbinding.
			service.setCalibrationMode(false);
			service.unregisterClient(this, getClass().getName());
		}
	}


	@Override
	public void onDataReceived(int number, byte[] data) {
		// Every message first goes through the shared helper; the switch only adds this screen's
		// own updates.
		ActivityHelper.handleData(number, data, this, service);
		switch (number) {
			case 5:
				// Formats sensor 1's value into the speed verification text; the setting rows are
				// left untouched for this message.
				rpmText.setText(String.format(getString(R.string.weryfikacjaObrotow), service.controller.getSensor(1).getValue()));
				detectedTypeText.setText(String.format(getString(R.string.wykrytyTypWtryskuKalibracja), service.getInjectionTypeText()));
				break;
			case 17:
				populateViews();
				break;
			case 16:
				service.refreshSettingRows(rows);
				break;
		}
	}


	void populateViews() {
		// The speed and type lines are written whether or not the controller is connected.
		rpmText.setText(String.format(getString(R.string.weryfikacjaObrotow), service.controller.getSensor(1).getValue()));
		detectedTypeText.setText(String.format(getString(R.string.wykrytyTypWtryskuKalibracja), service.getInjectionTypeText()));
		if (!service.isConnected()) {
			gasTempText.setText(getText(R.string.status_brak_polaczenia));
			gasPressureText.setText(getText(R.string.status_brak_polaczenia));
		} else {
			// Parameters 48 and 49 are shown as text only when connected; otherwise both fields
			// show the no-connection status.
			gasTempText.setText(service.getParameterText(48));
			gasPressureText.setText(service.getParameterText(49));
		}
		// Without this clear the list would grow on every rebuild. Message 16 refreshes all nine
		// rows below.
		rows.clear();
		// Each container is emptied before its rows are added, so a rebuild replaces views instead
		// of appending duplicates.
		injectionTypeLayout.removeAllViews();
		// The injection type row sits alone in its container and keeps its default layout
		// parameters.
		injectionTypeLayout.addView(createSettingRow(1, 4, getString(R.string.nTypWtryskuBenzyny)));
		rpmLayout.removeAllViews();
		View nIloscCylindrowNaCewke = createSettingRow(2, 2, getString(R.string.nIloscCylindrowNaCewke));
		View nPoziomObrotow = createSettingRow(2, 3, getString(R.string.nPoziomObrotow));
		// Each row gets a weight of 1.0, so the two rows in a container split its space equally
		// along the container's orientation.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		nIloscCylindrowNaCewke.setLayoutParams(params);
		nPoziomObrotow.setLayoutParams(params);
		rpmLayout.addView(nIloscCylindrowNaCewke);
		rpmLayout.addView(nPoziomObrotow);
		engineSettings1Layout.removeAllViews();
		View nIloscCylindrow = createSettingRow(2, 1, getString(R.string.nIloscCylindrow));
		View nAlgorytmSterowania = createSettingRow(1, 63, getString(R.string.nAlgorytmSterowania));
		nIloscCylindrow.setLayoutParams(params);
		nAlgorytmSterowania.setLayoutParams(params);
		engineSettings1Layout.addView(nIloscCylindrow);
		engineSettings1Layout.addView(nAlgorytmSterowania);
		calibrationSettings1Layout.removeAllViews();
		View nTypSilnika = createSettingRow(1, 0, getString(R.string.nTypSilnika));
		View nWtryskiwaczGazowy = createSettingRow(1, 9, getString(R.string.nWtryskiwaczGazowy));
		nTypSilnika.setLayoutParams(params);
		nWtryskiwaczGazowy.setLayoutParams(params);
		calibrationSettings1Layout.addView(nTypSilnika);
		calibrationSettings1Layout.addView(nWtryskiwaczGazowy);
		calibrationSettings2Layout.removeAllViews();
		View nRodzajPaliwa = createSettingRow(1, 8, getString(R.string.nRodzajPaliwa));
		View blokada_dotryskow = createSettingRow(2, 29, getString(R.string.blokada_dotryskow));
		nRodzajPaliwa.setLayoutParams(params);
		blokada_dotryskow.setLayoutParams(params);
		calibrationSettings2Layout.addView(nRodzajPaliwa);
		calibrationSettings2Layout.addView(blokada_dotryskow);
	}


	void startCalibration() {
		// The four flags travel as boolean extras under the keys tn, tp, bkc and wwr, read by the
		// progress activity.
		Intent intent = new Intent(getBaseContext(), KalibracjaPostepActivity.class);
		intent.putExtra("tn", testSettingsCheck.isChecked());
		intent.putExtra("tp", testConnectionCheck.isChecked());
		intent.putExtra("bkc", skipPressureCheck.isChecked());
		intent.putExtra("wwr", allInjectorsCheck.isChecked());
		// The static running flag of the progress activity is cleared before it is launched.
		KalibracjaPostepActivity.isRunning = false;
		startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kalibracja);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_kalibracja);
		gasTempText = (TextView) findViewById(R.id.tvKalibracjaTempGazu);
		gasPressureText = (TextView) findViewById(R.id.tvKalibracjaCisGazu);
		rpmText = (TextView) findViewById(R.id.tvObroty);
		detectedTypeText = (TextView) findViewById(R.id.tvKalibracjaWykrytyTyp);
		rpmLayout = (LinearLayout) findViewById(R.id.llObroty);
		engineSettings1Layout = (LinearLayout) findViewById(R.id.llUstawieniaSilnika1);
		calibrationSettings1Layout = (LinearLayout) findViewById(R.id.llUstawieniaKalibracji1);
		calibrationSettings2Layout = (LinearLayout) findViewById(R.id.llUstawieniaKalibracji2);
		injectionTypeLayout = (LinearLayout) findViewById(R.id.llTypWtrysku);
		testSettingsCheck = (CheckBox) findViewById(R.id.chbxTestNastaw);
		testConnectionCheck = (CheckBox) findViewById(R.id.chbxTestPodlaczenia);
		allInjectorsCheck = (CheckBox) findViewById(R.id.chbxWszystkieWtryskiRazem);
		skipPressureCheck = (CheckBox) findViewById(R.id.chbxBezKontroliCisnienia);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		return true;
	}


	public void onKalibracjaStartClick(View v) {
		if (service.isConnected()) {
			StringBuilder builder = new StringBuilder();
			// Set when at least one of the five correction checks reports a modification; builder
			// collects one line per modified correction.
			boolean differentParameters = false;
			if (service.isInjectionTimeCorrectionModified()) {
				builder.append(getText(R.string.korektaParmetrowCzasuWtrysku));
				builder.append("\n");
				differentParameters = true;
			}
			if (service.isRpmCorrectionModified()) {
				builder.append(getText(R.string.korektaOdObrotow));
				builder.append("\n");
				differentParameters = true;
			}
			if (service.isGasPressureCorrectionModified()) {
				builder.append(getText(R.string.korektaOdCisGazu));
				builder.append("\n");
				differentParameters = true;
			}
			if (service.isReducerTempCorrectionModified()) {
				builder.append(getText(R.string.korektaOdTempRed));
				builder.append("\n");
				differentParameters = true;
			}
			if (service.isGasTempCorrectionModified()) {
				builder.append(getText(R.string.korektaOdTempGazu));
				builder.append("\n");
				differentParameters = true;
			}
			if (differentParameters) {
				// Example: with only the speed and gas temperature corrections modified, the text
				// is the non-default heading, a colon and blank line, those two lines, a blank
				// line, then the not-recommended warning.
				StringBuilder message = new StringBuilder(getString(R.string.korektyNieDomyslne));
				message.append(":\n\n");
				message.append(builder.toString());
				message.append("\n");
				message.append(getString(R.string.kontynuowacNieZalecane));
				// Not cancelable, so the user must choose yes or no; both listeners receive this
				// activity.
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("GASDROID")
						.setMessage(message.toString()).setCancelable(false)
						.setNegativeButton(getText(R.string.nie), new CalibrationDismissClickListener(this))
						.setPositiveButton(getText(R.string.tak), new CalibrationConfirmClickListener(this))
						.show();
			} else {
				// When no correction differs, calibration starts at once without a dialog.
				startCalibration();
			}
		} else {
			// Without a connection only an OK button is offered and calibration is not started
			// from this branch.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("GASDROID")
					.setMessage(R.string.brakPolaczeniaSterownik)
					.setPositiveButton(getText(R.string.ok), new CalibrationCancelClickListener(this)).show();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		// Always reports the menu item as handled.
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
		// Binding follows the visible lifetime, paired with the unbind in onStop.
		bindToService();
	}


	@Override
	public void onStop() {
		super.onStop();
		unbindFromService();
	}
}
