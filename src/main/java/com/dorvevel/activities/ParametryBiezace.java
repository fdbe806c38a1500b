/*
 * Shows live readings from the bound SerwisAplikacji service: parameter rows, injection-time rows
 * with injector indicators, OBD PID rows, and the work-mode, ignition and error fields. The
 * activity binds in onStart and unbinds in onStop. While bound, the service reports through
 * onDataReceived: event 17 rebuilds the layout for pageId, event 31 redraws the injectors, and
 * event 5 refreshes every visible row. buildParamLayout inflates the rows and stores them in three
 * lists, using each view's id as the key to ask the service for text. It also saves the injector
 * layouts and images that showInjectorStates later draws into.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.ConnectionState;
import com.dorvevel.DataCallback;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Receives service events as a DataCallback and builds its rows again whenever event 17 arrives.
 */
public class ParametryBiezace extends AppCompatActivity implements DataCallback
{	
	/**
	 * OBD rows, each with id pid + 0xff; event 5 refreshes them only while OBD is enabled.
	 */
	private List obdPidViews = new LinkedList();
	TextView workModeText = null, ignitionText = null, errorsText = null, injectionTimesText = null;
	LayoutInflater inflater = null;
	/**
	 * Both lists are emptied on each rebuild. Each view id is a parameter number passed to
	 * getParameterText.
	 */
	private List paramViews = new LinkedList(),
								injectionViews = new LinkedList();
	/**
	 * Starts as a locally constructed instance; every controller, obd and text lookup in this
	 * class goes through this reference.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * True only when bindService succeeded, so unbinding is skipped after a failed or repeated
	 * bind.
	 */
	boolean bound = false;
	/**
	 * Set from the intent's "id" extra in onCreate. Rows are added only when it equals 1.
	 */
	int pageId = 0; //#Strona 1 - Parametry biezace
	/**
	 * Injector slots 1 to 8, filled by createInjectionView from g_id 14 to 28. Slots for cylinders
	 * that are never built stay null when passed to showInjectorStates.
	 */
	private LinearLayout injector1Layout = null, injector2Layout = null, injector3Layout = null, injector4Layout = null, 
											 injector5Layout = null, injector6Layout = null, injector7Layout = null, injector8Layout = null;
	private ImageView injector1Image = null, injector2Image = null, injector3Image = null, injector4Image = null,
										injector5Image = null, injector6Image = null, injector7Image = null, injector8Image = null;
	/**
	 * Gets this activity so the connection can reach it.
	 */
	ServiceConnection serviceConnection = new ParametryBiezaceServiceConnection(this);
	
	
	//Tworzy kontrolke wyświetlającą parametry bieżące
	private View createParamView(int id, String param)
	{
		//Zbuduj komponent wyświetlający dane parametry
		View resource = inflater.inflate(R.layout.pb_kontrolka, null);
		((TextView) resource.findViewById(R.id.pbktxtNazwa)).setText(param);
		((TextView) resource.findViewById(R.id.pbtxtWartosc)).setText(service.getParameterText(id)); 
		// The id must be unique among rows, because event 5 uses getId both to fetch the value and
		// to choose the alarm highlight.
		resource.setId(id);
		
		//Dodaj komponent na listę obsługiwanych komponentów
		paramViews.add(resource);
		
		return resource;
	}
	
	//Tworzy kontrolkę wyświetlającą czasy wtrysku
	private View createInjectionView(int b_id, String b_name, int g_id, String g_name)
	{
		// Builds one row with two values. Event 5 reads ids getId() and getId() + 1, so each call
		// passes g_id = b_id + 1, for example 13 and 14.
		View resource = inflater.inflate(R.layout.pb_kontrolka_czasy_wtrysku, null);		
		((TextView) resource.findViewById(R.id.tvBNazwa)).setText(b_name);
		((TextView) resource.findViewById(R.id.tvGNazwa)).setText(g_name);
		resource.setId(b_id);
		
		//Dodaj komponent na listę obsługiwanych komponentów
		injectionViews.add(resource);
		
		// g_id selects the injector slot as (g_id - 14) / 2 + 1; for example, 18 fills slot 3. Any
		// other g_id leaves every slot unchanged.
		if(g_id == 14)
		{
			injector1Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
			injector1Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 16)
		{
			injector2Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
			injector2Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 18)
		{
			injector3Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
			injector3Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 20)
		{
			injector4Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);			
			injector4Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 22)
		{
			injector5Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);			
			injector5Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);	
		}
		else if(g_id == 24)
		{
			injector6Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);			
			injector6Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 26)
		{
			injector7Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);			
			injector7Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		else if(g_id == 28)
		{
			injector8Layout = (LinearLayout)resource.findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
			injector8Image = (ImageView) resource.findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
		}
		
		return resource;
	}
	
	//Zwraca ViewBox z danym parametrem OBD
	private View createObdPidView(int pid, String desc)
	{
		//Zbuduj komponent wyświetlający dane parametry
		View resource = inflater.inflate(R.layout.pb_kontrolka, null);
		((TextView) resource.findViewById(R.id.pbktxtNazwa)).setText(desc);
		((TextView) resource.findViewById(R.id.pbtxtWartosc)).setText(service.getPidText(pid, true)); 
		// The offset keeps OBD ids apart from parameter ids 1 to 28; for example, pid 0x03 gets id
		// 258, and event 5 subtracts 0xff to get 3 back.
		resource.setId(pid + 0xff); //Dodaj 255, żeby uniknąć powtarzania się id
		
		//Dodaj komponent na listę obsługiwanych komponentów
		obdPidViews.add(resource);
		
		return resource;
	}	
	
	/**
	 * Guarded by bound, so calling it twice in a row binds only once.
	 */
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
			// Cleared before unbinding, so a second call does nothing.
			bound = false;
			unbindService(serviceConnection);
			
			// Removes this activity as a service client, keyed by its class name.
			service.unregisterClient(this, getClass().getName());
		}
	}
	
	private void updateWorkModeText()
	{
		service.showWorkState(workModeText);
	}
	
	private void updateIgnitionText()
	{
		service.showIgnition(ignitionText);
	}
	
	private void updateErrorsText()
	{
		// "No errors" is shown only when hasActiveErrors() is false and registeredErrors is empty.
		// Errors from either source turn the field red.
		if(service.controller.hasActiveErrors() == false && service.controller.registeredErrors.size() <= 0) //Silnik działa wzorcowo, nie wykryto żadnych błędów
		{
			errorsText.setText(getText(R.string.brak_bledow));
			errorsText.setBackgroundColor(Color.GRAY);
			errorsText.setTextColor(Color.BLACK);
		}
		else
		{
			errorsText.setText(getText(R.string.wykryto_bledy));
			errorsText.setBackgroundColor(Color.RED);
			errorsText.setTextColor(Color.BLACK);
		}
	}
	
	private void updateInjectorViews()
	{
		service.showInjectorStates(injector1Layout, injector2Layout, injector3Layout, injector4Layout,
													  injector5Layout, injector6Layout, injector7Layout, injector8Layout,
													  injector1Image, injector2Image, injector3Image, injector4Image,
													  injector5Image, injector6Image, injector7Image, injector8Image);
	}
	
	//Pozwala uzyskać dostęp do danych z serwisu oraz zaktualizować kontrolki
	@Override
	public void onDataReceived(int event, byte[] buffer)
	{
		// The shared helper handles every event first; only events 17, 31 and 5 get extra handling
		// here.
		ActivityHelper.handleData(event, buffer, this, service);
		
		switch(event)
		{
		case 17: //Zbuduj interfejs odpowiednio do aktualnego ustawienia
			// Rebuilds the whole screen, which also refreshes the status fields and injector
			// views.
			buildParamLayout(pageId);
			break;
		case 31: //Zaktualizuj widoki wtryskiwaczy
			updateInjectorViews();
			break;
		case 5: //Aktualizuj widoki parametrów	
			// Only visible rows are refreshed. Each row's id is the parameter number sent back to
			// the service.
			for(int controlNo = 0; controlNo < paramViews.size(); controlNo ++) 
			{					
				View resource = (View) paramViews.get(controlNo);
				if(resource != null && resource.getVisibility() == View.VISIBLE)
				{
					TextView valueTextView = ((TextView) resource.findViewById(R.id.pbtxtWartosc));
					valueTextView.setText(service.getParameterText(resource.getId()));
					
					// Ids 6, 4, 5 and 1 each follow one alarm flag. Every branch sets both
					// colours, so a cleared alarm returns the row to transparent with white text.
					if(resource.getId() == 6)
					{
						if(service.controller.gasTemperatureAlarm)
						{
							valueTextView.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
							valueTextView.setTextColor(Color.BLACK);
						}
						else
						{
							valueTextView.setBackgroundColor(Color.TRANSPARENT);
							valueTextView.setTextColor(Color.WHITE);
						}
					}
					else if(resource.getId() == 4)
					{
						if(service.controller.gasPressureAlarm)
						{
							valueTextView.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
							valueTextView.setTextColor(Color.BLACK);
						}
						else
						{
							valueTextView.setBackgroundColor(Color.TRANSPARENT);
							valueTextView.setTextColor(Color.WHITE);
						}
					}
					else if(resource.getId() == 5)
					{
						if(service.controller.reducerTemperatureAlarm)
						{
							valueTextView.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
							valueTextView.setTextColor(Color.BLACK);
						}
						else
						{
							valueTextView.setBackgroundColor(Color.TRANSPARENT);
							valueTextView.setTextColor(Color.WHITE);
						}
					}
					else if(resource.getId() == 1)
					{
						if(service.controller.rpmAlarm)
						{
							valueTextView.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
							valueTextView.setTextColor(Color.BLACK);
						}
						else
						{
							valueTextView.setBackgroundColor(Color.TRANSPARENT);
							valueTextView.setTextColor(Color.WHITE);
						}
					}
				}
			}

			// Each injection row fetches two values; for example, row 13 reads parameters 13 and
			// 14.
			for(int injectionControlNo = 0; injectionControlNo < injectionViews.size(); injectionControlNo ++)
			{
				View resource = (View) injectionViews.get(injectionControlNo);
				if(resource != null && resource.getVisibility() == View.VISIBLE)
				{
					((TextView) resource.findViewById(R.id.tvBWartosc)).setText(service.getParameterText(resource.getId()));
					((TextView) resource.findViewById(R.id.tvGWartosc)).setText(service.getParameterText(resource.getId() + 1));
				}
			}
			
			//Zaaktualizuj pozostałe komponenty bieżących parametrów
			updateWorkModeText();
			updateIgnitionText();
			updateErrorsText();
			
			// Refreshing checks only isObdEnabled, although buildParamLayout also needs the OBD
			// connection before it builds these rows.
			if(service.isObdEnabled()) //Aktualizuj obsługiwane parametry OBD
			{
				for(int controlNo = 0; controlNo < obdPidViews.size(); controlNo ++)
				{
					View resource = (View) obdPidViews.get(controlNo);
					if(resource != null && resource.getVisibility() == View.VISIBLE)
					{
						((TextView) resource.findViewById(R.id.pbtxtWartosc)).setText(service.getPidText(resource.getId() - 0xff, true));
					}
				}
			}
			break;
		}
	}
	
	//Buduje interfejs użytkownika na podstawie indeksu 1-Parametry bieżące
	void buildParamLayout(int index)
	{
		//Pobierz referencje do obiektów LinearLayout
		setContentView(R.layout.activity_parametry_biezace);
		// setContentView has just replaced the whole view tree. Clearing the lists stops event 5
		// from updating rows that are no longer shown.
		paramViews.clear();
		injectionViews.clear();
		obdPidViews.clear();
		// Keeps the display on while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		workModeText = (TextView) findViewById(R.id.tvStanPracy);
		ignitionText = (TextView) findViewById(R.id.tvStacyjka);
		errorsText = (TextView) findViewById(R.id.tvpbBledy);
		injectionTimesText = (TextView) findViewById(R.id.tvCzasyWtryskuText);

		LinearLayout llParametryBiezaceLayout = (LinearLayout) findViewById(R.id.layoutParametryBiezace),
							   injectionTimesLayout = (LinearLayout) findViewById(R.id.layoutCzasyWtrysku),
							   parametryBiezaceOBD = (LinearLayout) findViewById(R.id.llParametryBiezaceOBD),
							   parametryBiezaceOBDKontrolki = (LinearLayout) findViewById(R.id.llParametryBiezaceOBDKontrolki);
		
		// Only page 1 adds rows. Any other index shows the bare layout, with the status fields
		// still updated below.
		if(index == 1) //Parametry bieżące
		{
			setTitle(getText(R.string.parametry_biezace));
			
			workModeText.setVisibility(TextView.VISIBLE);
			ignitionText.setVisibility(TextView.VISIBLE);
			
			llParametryBiezaceLayout.addView(createParamView(1, getString(R.string.pbObroty)));
		    llParametryBiezaceLayout.addView(createParamView(2, getString(R.string.pbObciazenie)));
		    llParametryBiezaceLayout.addView(createParamView(3, getString(R.string.pbCisnienieKolektora)));
		    llParametryBiezaceLayout.addView(createParamView(4, getString(R.string.pbCisnienieGazu)));
		    llParametryBiezaceLayout.addView(createParamView(5, getString(R.string.pbTRed)));
		    llParametryBiezaceLayout.addView(createParamView(6, getString(R.string.pbTGaz)));
		    
		    // Parameters 7 and 8 are left out entirely when lambda is disabled, so no ids exist
		    // for them.
		    if(service.controller.info.isLambdaDisabled() == false)
		    {
		    	llParametryBiezaceLayout.addView(createParamView(7, getString(R.string.pbL1)));
		    	llParametryBiezaceLayout.addView(createParamView(8, getString(R.string.pbL2)));
		    }
		    
		    llParametryBiezaceLayout.addView(createParamView(9, getString(R.string.pbPoziomGazu)));
		    
		    // Parameter 11 is added before 10, so the order of ids does not match the order on
		    // screen.
		    if(service.controller.hasTemperatureSensor() == true) //Jeśli obsługiwana jest sonda temperatury, pokaż jej wartość
		    {
		    	llParametryBiezaceLayout.addView(createParamView(11, getString(R.string.pbTempSter)));
		    }
		    
		    llParametryBiezaceLayout.addView(createParamView(10, getString(R.string.pbNapiecieAk)));
		    
		    if(service.controller.hasRailPressureSensor() == true) //Jeśli obsługiwana jest sonda ciśnienia na listwie, pokaż jej wartość
		    {
		    	llParametryBiezaceLayout.addView(createParamView(12, getString(R.string.pbCisListwa)));
		    }	    
		    
		    injectionTimesLayout.addView(createInjectionView(13, getString(R.string.pbTB1), 14, getString(R.string.pbTG1)));
			injectionTimesLayout.addView(createInjectionView(15, getString(R.string.pbTB2), 16, getString(R.string.pbTG2)));
			injectionTimesLayout.addView(createInjectionView(17, getString(R.string.pbTB3), 18, getString(R.string.pbTG3)));
		    injectionTimesLayout.addView(createInjectionView(19, getString(R.string.pbTB4), 20, getString(R.string.pbTG4)));
		    
		    // Setting 1 decides the number of injection rows: a value of 6 adds rows 5 and 6
		    // (eight rows up to cylinder six), and a value above 6 adds all eight.
		    if(service.controller.getSetting(1).getValue() > 4) //Instalacje więcej niż czterocylindrowe
		    {
			    injectionTimesLayout.addView(createInjectionView(21, getString(R.string.pbTB5), 22, getString(R.string.pbTG5)));
			    injectionTimesLayout.addView(createInjectionView(23, getString(R.string.pbTB6), 24, getString(R.string.pbTG6)));
		    }
		    
		    if(service.controller.getSetting(1).getValue() > 6) //Instalacje ośmiocylindrowe
		    {
			    injectionTimesLayout.addView(createInjectionView(25, getString(R.string.pbTB7), 26, getString(R.string.pbTG7)));
			    injectionTimesLayout.addView(createInjectionView(27, getString(R.string.pbTB8), 28, getString(R.string.pbTG8)));
		    }		    
		    
		    //Jeśli obsługiwany jest OBD i jest połączenie, daj użytkownikowi możliwość wyświetlenia obsługiwanych przez dany
		    //samochód parametrów OBD.
		    if(service.isObdEnabled() && service.obdConnectionState == ConnectionState.spObdPolaczony)
		    {
		    	// The OBD section appears only when OBD is enabled and the service reports
		    	// spObdPolaczony. Any earlier children are removed before adding new ones.
		    	parametryBiezaceOBD.setVisibility(View.VISIBLE); //Pokaż widok
		    	parametryBiezaceOBDKontrolki.removeAllViews(); //Usuń pozostałe komponenty
		    			    	
		    	// Adds a row only for each PID the obd object reports as active.
		    	if(service.obd.isActive(0x01)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x01, getString(R.string.pid0x01)));}
		    	if(service.obd.isActive(0x03)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x03, getString(R.string.pid0x03)));}
		    	if(service.obd.isActive(0x06)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x06, getString(R.string.pid0x06)));}
		    	if(service.obd.isActive(0x07)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x07, getString(R.string.pid0x07)));}
		    	if(service.obd.isActive(0x08)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x08, getString(R.string.pid0x08)));}
		    	if(service.obd.isActive(0x09)) {parametryBiezaceOBDKontrolki.addView(createObdPidView(0x09, getString(R.string.pid0x09)));}
		    }
		    else //Ukryj widok
		    {
		    	// Hidden when OBD is off or not connected, so no OBD rows are built.
		    	parametryBiezaceOBD.setVisibility(View.GONE);
		    }
		}
		
		// Runs for every index, so these fields show the service state right after any rebuild.
		updateIgnitionText();
		updateWorkModeText();
		updateErrorsText();
		
		updateInjectorViews();
	} 
	
	public void onClickPokazBledy(View view)
	{
		Intent intent = new Intent(getBaseContext(), BledyActivity.class);
		startActivity(intent);
	}

	//Zdarzenie wywoływane podczas tworzenia widoku parametrów bieżących
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Pobierz informacje z ogólne elementy interfejsu
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The launching intent must carry extras, since getExtras() is dereferenced directly. A
		// missing "id" key yields 0, which builds no rows.
		pageId = getIntent().getExtras().getInt("id");
		
		setTitle(getText(R.string.parametry_biezace));
		
		// Common setup from the shared helper, run after the title is set.
		ActivityHelper.prepareActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
				
		ActivityHelper.createOptionsMenu(menu, this);
		
		// Item id 0x01 is picked up in onOptionsItemSelected once the helper declines it.
		menu.add(0, 0x01, 0x00, getString(R.string.ustaw_wskazniki));
		
		return true;
	}
	
	public void onCzasyWtryskuNazwaClick(View view)
	{
		Intent intent = new Intent(getBaseContext(), WtryskiwaczGazuActivity.class);
		// Opens the injector screen with the extra "id" set to 0x09.
		intent.putExtra("id", 0x09);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem selectedOption)
	{
		super.onOptionsItemSelected(selectedOption);
		
		// The shared helper gets the first chance; this activity's own items are checked only when
		// it returns false.
		boolean result = ActivityHelper.handleOptionsItem(selectedOption, this, service);
		
		if(result == false)
		{
			//Sprawdź typ zaznaczonej opcji menu
			switch(selectedOption.getItemId())
			{
			case 0x01: //Pokaż ustawienia wyświetlania wskazników
				Intent wskaznikiIntent = new Intent(this, WlasneWskaznikiWyborActivity.class);
				startActivity(wskaznikiIntent);
				return true;
			default: //Opcja nie zdefiniowana
				break;
			}
		}
		// Unrecognised items return the helper's false result.
		return result;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}
	
	//Zdarzenie wywoływane podczas wyświetlania aktywności
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Binding here pairs with the unbind in onStop, so the activity is a service client only
		// while visible.
		bindToService();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		unbindFromService();
	}
	
	public void onZmianaTrybuPracy(View view)
	{
		// Asks the service to change the work mode. The new state appears in workModeText on the
		// next refresh.
		service.changeWorkMode();
	}
}
