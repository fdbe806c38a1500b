/*
 * Main dashboard that starts the app service when created, binds to it only while visible, and
 * turns the numeric events it receives into changes to a status label, a device label and two
 * panel images. Each event goes first to ActivityHelper.handleData together with the service, and
 * then this screen's switch updates its own views. For event 5, fields cache the last panel mode,
 * panel state and firmware flag, so views change only when the service reports new values. Tile
 * and button clicks open other screens, some gated by service state or network availability. Exit
 * passes through an optional confirmation before the service may be stopped.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevel.DataCallback;
import com.dorvevel.NetworkChecker;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class MainActivity extends AppCompatActivity implements DataCallback {

	/**
	 * The value -1 means nothing has been shown yet, so the first update with any other panel mode
	 * or state sets the image.
	 */
	private int lastCentralType = -1;
	private int lastStanState = -1;
	
	private ImageView centralImage = null;
	private ImageView stanImage = null;
	
	/**
	 * True only after bindService succeeded, so binding is never doubled and unbinding is never
	 * attempted without a bind.
	 */
	boolean    bound = false;
	private boolean lastFirmwareMode = false;
	
	//zmienna trzymająca referencję do obiektu serwis aplikacji
	SerwisAplikacji service         = new SerwisAplikacji();
	
	TextView statusText = null;
	TextView deviceText = null;
	
	/**
	 * The same instance must be passed to bindService and unbindService, because Android matches
	 * an unbind against the connection used to bind.
	 */
	ServiceConnection serviceConnection = new MainServiceConnection(this);

	//Metoda pokazuje tryb firmware
	private void showFirmwareMode(boolean status) {
		// Events 2, 4, 7, 8 and 9 route through here with false, so after any of them a later
		// event 5 in firmware mode sees a change and reapplies the magenta look.
		lastFirmwareMode = status;
		if (status == true) {
			deviceText.setGravity(Gravity.CENTER);
			deviceText.setBackgroundColor(Color.MAGENTA);
			deviceText.setTextColor(Color.BLACK);
			deviceText.setText(this.getText(R.string.trybFirmware));
		} else {
			// The normal look restores right alignment, a transparent background and white text,
			// and resets the label to the no-controller text; case 9 then overwrites that text
			// with the device label.
			deviceText.setGravity(Gravity.RIGHT);
			deviceText.setText(this.getText(R.string.brak_sterownika));
			deviceText.setBackgroundColor(Color.TRANSPARENT);
			deviceText.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * metoda uruchamia usługę wraz z aplikacją
	 */
	private void startAppService() {
		// The service is started in onCreate, while binding waits for onStart, so it keeps running
		// between unbind and rebind until exitApp stops it.
		startService(new Intent(this, SerwisAplikacji.class));
	}

	/**
	 * metoda podpina się do usługi
	 */
	private void bindAppService() {
		if (!bound) {
			// bindService returns false when binding fails, which leaves bound false, so
			// unbindAppService will not unbind.
			bound = bindService(new Intent(this, SerwisAplikacji.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * metoda odpina się od usługi
	 */
	private void unbindAppService() {
		if (bound) {
			bound = false;
			unbindService(serviceConnection);
			// After unbinding, this activity deregisters itself by class name, which lowers the
			// client count that exitApp checks.
			service.unregisterClient(this, this.getClass().getName());
		}
	}
	
	/**
	 * metoda odpowiedzialna za wyświetlanie okna dialogowago potwierdzenia wyjścia
	 */
	private void confirmExit() {
		//najpierw uzyskaj informację czy potwierdzić wyjścia
		SharedPreferences shPref = getSharedPreferences("pOgolne", MODE_PRIVATE);
		// The resource default applies only when the preference has never been saved.
		boolean potwierdz = shPref.getBoolean("pPotwierdzWyjscie", getBaseContext().getResources().getBoolean(R.bool.potwierdz_wyjscie_default));
		//jeśli potwierdzenie jest wymagane wyświetl okno dialogowe
		if (potwierdz) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("GASDROID")
			.setMessage(R.string.wyjsciePytanie)
			.setPositiveButton(R.string.tak, new MainExitClickListener(this))
			.setNegativeButton(R.string.nie, null)
			.show();
		} else { // w przeciwnym wypadku wyjdź od razu
			exitApp();
		}
	}

	/**
	 * The order matters: onAppExit runs first, then unbinding removes this client, and only then
	 * is the client count read, so the service is stopped only when no other client remains
	 * registered. The service field is cleared only in that branch, and finish runs either way.
	 */
	final void exitApp(){
		service.onAppExit();
		unbindAppService();
		if(service.getClientCount() == 0) {
			stopService(new Intent(this, SerwisAplikacji.class));
			service = null;
		}
		finish();
	}
	
	// metoda pokazująca komunikat o trybie firmware
	private void showFirmwareToast() {
		// The application context is used, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), this.getText(R.string.toastFirmware), Toast.LENGTH_SHORT).show();
	}

	// metoda pokazująca okno dialogowe o programie
	private void showAboutDialog() {
		final Dialog infoDialog = new Dialog(this);
		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(R.layout.cdialog_about);

		((TextView)infoDialog.findViewById(R.id.txtViewNazwaAplikacji)).setText("GASDROID");
		((TextView)infoDialog.findViewById(R.id.txtViewWersjaApp)).setText(String.format(getString(R.string.app_wersja), "1.0.7"));
		infoDialog.setCancelable(true);
		infoDialog.show();
	}

	@Override
	public void onDataReceived(int event, byte[] data) {
		// The shared helper sees every event before this screen's switch runs, including events
		// the switch ignores.
		ActivityHelper.handleData(event, data, this, service);
		//analizuj kolekcję otrzymanych eventów
		switch(event){
		// Events 2, 4, 7 and 8 reset the firmware look and both labels. Case 2 uses a different
		// status string from the other three.
		case 2:{
			this.showFirmwareMode(false);
			this.statusText.setText(this.getText(R.string.status_brak_laczenie));
			deviceText.setText(this.getText(R.string.brak_sterownika));
			break;
		}
		case 4:{
			this.showFirmwareMode(false);
			deviceText.setText(this.getText(R.string.brak_sterownika));
			this.statusText.setText(this.getText(R.string.status_brak_polaczenia));
			break;
		}
		case 9:{
			//w przypadku uzyskania nazwy urządzenia, przypisz nazwę do pola na przycisku
			this.showFirmwareMode(false);
			// The label is read from service.controller.info, after showFirmwareMode(false) has
			// reset the style.
			this.deviceText.setText(this.service.controller.info.getLabel());

			break;
		}
		// showFirmwareMode records the look it gives, so here it switches once per mode change, not
		// on every event.
		case 5:{
			//zaktualizuj ikony stanu centralki
			this.updateCentralIcons();
			//zaktualizuj etykietę status na status połączony
			if(this.statusText.getText() != this.getText(R.string.status_polaczony)){
				this.statusText.setText(this.getText(R.string.status_polaczony));
			}
			//jeżeli tryb firmware zmienił się od ostatniego wywołania
			if(this.service.isFirmwareMode() != this.lastFirmwareMode){
				//zapamiętaj ten fakt
				this.lastFirmwareMode = this.service.isFirmwareMode();
				//i przekaż do metody pokazującej tryb firmware czy tryb ten ma być pokazany
				this.showFirmwareMode(this.lastFirmwareMode);
			}
			//jeżeli nie jesteśmy w trybie firmware
			if(this.service.isFirmwareMode() == false){
				if(this.deviceText.getText() != this.service.controller.info.getLabel()){
					//uzyskaj nazwę urządzenia
					this.deviceText.setText(this.service.controller.info.getLabel());
				}
			}
			break;
		}
		case 7:{
			this.showFirmwareMode(false);
			this.deviceText.setText(this.getText(R.string.brak_sterownika));
			this.statusText.setText(this.getText(R.string.status_brak_polaczenia));
			break;
		}
		case 8:
			this.showFirmwareMode(false);
			this.deviceText.setText(this.getText(R.string.brak_sterownika));
			this.statusText.setText(this.getText(R.string.status_brak_polaczenia));
			break;
		// Event 40 changes only the status text and leaves the device label and firmware look as
		// they are.
		case 40:
			this.statusText.setText(this.getText(R.string.status_brak_polaczenia));
			break;
		case 35:{
			// The firmware look is applied here without checking service.isFirmwareMode.
			this.showFirmwareMode(true);
			break;
		}
		case 34:{
			// Unlike 7 and 8, showFirmwareMode is not called here, so a magenta firmware
			// background stays while the texts change.
			deviceText.setText(this.getText(R.string.brak_sterownika));
			this.statusText.setText(this.getText(R.string.status_brak_polaczenia));
			break;
		}
		default:break;
		} 
	}
	
	/**
	 * Panel modes 10, 0, 1, 2, 3 and 4 map in that order to dashb_centralka_1 through _6; for
	 * example mode 3 shows dashb_centralka_5. Any other mode is still stored in lastCentralType
	 * but leaves the image unchanged. Panel state 1 shows the on image and 0 the off image; other
	 * states are stored without changing the image.
	 */
	void updateCentralIcons(){
		//jeżeli typ centralki jest inny od ostatniego wywołania
		if(this.service.controller.getPanelMode() != this.lastCentralType){
			//zapamiętaj typ centralki
			this.lastCentralType = this.service.controller.getPanelMode();
			//i przypisz obrazek zgodnie z typem centralki
			switch(service.controller.getPanelMode()){
			case 10: centralImage.setImageResource(R.drawable.dashb_centralka_1); break;
			case 0: centralImage.setImageResource(R.drawable.dashb_centralka_2); break;
			case 1: centralImage.setImageResource(R.drawable.dashb_centralka_3); break;
			case 2: centralImage.setImageResource(R.drawable.dashb_centralka_4); break;
			case 3: centralImage.setImageResource(R.drawable.dashb_centralka_5); break;
			case 4: centralImage.setImageResource(R.drawable.dashb_centralka_6); break;
			default: break;
			}
		}

		//jeżeli stan przellaczenia centralki się zmienił
		if(this.lastStanState != this.service.controller.getPanelState()){
			//to uaktualnij zapamiętaną jego wartość
			this.lastStanState = this.service.controller.getPanelState();
			//jeżeli włączony to załaduj odpowiedni obrazek
			if(this.service.controller.getPanelState() == 1){
				this.stanImage.setImageResource(R.drawable.dashb_centralka_stan_on);
			}else if( this.service.controller.getPanelState() == 0){
				this.stanImage.setImageResource(R.drawable.dashb_centralka_stan_off);
			}
		}
	}

	/**
	 * Each tile has an image view and a text view, and both ids lead to the same target; a view id
	 * not listed here does nothing.
	 */
	public void odpalFunkcjeMenu(View view) {
		Intent myIntent = null;
		if(view.getId() == R.id.imgBiezaceParametry || view.getId() == R.id.tvBiezaceParmaetry){
			myIntent = new Intent(this, ParametryBiezace.class);
			// The "id" extra is 1 here and 3 or 4 for the two NastawyActivity tiles, so those two
			// tiles open the same activity with different values.
			myIntent.putExtra("id", 1);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgOscyloskop || view.getId() == R.id.tvOscyloskop){
			myIntent = new Intent(this, OscyloskopActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgMapy || view.getId() == R.id.tvMapy){
			myIntent = new Intent(this, WyborWizualizacjiActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgUstawieniaSterownika || view.getId() == R.id.tvUstawieniaSterownika){
			myIntent = new Intent(this, WyborUstawienEcuActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgSuwaki || view.getId() == R.id.tvSuwaki){
			myIntent = new Intent(this, SuwakiActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgPrzeglad || view.getId() == R.id.tvPrzeglad){
			myIntent = new Intent(this, PrzegladInstalacjiActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgTrybProsty || view.getId() == R.id.tvTrybProsty){
			myIntent = new Intent(this, TrybProstyActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgDiagnostyka || view.getId() == R.id.tvDiagnostyka){
			myIntent = new Intent(this, DiagnostykaActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgWlasneWskazniki || view.getId() == R.id.tvWlasneWskazniki){
			myIntent = new Intent(this, WlasneWskaznikiWyborActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgCentralkaStanPracy || view.getId() == R.id.tvCentralka){
			myIntent = new Intent(this.getBaseContext(), CentralkaActivity.class);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgMainPrzelaczenieLPG || view.getId() == R.id.tvMainPrzelaczenieLPG){
			myIntent = new Intent(this, NastawyActivity.class);
			myIntent.putExtra("id", 3);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgMainPrzelaczeniePB || view.getId() == R.id.tvMainPrzelaczeniePB){
			myIntent = new Intent(this, NastawyActivity.class);
			myIntent.putExtra("id", 4);
			startActivity(myIntent);
		}else if(view.getId() == R.id.imgOBD || view.getId() == R.id.tvOBD){
			// The alert appears only when a device is connected and reports no OBD support; when
			// disconnected, the OBD screen opens anyway.
			if(service.isConnected() == true && service.isObdSupported() == false){
				//ustaw typ dialogu na alert
				
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("GASDROID")
				.setMessage(R.string.obdBrak)
				.setPositiveButton(this.getText(R.string.ok), new MainDismissDialogListener(this))
				.show();
			} else {
				myIntent = new Intent(this.getBaseContext(), ObdGlownaActivity.class);
				startActivity(myIntent);				
			}
		}else if(view.getId() == R.id.imgKalibracjaMenuGlowne || view.getId() == R.id.tvKalibracjaMenuGlowne){
			myIntent = new Intent(this.getBaseContext(), KalibracjaActivity.class);					
			startActivity(myIntent);						
		}else if(view.getId() == R.id.imgWskaznikPoziomuGazu || view.getId() == R.id.tvWskaznikPoziomuGazu){
			myIntent = new Intent(this.getBaseContext(), WskaznikGazuActivity.class);					
			startActivity(myIntent);						
		}else if(view.getId() == R.id.imgWarsztatylpgtech || view.getId() == R.id.tvWarsztatylpgtech){
			//sprawdź połączenie z internetem
			final NetworkChecker checker = new NetworkChecker(getApplicationContext());
			// The workshops screen opens only when NetworkChecker reports a network; otherwise a
			// dialog says there is no internet connection.
			if(checker.isNetworkAvailable() == true){
				//ustaw intencję uruchomienia warsztatów
				myIntent = new Intent(this.getBaseContext(), WarsztatyActivity.class);	
				//i uruchom intencję
				startActivity(myIntent);								
			}else{
				//pokaz komunikat o braku połączenia internetowego
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("GASDROID")
				.setMessage(R.string.brakPolaczeniaInternet)
				.setPositiveButton(this.getText(R.string.ok), new MainDismissDialogListener(this))
				.show();	
			}
		}
	}

	public void onBtnUstawieniaClick(View view) {
		Intent myIntent;
		// In firmware mode the settings screen is blocked and a toast is shown instead. The
		// settings tile in odpalFunkcjeMenu has no such check.
		if (service.isFirmwareMode() == false) {
			myIntent = new Intent(this, WyborUstawienEcuActivity.class);
			startActivity(myIntent);
		} else {
			showFirmwareToast();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper runs before setContentView, and the view lookups below only work after the
		// layout has been set.
		ActivityHelper.prepareActivity(this);
		setTitle("GASDROID " + String.format(this.getString(R.string.app_wersja), "1.0.7"));
		setContentView(R.layout.activity_main);
		// These four fields are used by onDataReceived and updateCentralIcons, so they must be
		// assigned before any event arrives.
		statusText = (TextView)findViewById(R.id.txtStatusPolaczenia);
		deviceText = (TextView)findViewById(R.id.txtUrzadzenie);
		centralImage = (ImageView)this.findViewById(R.id.imgCentralkaMenuGlowne);
		stanImage = (ImageView)this.findViewById(R.id.imgCentralkaStanPracy);
		//uruchom serwis aplikacji
		startAppService();
	}

	/**
	 * metoda tworząca menu opcji myMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu myMenu) {
		ActivityHelper.createOptionsMenu(myMenu, this);
		// Item ids 1 and 2 are matched in onOptionsItemSelected only after
		// ActivityHelper.handleOptionsItem returns false.
		myMenu.add(0, 1, 0, this.getString(R.string.oProgramie));
		myMenu.add(0, 2, 0, this.getString(R.string.wyjscie));
		return super.onCreateOptionsMenu(myMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and goes through exit confirmation, without super, which would track
		// it and finish the screen when it is released. Other keys return false whatever super
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			result = true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The helper gets the item first, and a false result means this screen handles it.
		if(ActivityHelper.handleOptionsItem(item, this, service) == false){
			switch (item.getItemId()) {
			case 1:
				showAboutDialog();
				break;
			case 2:
				confirmExit();
				break;
			}
		}
		// Returns false whether or not the item was handled.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	public void onPokazInformacjeSterownika(View view) {
		//ustaw intencję
		Intent myIntent = new Intent(this.getBaseContext(), InformacjeSterownikaActivity.class);
		//i uruchom go
		startActivity(myIntent);
	}

	/**
	 * metoda połącz urządzenie sterowana jest procedurą odpowiedzi zdarzenia
	 * naciśnięcia przycisku.
	 */
	public void onPolaczUrzadzenieBT(View view) {
		// The return value is not read here; the labels change only through onDataReceived.
		service.connectDevice();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding lasts from onStart to onStop, and unbinding also deregisters this client from
		// the service.
		this.bindAppService();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unbindAppService();
	}
}
