/*
 * Settings screen for how OBD is served. Radio buttons pick the OBD source, parameter rows edit
 * settings values, and text views show protocol, connection state and ECU. The activity binds to
 * SerwisAplikacji while started and passes every message to ActivityHelper.handleData first.
 * Messages 17, 48 and 49 reset the radio buttons and rebuild the rows, message 16 refreshes values
 * in the rows held by viewList, and message 5 rewrites the status texts. Rows are created by the
 * service's createSettingRow and refreshed by its refreshSettingRows, so viewList is the state
 * shared between those two calls. The updating flag is true while updateRadioState changes buttons
 * from code.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.ObdType;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class ObdUstawieniaActivity extends AppCompatActivity implements DataCallback
{

	/**
	 * Values views
	 */
	private List viewList = new LinkedList();

	/**
	 * Layout inflater
	 */
	LayoutInflater inflater = null;

	private RadioGroup protocolGroup = null;
	private RadioButton modulButton = null;
	private RadioButton sterownikButton = null;
	private RadioButton brakButton = null;

	/**
	 * Set true for the duration of updateRadioState; it is package-private and not read within
	 * this class.
	 */
	boolean updating = false;

	private LinearLayout settingsLayout = null;
	private LinearLayout mainSettingsLayout = null;
	private TextView connectionStatusView = null;
	private TextView ecuView = null;
	private TextView selectedProtocolView = null;

	/**
	 * Created with the activity, so service calls have a non-null target before the connection
	 * reports.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * True only between a successful bindService and the next unbind, which prevents a double bind
	 * or unbind.
	 */
	boolean bound = false;

	ServiceConnection connection = new ObdUstawieniaServiceConnection(this);

	/**
	 * Creates input row in settings view
	 * 
	 * @param name parameter name
	 */
	private View createRow(int rowType, int paramAddress, String name)
	{
		// Each row is kept in viewList so that message 16 can refresh its value through
		// service.refreshSettingRows.
		View newRow = service.createSettingRow(this, inflater, rowType, paramAddress, name);

		viewList.add(newRow);

		return newRow;
	}

	private void bindToService()
	{
		if (bound == false)
		{
			Intent intent = new Intent(this, SerwisAplikacji.class);
			bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService()
	{
		if (bound)
		{
			// Clearing the flag first makes a repeated call do nothing; the client is unregistered
			// by this activity and its class name.
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * Update current state of the protocol choice radio buttons
	 */
	final void updateRadioState()
	{
		updating = true;

		// The available mode decides which buttons are visible. obdWybierz shows all three and
		// checks the one matching getObdSource; a single available mode shows only its own button
		// and checks it.
		if (service.getAvailableObdMode() == ObdType.obdWybierz)
		{
			sterownikButton.setVisibility(View.VISIBLE);
			modulButton.setVisibility(View.VISIBLE);
			brakButton.setVisibility(View.VISIBLE);

			// Sources obdModul and obdSterownik show the main settings, and any other source
			// checks the none button and hides them.
			if (service.getObdSource() == ObdType.obdModul)
			{
				protocolGroup.check(R.id.rdbtnModulOBD);
				mainSettingsLayout.setVisibility(View.VISIBLE);
			}
			else if (service.getObdSource() == ObdType.obdSterownik)
			{
				protocolGroup.check(R.id.rdbtbSterownikOBD);
				mainSettingsLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				protocolGroup.check(R.id.rdbtnBrakOBD);
				mainSettingsLayout.setVisibility(View.GONE);
			}

		}
		else if (service.getAvailableObdMode() == ObdType.obdModul)
		{
			sterownikButton.setVisibility(View.GONE);
			modulButton.setVisibility(View.VISIBLE);
			brakButton.setVisibility(View.GONE);
			protocolGroup.check(R.id.rdbtnModulOBD);
			mainSettingsLayout.setVisibility(View.VISIBLE);
		}
		else if (service.getAvailableObdMode() == ObdType.obdSterownik)
		{
			sterownikButton.setVisibility(View.VISIBLE);
			modulButton.setVisibility(View.GONE);
			brakButton.setVisibility(View.GONE);
			protocolGroup.check(R.id.rdbtbSterownikOBD);
			mainSettingsLayout.setVisibility(View.VISIBLE);
		}
		else if (service.getAvailableObdMode() == ObdType.obdBrak)
		{
			sterownikButton.setVisibility(View.GONE);
			modulButton.setVisibility(View.GONE);
			brakButton.setVisibility(View.VISIBLE);
			protocolGroup.check(R.id.rdbtnBrakOBD);
			mainSettingsLayout.setVisibility(View.GONE);
		}

		// Rows are rebuilt on every call, even when the main settings layout is hidden.
		buildSettingsRows();
		// Cleared only after the rows are built, so the whole rebuild runs with the flag set.
		updating = false;
	}

	/**
	 * Builds rows with values to change for OBD settings
	 */
	private void buildSettingsRows()
	{
		// The list and the layout are emptied together, so viewList holds exactly the displayed
		// rows. Otherwise refreshSettingRows would also update rows that are no longer shown.
		viewList.clear();
		settingsLayout.removeAllViews();
		// Each row passes 1 as row type, then the parameter address and the label. The order here is
		// the on-screen order.
		settingsLayout.addView(createRow(1, 192, getString(R.string.nProtokolOBD)));
		settingsLayout.addView(createRow(1, 195, getString(R.string.nobdZbieranieMapObd)));
		settingsLayout.addView(createRow(1, 184, getString(R.string.nAutoAdaptacja)));
		settingsLayout.addView(createRow(1, 189, getString(R.string.nTrybAdaptacji)));
		settingsLayout.addView(createRow(1, 270, getString(R.string.nobdCelAdaptacji)));
		settingsLayout.addView(createRow(1, 271, getString(R.string.nobdKorektaOdwrocona)));
	}

	@Override
	public void onDataReceived(int msgType, byte[] data)
	{
		ActivityHelper.handleData(msgType, data, this, service);
		switch (msgType)
		{
		case 49:
		case 48:
		case 17:
			updateRadioState();
			break;
		case 16:
			// Values of the rows in viewList are updated in place rather than rebuilding them, so
			// the list must match the displayed rows.
			service.refreshSettingRows(viewList);
			break;
		case 5:
			// When OBD is not connected, protocol, connection state and ECU all show the
			// no-connection text.
			String brakPolaczenia = getString(R.string.status_brak_polaczenia);
			// Both values are fetched on every message 5, even when the no-connection branch does
			// not use them.
			String nazwaProtokolu = service.getObdProtocolName();
			String stanPolaczenia = service.getObdConnectionState();

			if (service.isObdConnected() == true)
			{
				if (selectedProtocolView.getText() != nazwaProtokolu)
				{
					selectedProtocolView.setText(nazwaProtokolu);
				}

				if (connectionStatusView.getText() != stanPolaczenia)
				{
					connectionStatusView.setText(stanPolaczenia);
				}

				// The ECU text is set on every message 5 while connected, without a comparison.
				ecuView.setText(service.getObdEcu());
			}
			else
			{
				if (selectedProtocolView.getText() != brakPolaczenia)
				{
					selectedProtocolView.setText(brakPolaczenia);
				}

				if (connectionStatusView.getText() != brakPolaczenia)
				{
					connectionStatusView.setText(brakPolaczenia);
				}

				if (ecuView.getText() != brakPolaczenia)
				{
					ecuView.setText(brakPolaczenia);
				}
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.obdUstawieniaGlowne);

		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_obdustawienia);

		protocolGroup = (RadioGroup) findViewById(R.id.rdgrSposobObslugiOBD);
		// The listener is given this activity; it is attached before any updateRadioState call, so
		// programmatic checks also reach it.
		protocolGroup.setOnCheckedChangeListener(new ObdUstawieniaCheckedChangeListener(this));
		modulButton = (RadioButton) findViewById(R.id.rdbtnModulOBD);
		sterownikButton = (RadioButton) findViewById(R.id.rdbtbSterownikOBD);
		brakButton = (RadioButton) findViewById(R.id.rdbtnBrakOBD);

		settingsLayout = (LinearLayout) findViewById(R.id.llUstawieniaOBD);
		mainSettingsLayout = (LinearLayout) findViewById(R.id.llUstawieniaOBDGlowny);
		connectionStatusView = (TextView) findViewById(R.id.tvObdStanPolaczenia);
		ecuView = (TextView) findViewById(R.id.tvObdECU);
		selectedProtocolView = (TextView) findViewById(R.id.tvObdWybranyProtokol);

		// The inflater must exist before any row is built, because createSettingRow receives it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts false, so a check change before the first updateRadioState is seen with the flag
		// cleared.
		updating = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Binding follows the visible lifetime, paired with the unbind in onStop.
		bindToService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Refresh is turned off while the service reference is still the bound one, before
		// unbinding, unless Android lost the service.
		if (service != null) {
			service.setRefreshing(false);
		}
		unbindFromService();
	}

}
