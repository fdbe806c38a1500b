package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.ChartSpinnerItem;
import com.dorvevel.DataCallback;
import com.dorvevel.ItemAdapter;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class PrzegladInstalacjiActivity extends AppCompatActivity implements DataCallback
{
	//Stałe
	private final int defaultDistancePerHour = 50;
	
	int distancePerHour = 0; //Dystans przebyty na godzinę
	SeekBar distanceSeekBar = null; //Pasek wyboru dystansu przejechanego na godzenę
	EditText distanceEditText = null; //Edycja dystansu przebytego 
	Spinner inspectionSpinner = null;

	SerwisAplikacji service = new SerwisAplikacji();
	boolean bound = false;	
	ServiceConnection serviceConnection = new PrzegladServiceConnection(this);
	
	//Zdarzenie wywoływane podczas łączenia z serwisem i odbierania od niego callbacków
	//Funkcja używana do otrzymywania zdarzeń z serwisu aplikacji
	@Override
	public void onDataReceived(int event, byte[] buffer)
	{
		ActivityHelper.handleData(event, buffer, this, service);
		
		switch(event)
		{
		case 9: //Zaktualizuj czasy pracy
			((TextView) findViewById(R.id.tvCzasPracyPb)).setText(service.controller.info.runTimeOffLabel());
			((TextView) findViewById(R.id.tvCzasPracyGaz)).setText(service.controller.info.runTimeOnLabel());
		break;
		case 29: //Zaktualizuj liczbę godzin do przeglądu
			((TextView) findViewById(R.id.tvGodzinDoPrzegladu)).setText(service.controller.getHoursToInspection());
			
			if(service.controller.isCountdownRunning()) //Ustaw ikonę w spinnerze na odliczanie
			{
				// This selects by position and relies on the countdown item being added first.
				inspectionSpinner.setSelection(0);
			}
		break;
		}
	}
	
	//Zdarzenie wywoływane podczas tworzenia widoku interfejsu
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.przeglad_instalacji));
		
		ActivityHelper.prepareActivity(this);
		
		//Zbuduj interfejs użytkownika
		setContentView(R.layout.activity_przeglad_instalacji);
		
		distanceSeekBar = (SeekBar) findViewById(R.id.sbDystansNaGodzine);
		distanceEditText = (EditText) findViewById(R.id.etDystansNaGodzine);
		inspectionSpinner = (Spinner) findViewById(R.id.spGodzinDoPrzegladu);
		
		//Pobierz dystans z ustawień użytkownika
		SharedPreferences preferences = getSharedPreferences("GasDroidSettings", MODE_PRIVATE);
		// The stored distance is read from the "GasDroidSettings" preferences. It falls back to 50
		// when the key is absent.
		distancePerHour = preferences.getInt("domyslnie_na_godzine", defaultDistancePerHour);
		
		//Zmień parametry kontrolek
		distanceSeekBar.setProgress(distancePerHour);
		distanceSeekBar.setOnSeekBarChangeListener(new PrzegladSeekBarListener(this));
		
		distanceEditText.setText(Integer.toString(distancePerHour));
		distanceEditText.setOnLongClickListener(new PrzegladLongClickListener(this));
		// This must run after setText, because the cursor position comes from the current text
		// length.
		moveCursorToEnd(); //Ustaw kursor na końcu tekstu w polu edycyjnym
		
		//Buduj listę ChartSpinnerItem
		ItemAdapter adapter = new ItemAdapter();
		adapter.setContext(this);
		adapter.setMinValue(-1);
		adapter.setMaxValue(7);

		// Item values 0 (countdown) and 1 (off) are what the selection loops below search for.
		adapter.addItem(new ChartSpinnerItem(getString(R.string.odliczanie), 0));
		adapter.addItem(new ChartSpinnerItem(getString(R.string.wylaczony), 1));
		
		//Dodaj pozycje 1000 -> 20000
		adapter.addItem(new ChartSpinnerItem("1000", 2));
		adapter.addItem(new ChartSpinnerItem("2000", 3));
		adapter.addItem(new ChartSpinnerItem("5000", 4));
		adapter.addItem(new ChartSpinnerItem("10000", 5));
		adapter.addItem(new ChartSpinnerItem("15000", 6));
		adapter.addItem(new ChartSpinnerItem("20000", 7));
		adapter.restricted = true;
		
		inspectionSpinner.setAdapter(adapter);
		
		//Ustaw domyślnie ikonę w spinnerze
		if(service.controller.isInspectionCountdownSet())
		{
			// The item is found by its value rather than its position, so the initial selection
			// stays correct if items are reordered.
			for(int option = 0; option < inspectionSpinner.getCount(); option ++)
			{
				if(adapter.getItemAt(option).getValue() == 0)
				{
					inspectionSpinner.setSelection(option); //Ustaw zaznaczenie na odliczanie
					break;
				}
			}
		}
		else
		{
			for(int option = 0; option < inspectionSpinner.getCount(); option ++)
			{
				if(adapter.getItemAt(option).getValue() == 1)
				{
					inspectionSpinner.setSelection(option); //Ustaw zaznaczenie na wyłączony
					break;					
				}
			}
		}
		inspectionSpinner.setOnItemSelectedListener(new PrzegladItemSelectedListener(this, adapter));
	}
	
	//Zdarzenie wywoływane podczas tworzenia paska menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
				
		ActivityHelper.createOptionsMenu(menu, this);
		
		return true;
	}
	
	//Zdarzenie wywoływane podczas obsługi paska menu
	@Override
	public boolean onOptionsItemSelected(MenuItem selectedOption)
	{
		super.onOptionsItemSelected(selectedOption);
				
		ActivityHelper.handleOptionsItem(selectedOption, this, service);

		// Returns true whether or not the common handler recognised the item.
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
		bindToService(); //Połącz interfejs użytkownika z serwisem aplikacji
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		unbindFromService();
	}	
	
	private void bindToService()
	{
		if(!bound) //Podłącz aplikację do serwisu
		{
			Intent intent = new Intent(this, SerwisAplikacji.class);
			bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindFromService()
	{
		if(bound) //Odłącz aplikację od serwisu
		{
			// The flag is cleared before unbinding. The callback is then removed, keyed by this
			// class's name.
			bound = false;
			unbindService(serviceConnection);
			
			service.unregisterClient(this, getClass().getName());
		}
	}

	//Ustaw kursor na końcu tekstu w polu dystansu na godzinę
	final void moveCursorToEnd()
	{
		// Index equal to the length puts the cursor after the last character, for example index 2
		// for "50".
		distanceEditText.setSelection(distanceEditText.getText().length());
	}
}
