/*
 * Shows the progress of a controller calibration, with a live oscilloscope, through a
 * SerwisAplikacji service that is bound in onStart and unbound in onStop. Messages arrive at
 * onDataReceived under integer codes: sample batches, oscilloscope setup, calibration errors, the
 * finish signal, engine conditions out of range, and progress updates. Each code updates the
 * progress bars, the traces or the dialogs. The fields currentProcess and dialog track the single
 * engine-conditions dialog. pendingCount holds back the success dialog until one more sample batch
 * arrives after the finish. sliderVisible and sliderOffset control the manual adjustment of
 * setting 55.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevel.CalibrationProcess;
import com.dorvevel.ChannelConfig;
import com.dorvevel.ChannelType;
import com.dorvevel.ChartLayout;
import com.dorvevel.ColorScheme;
import com.dorvevel.ControllerErrorKind;
import com.dorvevel.DataCallback;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.OscilloscopeView;
import com.dorvevel.PressureCheckKind;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

public class KalibracjaPostepActivity extends AppCompatActivity implements DataCallback
{
	public static boolean isRunning = false;
	/**
	 * Static, so its value outlives one instance of the screen. The up and down button handlers do
	 * nothing while it is false.
	 */
	private static boolean sliderVisible = false;
	
	/**
	 * Kept within -50..50 by the button handlers and shown in tenths, so 12 displays as "1.20".
	 */
	private int sliderOffset = 0;
	
	LinearLayout sliderLayout = null;
	EditText sliderValueEdit = null;
	
	/**
	 * The condition category that the open conditions dialog belongs to. It is compared on each
	 * code 61 to decide whether that dialog can be reused.
	 */
	CalibrationProcess currentProcess = CalibrationProcess.pkBrak;
	
	private AlertDialog.Builder dialogBuilder = null;
	AlertDialog dialog = null;
	
	/**
	 * Set to 1 when calibration finishes. The next sample batch brings it to 0 and shows the
	 * success dialog once. While it is 0, sample batches never touch it.
	 */
	private int pendingCount = 0;
	
	TextView stateText = null;
	
	ProgressBar stepProgress = null;
	ProgressBar calibrationProgress = null;
	
	TextView currentStepText = null;
	
	OscilloscopeView graphView = null;
	LinearLayout oscilloscopeContainer = null;
	
	SerwisAplikacji service = new SerwisAplikacji();
	
	/**
	 * Guards bindAppService and unbindAppService so the screen is neither bound twice nor unbound
	 * without a binding.
	 */
	boolean isBound = false;
	
	ServiceConnection serviceConnection = new CalibrationProgressServiceConnection(this);
	
	/**
	 * Builds one enabled trace with its zero line on. Colour, vertical position and gain are read
	 * from the "pOscylskop" preferences under a key made from the channel number and the current
	 * colour scheme. Colour and position default to those of a chart freshly made by graphView.
	 * Gain defaults to 1. Factor and offset are passed through unchanged.
	 */
	private void addTrace(			
			int typ,
			ChannelType typWykresu, 
			int idPamieci,
			float zakres,
			String format,
			String podpis,
			double wspolczynnikKorekty,
			int przesuniecie)
	{
		final ChannelConfig wykres = new ChannelConfig();
		
		wykres.setNumber(typ);
		wykres.setType(typWykresu);
		wykres.setAddress(idPamieci);
		wykres.setScale( zakres );
		// createChart is an argument, so it runs even when a stored value exists.
		wykres.setColor( getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(
				ActivityHelper.channelPrefKey(typ, graphView.getKolorystyka(), PrefKeys.pKolor), graphView.createChart( typ ).getColor() ) );
		wykres.setEnabled( true );
		wykres.setPositionY( getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(
				ActivityHelper.channelPrefKey(typ, graphView.getKolorystyka(), PrefKeys.pPozycjaY), graphView.createChart( typ ).getPositionY() ) );
		wykres.setGain( getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(
				ActivityHelper.channelPrefKey(typ, graphView.getKolorystyka(), PrefKeys.pWzmocnienie), 1 ) );
		wykres.setFormat( format );
		wykres.setLabel( podpis );
		wykres.setZeroLineVisible(true);
		wykres.setFactor( (float) wspolczynnikKorekty );		
		wykres.setOffset( przesuniecie );
		
		graphView.addChart( wykres );	
	}
	
	/**
	 * The traces are always cleared. Only stage 0 adds traces, so any other stage leaves the view
	 * with no traces.
	 */
	void setupTracesForStage(int stage)
	{
		graphView.clearCharts();	
		
		switch (stage)
		{
		case 0:
		
			addTrace(1, ChannelType.twAnalogowy2Bajty, 12, 0.05f, this.getString(R.string.format_obroty_0pp), this.getString(R.string.oscObroty), 10.0, 0);
			
			addTrace(3, ChannelType.twAnalogowy2Bajty, 19, 0.1f, this.getString(R.string.format_cisnienie_2pp), this.getString(R.string.oscCisKol), 0.01, 0);
			
			addTrace(7, ChannelType.twAnalogowy2Bajty, 23, 0.1f, this.getString(R.string.format_volty_2pp), this.getString(R.string.oscL1), 0.005, 0);
			addTrace(8, ChannelType.twAnalogowy2Bajty, 25, 0.1f, this.getString(R.string.format_volty_2pp), this.getString(R.string.oscL2), 0.005, 0);
			
			addTrace(5, ChannelType.twAnalogowy2Bajty, 29, 0.1f, this.getString(R.string.format_temp_0pp), this.getString(R.string.oscTempRed), 1.0, 128);
			
			// Device types 8 and 12 add two more traces, at different addresses and scales. Each
			// trace's factor is 0.001 times the matching injector scale, so a scale of 4 gives
			// 0.004. Every other type keeps only the five traces above.
			switch ( service.controller.info.getDeviceType() ) 
			{
			case 8:
				addTrace(13, ChannelType.twAnalogowy2Bajty, 36, 0.1f, this.getString(R.string.format_milisekundy_2pp), this.getString(R.string.pbTB1), 0.001 * service.controller.info.getInjectorScaleA(), 0);
				addTrace(14, ChannelType.twAnalogowy2Bajty, 38, 0.1f, this.getString(R.string.format_milisekundy_2pp), this.getString(R.string.pbTG1), 0.001 * service.controller.info.getInjectorScaleB(), 0);
				break;
			case 12:
				addTrace(13, ChannelType.twAnalogowy2Bajty, 44, 0.01f, this.getString(R.string.format_milisekundy_2pp), this.getString(R.string.pbTB1), 0.001 * service.controller.info.getInjectorScaleA(), 0);
				addTrace(14, ChannelType.twAnalogowy2Bajty, 46, 0.5f, this.getString(R.string.format_milisekundy_2pp), this.getString(R.string.pbTG1), 0.001 * service.controller.info.getInjectorScaleB(), 0);
				break;
			default:
				break;
			}
			
			break;		
		}
	}
	
	private void bindAppService()
	{
		if ( !isBound )
		{
			// isBound takes the result of bindService, so a failed bind leaves it false and the
			// next onStart tries again.
			isBound = bindService(new Intent(this, SerwisAplikacji.class), serviceConnection, Context.BIND_AUTO_CREATE);			
		}
	}
	
	private void unbindAppService()
	{
		if ( isBound )
		{
			// Cleared before unbinding so that a second call in the same stop does nothing.
			isBound = false;		
			unbindService(serviceConnection);
			
			service.unregisterClient(this, getClass().getName());
		}
	}
	
	final void openErrorsScreen()
	{
		startActivity(new Intent(this, BledyActivity.class));
	}
	
	final void refreshStateText()
	{
		service.showWorkState(stateText);		
	}
	
	final void updateSliderValue()
	{
		// The offset is shown in tenths with two decimals, so -3 gives "-0.30".
		sliderValueEdit.setText( String.format( "%.02f", sliderOffset * 0.1f ) );
	}
	
	@Override
	public void onDataReceived(int what, byte[] data)
	{
        switch (what)
        {
        // oscilloscope samples
        case 5:
        	graphView.appendSamples(data);
        	
        	refreshStateText();
        	
        	// The countdown runs only after code 60 sets it, and the success dialog follows the
        	// first batch drawn after the finish.
        	if (pendingCount > 0)
        	{
        		pendingCount--;
        		
        		if (pendingCount == 0)
        		{
        			showCalibrationSuccess();
        		}
        	}
        	
        	break;
        	
        // oscilloscope configuration
        case 9:
        	// The chart type reported by the controller picks the traces. The interval and length
        	// then size the view.
        	setupTracesForStage(service.controller.info.getChartType());
        	graphView.configure(service.controller.info.getChartInterval(), service.controller.info.getChartLength());        	
        	break;
        	
        // calibration error
        case 59:
        	resetProgress();
        	
			// Error kinds not listed below leave this empty, so the dialog appears with no
			// message.
			String err = "";
        	
        	switch(service.calibrationError)
        	{
        	case bkMinimalnegoCisnieniaGaz:
        		err = getString(R.string.bk1);
        		break;
        	case bkCzasowWtryskowBenzynowych:
        		err = getString(R.string.bk2);
        		break;
        	case bkBrakObrotow:
        		err = getString(R.string.bk3);
        		break;
        	case bkBrakStacyjki:
        		err = getString(R.string.bk4);        		
        		break;
        	case bkBladPodlaczenia:        		
        		err = getString(R.string.bk5);
        		break;
        	case bkBiezaceBledySterownika:
        		err = getString(R.string.bk6);        		
        		break;
        	case bkBladNastawyIloscCyl:       		
        		err = getString(R.string.bk7);
        		break;
        	case bkBladNastawyIloscCylNaCew:
        		err = getString(R.string.bk8);
        		break;
        	case bkBladNastawyTypWtryskyBezn:
        		err = getString(R.string.bk9);
        		break;
        	case bkBladMnoznikaMinWart:
        		err = getString(R.string.bk10);
        		break;
        	case bkBladMnoznikaMaxWart:
        		err = getString(R.string.bk11);
        		break;
        	case bkNiestabilnyCWB:
        		err = getString(R.string.bk19);
        		break;
        	case bkBrakCiaglosciCWB:       		
        		err = getString(R.string.bk20);
        		break;        	
        	case bkBladPodlaczeniaWtryskiwaczy:
        		err = getString(R.string.bk21);
        		break;
        	default:
        		break;
        	}        	
        	
        	// The stop flag is true only for current controller errors, and it is passed on to the
        	// exit button's listener.
        	showCalibrationError(err, service.calibrationError == ControllerErrorKind.bkBiezaceBledySterownika);        	
        	break;
        	
        // calibration finished
        case 60:
        	resetProgress();
        	
            service.finishCalibration();        	
        	// The success dialog waits for the next sample batch rather than showing at once.
        	pendingCount = 1;
        	
        	break;	
        	
        // engine conditions out of range during calibration
        case 61:
        	String message = "";
        	
        	// Each condition maps to a category: speed, manifold pressure or reducer temperature.
        	// A change of category dismisses and drops the open dialog. Too-high speed followed by
        	// too-low speed keeps the same dialog with new text, while a pressure condition
        	// replaces it.
        	switch (service.pressureCheck)
        	{
        	case kpObrotyZaWysokie:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaObrotow)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaObrotyDuze);
        		currentProcess = CalibrationProcess.pkKontrolaObrotow;
        		
        		break;
        		
        	case kpCisKolektoraZaWysokie:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaCisnienia)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaCisnienieDuze);
        		currentProcess = CalibrationProcess.pkKontrolaCisnienia;
        		
        		break;
        		
        	case kpTempRedZaNiska:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaTemperaturyRed)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaTempRedMala);
        		currentProcess = CalibrationProcess.pkKontrolaTemperaturyRed;
        		
        		break;
        		
        	case kpObrotyZaNiskie:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaObrotow)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaObrotyMale);
        		currentProcess = CalibrationProcess.pkKontrolaObrotow;
        		
        		break;
        		
        	case kpCisKolektoraZaNiskie:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaCisnienia)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaCisnienieMale);
        		currentProcess = CalibrationProcess.pkKontrolaCisnienia;
        		
        		break;
        		
        	case kpTempRedZaWysoka:
        		
        		if (currentProcess != CalibrationProcess.pkKontrolaTemperaturyRed)
        		{
        			if (dialog != null)
        			{
        				dialog.dismiss();
        				dialog = null;
        			}
        		}
        		
        		message = getString(R.string.kalibracjaTempRedDuza);
        		currentProcess = CalibrationProcess.pkKontrolaTemperaturyRed;
        		
        		break;
        	default:
        		break;
        	}
        	
        	// The shared builder is reconfigured on every call, but it builds a dialog only when
        	// none is held.
        	if (service.pressureCheck != PressureCheckKind.kpBrak)
    		{
    			
    			dialogBuilder			
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle("GASDROID")
    			.setMessage(message)
    			.setCancelable(false)
    			.setPositiveButton(getText(R.string.tak), new CalibrationProgressRetryClickListener(this))    			
    			.setNegativeButton(getText(R.string.nie), new CalibrationProgressAbortClickListener(this));
    	    	
    			// A dialog is built only when none exists. An existing one from the same category
    			// is shown again with the new message.
    			if (dialog == null) dialog = dialogBuilder.create();
    			dialog.setMessage(message);
    			
    			dialog.show();
    		}	
        	else if (service.pressureCheck == PressureCheckKind.kpBrak)
        	{
        		
        		// When conditions return to normal the dialog is closed, but currentProcess keeps
        		// its last category.
        		if (dialog != null)
        		{
        			dialog.dismiss();
        			dialog = null;
        		}
        	}
        	
        	break;
        	
        // calibration progress
        case 62:
        	String tekst = "";
    		        	
        	switch (service.engineTest)
        	{
        	case ekWolneObroty:
        		// For example, phase 3 with progressOffset 8 appends " (3/8)".
        		tekst = getString(R.string.KalibracjaWolneObroty) + " " +
					 "(" + String.valueOf(service.calibrationPhase) + "/" + String.valueOf(service.progressOffset) + ")";        		
        		break;
        	case ekTestNastaw:
        		tekst = getString(R.string.SprawdzenieNastaw);
        		break;
        	case ekTestPodlaczenia:
        		tekst = getString(R.string.testPodlaczenia);
        		break;  
        		
        		default: break;
        	}
        	
        	// A zero percentage is skipped, so the overall bar keeps its last value. Its maximum
        	// of 160 is set in onCreate.
        	if (service.progressPercent != 0 )
        		calibrationProgress.setProgress(service.progressPercent);        	
        	stepProgress.setMax(service.phaseDuration);
       		// The step bar is rescaled to each phase's duration, and the cast drops any fraction
       		// of testProgress.
       		stepProgress.setProgress((int)service.testProgress);
        	
        	// Test kinds with no text keep the previous step text on screen.
        	if ( !tekst.isEmpty() )
        		currentStepText.setText(tekst);
        	
        	// The slider is revealed once, the first time the service enables adjustment, and its
        	// buttons act from then on. It is never hidden again here.
        	if ( service.techCalibration && (sliderLayout.getVisibility() != View.VISIBLE))
        	{
        		sliderLayout.setVisibility(View.VISIBLE);
        		sliderVisible = true;
        		
        		updateSliderValue();
        	}
        	
        	break;
        default:
        	break;
        }
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press OK, whose listener receives the stop
	 * flag.
	 */
	public void showCalibrationError(String reason, boolean stop)
	{		
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getText(R.string.bladKalibracji))
			.setMessage(reason)
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new CalibrationProgressExitClickListener(this, stop))
			.show();
	}
	
	public void btnKalibracjaDolClick(View v)
	{
		if (sliderVisible)
		{
			// The offset stops at -50. The value written is the controller's current setting 55
			// plus the offset, raised to at least 70. A setting of 100 with offset -5 writes 95.
			if (sliderOffset > -50) sliderOffset--;
			
			int sliderValue = (service.controller.getSetting(55).value + sliderOffset);
			
			if (sliderValue < 70) sliderValue = 70;
			
			service.writeSetting(55, sliderValue);
			
			updateSliderValue();
		}
	}
	
	public void btnKalibracjaGoraClick(View v)
	{
		if (sliderVisible)
		{
			// The offset stops at 50, and the written value is capped at 200. A setting of 195
			// with offset 10 writes 200, while the field still shows "1.00".
			if (sliderOffset < 50) sliderOffset++;
			
			int sliderValue = (service.controller.getSetting(55).value + sliderOffset);
			
			if (sliderValue > 200) sliderValue = 200;
			
			service.writeSetting(55, sliderValue);	
			
			updateSliderValue();
		}
	}
	
	public void confirmExit()
	{
		// While calibration is active the user is asked first; otherwise the screen closes at
		// once.
		if ( service.calibrationActive )
		{
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("GASDROID")
			.setMessage(R.string.przerwacacKalibracje)
			.setPositiveButton(getText(R.string.tak), new CalibrationProgressFinishClickListener(this))
			.setNegativeButton(getText(R.string.nie), new CalibrationProgressDialogClickListener(this))
			.show();
		}
		else
		{
        	finish();
		}
	}
	
	public void showCalibrationSuccess()
	{
		// The dialog cannot be cancelled; the only way out is its OK button.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("GASDROID")
		.setMessage(R.string.kalibracjaZakonczonaSukcesem)
		.setCancelable(false)
		.setPositiveButton(getText(R.string.ok), new CalibrationProgressDismissClickListener(this))
		.show();
	}
	
	/**
	 * Clears both bars and the step text after an error or the finish.
	 */
	public void resetProgress()
	{
		stepProgress.setProgress(0);
		calibrationProgress.setProgress(0);
		currentStepText.setText("-");
		
    	// The up and down buttons act only when sliderVisible is true. It is refreshed here from
    	// the layout, as well as set when the slider is revealed.
    	if (sliderLayout.getVisibility() == View.VISIBLE)
    		sliderVisible = true;
    	else
    		sliderVisible = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setTitle(R.string.kalibracja);
		
		ActivityHelper.prepareActivity(this);
		
        setContentView(R.layout.activity_kalibracja_postep);
        
        stateText = (TextView)findViewById(R.id.tvStanPracy);
        
        stepProgress = (ProgressBar)findViewById(R.id.pbarPostepEtapuKalibracji);
        calibrationProgress = (ProgressBar)findViewById(R.id.pbarPostepKalibracji);
        
        currentStepText = (TextView)findViewById(R.id.tvBiezacyEtapKalibracji);
        
        sliderLayout = (LinearLayout)findViewById(R.id.llSuwakKalibracji);
        sliderValueEdit = (EditText)findViewById(R.id.edSuwakKalibracjiWartosc);
        
        oscilloscopeContainer = (LinearLayout)findViewById(R.id.llKalibracjaOscyloskop);
        
        // Fixes the overall bar's scale for the percentages that code 62 sends.
        calibrationProgress.setMax(160);
        
        graphView = new OscilloscopeView(this);
        oscilloscopeContainer.addView(graphView);
        // The stored layout and colour-scheme numbers index the enum values, so they must be valid
        // ordinals or this line throws.
        graphView.setRozmieszczenie(ChartLayout.values()[ getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt("pOscylskopPolozenieWykresow", DisplayDefaults.DEFAULT_RW_MODE) ]);
        graphView.setColorScheme(ColorScheme.values()[ getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt("pOscylskopKolorystyka", DisplayDefaults.DEFAULT_DISPLAY_MODE) ], false);
        graphView.setGridVisible( getSharedPreferences("pOscylskop", MODE_PRIVATE).getBoolean("pOscylskopSiatka", true), false);
        
        // The builder must exist before the first code 61 message, which reuses it.
        dialog = null;
		dialogBuilder = new AlertDialog.Builder(this);
		
        // The slider stays hidden until the service enables adjustment. The edit field starts by
        // showing this instance's offset, which is "0.00".
        sliderLayout.setVisibility(View.GONE);
    	updateSliderValue();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Menu creation is left to ActivityHelper, and the menu is always shown.
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back never finishes the screen directly, nor through super, which would track it and
	    // finish the screen when it is released. confirmExit asks first while calibration runs.
	    // Other keys return false whatever super returned.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	confirmExit();	    	
	    	return true;
	    }
	    
	    super.onKeyDown(keyCode, event);
	    return false;		
	}
	
	public void onKoniecKalibracjiClick(View v)
	{
		confirmExit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// Every item is handled by ActivityHelper with the service, and this always reports the
		// item as handled.
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		return true;
	}

    @Override 
 	public void onPause()
 	{
 		super.onPause();    		
 		// Pause handling is left to ActivityHelper.
 		ActivityHelper.onActivityPause(this);
 	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Paired with the unbind in onStop, so the screen is bound only between start and stop.
		bindAppService();	
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Unbinding also unregisters this screen from the service under its class name.
		unbindAppService();
	}
	
	public void onZmianaTrybuPracy(View v)	
	{		
		// The work mode can be changed only while no calibration is running.
		if ( !service.calibrationActive )		
			service.changeWorkMode();		
	}
}
