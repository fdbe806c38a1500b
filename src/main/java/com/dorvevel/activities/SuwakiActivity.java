/*
 * Shows the mixture and idle speed values held by the bound SerwisAplikacji, with buttons to
 * change them, and displays per-cylinder petrol and gas values plus optional OBD PID values.
 * onStart binds and onStop unbinds, and the bound flag makes repeated calls to either harmless.
 * Incoming messages arrive through onDataReceived. Code 5 rewrites values in rows that already
 * exist, while codes 17, 33, 49 and 51 rebuild rows or refresh the mixture panel. The two row
 * builders record each inflated row in injectionRows or valueRows, so the refresh loop can find it
 * again by its view id.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.ConnectionState;
import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity with controls for the mixture and idle speed, showing the
 * per-cylinder injection times and the OBD corrections.
 */
public class SuwakiActivity extends AppCompatActivity implements DataCallback
{
	/**
	 * Every view update and button handler reads or acts through this reference. It starts as a
	 * directly constructed instance, so the field is never null.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * Holds the result of bindService, so it stays false when binding is refused and the next
	 * onStart tries again.
	 */
	boolean bound = false;

	// injection time rows
	private List injectionRows = new LinkedList();
	/**
	 * Each view id here is the OBD PID plus 255, and onDataReceived subtracts 255 to ask the
	 * service for that PID's text.
	 */
	private List valueRows = new LinkedList();

	/**
	 * Set in onCreate. Both row builders depend on it, so rows can only be built after onCreate.
	 */
	LayoutInflater inflater = null;

	/**
	 * Its text color shows whether setting 65 lies outside 80 to 130.
	 */
	private EditText mixtureInput = null;

	private EditText idleInput = null;

	/**
	 * Shown only while setting 65 is out of range, with nozzleWarningText holding the matching
	 * message.
	 */
	private LinearLayout nozzleWarningLayout = null;
	private EditText nozzleWarningText = null;

	TextView stateText = null;

	LinearLayout obdCorrectionsLayout = null;
	LinearLayout obdCorrectionsControls = null;

	/**
	 * The same connection object has to be passed to bindService and unbindService, so it is
	 * created once per activity instance.
	 */
	ServiceConnection serviceConnection = new SuwakiServiceConnection( this );
	
	/**
	 * Inflates one petrol/gas pair row, hides its injector image and uses rowId as the view id.
	 * onDataReceived later reads the petrol value from parameter rowId and the gas value from
	 * rowId + 1, so row 13 shows parameters 13 and 14. The row is also appended to injectionRows.
	 */
	private View createInjectionRow( int rowId, String petrolName, int gasId, String gasName )
	{
		View row = inflater.inflate( R.layout.pb_kontrolka_czasy_wtrysku, null );

		TextView textView = (TextView) row.findViewById( R.id.tvBNazwa );
		textView.setText( petrolName );

		textView = (TextView) row.findViewById( R.id.tvGNazwa );
		textView.setText( gasName );

		ImageView view = (ImageView) row.findViewById( R.id.imgCzasyWtryskuWtryskiwacz );
		view.setVisibility( View.GONE );

		row.setId( rowId );
		
		injectionRows.add( row );
		
		return row;
	}

	/**
	 * Builds a name/value row for OBD PID id and fills it at once with service.getPidText(id,
	 * true), so it has a value before the next code 5 message. For example, PID 6 gets view id
	 * 261.
	 */
	private View createValueRow( int id, String hint )
	{
		View row = inflater.inflate( R.layout.pb_kontrolka, null );

		TextView textView = (TextView) row.findViewById( R.id.pbktxtNazwa );
		textView.setText( hint );

		textView = (TextView) row.findViewById( R.id.pbtxtWartosc );
		textView.setText( service.getPidText( id, true ) );

		// add 255 to indicate a value row rather than an injection time row
		row.setId( id + 255 );

		valueRows.add( row );

		return row;
	}

	/**
	 * Binds only while not bound. unbindFromService clears the flag, so a stop and start cycle
	 * binds again.
	 */
	private void bindToService()
	{
		if( !bound )
		{
			bound = bindService( new Intent( this, SerwisAplikacji.class ), serviceConnection, Context.BIND_AUTO_CREATE );
		}
	}

	/**
	 * bound is cleared first, so a second call does nothing. The client is unregistered after
	 * the unbind.
	 */
	private void unbindFromService()
	{
		if( bound )
		{
			bound = false;
			unbindService( serviceConnection );
			service.unregisterClient( this, getClass().getName() );
		}
	}

	/**
	 * Rebuilds the injection rows, sets the idle speed section's visibility and rebuilds the OBD
	 * value rows from current service state. Setting 1 picks the row count: 4 or less gives four
	 * rows (ids 13 to 19), 5 or 6 gives six, and 7 or more gives eight, ending at id 27. Each
	 * rebuild first removes the existing children, so repeated messages do not stack rows on
	 * screen.
	 */
	final void updateCorrectionViews()
	{
		LinearLayout correctionsLayout = (LinearLayout) findViewById( R.id.layoutCzasyWtrysku );

		if( correctionsLayout != null )
		{
			correctionsLayout.removeAllViews();

			correctionsLayout.addView( createInjectionRow( 13, getString( R.string.pbTB1 ), 14, getString( R.string.pbTG1 ) ) );
			correctionsLayout.addView( createInjectionRow( 15, getString( R.string.pbTB2 ), 16, getString( R.string.pbTG2 ) ) );
			correctionsLayout.addView( createInjectionRow( 17, getString( R.string.pbTB3 ), 18, getString( R.string.pbTG3 ) ) );
			correctionsLayout.addView( createInjectionRow( 19, getString( R.string.pbTB4 ), 20, getString( R.string.pbTG4 ) ) );

			if( service.controller.getSetting(1).getValue() > 4 )
			{
				correctionsLayout.addView( createInjectionRow( 21, getString( R.string.pbTB5 ), 22, getString( R.string.pbTG5 ) ) );
				correctionsLayout.addView( createInjectionRow( 23, getString( R.string.pbTB6 ), 24, getString( R.string.pbTG6 ) ) );
			}

			if( service.controller.getSetting(1).getValue() > 6 )
			{
				correctionsLayout.addView( createInjectionRow( 25, getString( R.string.pbTB7 ), 26, getString( R.string.pbTG7 ) ) );
				correctionsLayout.addView( createInjectionRow( 27, getString( R.string.pbTB8 ), 28, getString( R.string.pbTG8 ) ) );
			}

		}

		LinearLayout rpmLayout = (LinearLayout) findViewById( R.id.llSuwakWolneObroty );

		if( rpmLayout != null )
		{
			// The idle section is visible only when the controller reports idle speed control.
			// Otherwise GONE also frees its layout space.
			if( service.controller.hasIdleSpeedControl() )
			{
				rpmLayout.setVisibility( View.VISIBLE );
			}
			else
			{
				rpmLayout.setVisibility( View.GONE );
			}
		}

		// The OBD section needs OBD enabled and the connection state spObdPolaczony. In every
		// other case it is hidden, and its existing rows are left in place.
		if( service.isObdEnabled() && service.obdConnectionState == ConnectionState.spObdPolaczony )
		{
			obdCorrectionsLayout.setVisibility( View.VISIBLE );
			// Cleared first so that each rebuild lists only the PIDs active now. PIDs are checked
			// in the order 1, 3, 6, 7, 8, 9, so active PIDs 3 and 8 give two rows in that order.
			obdCorrectionsControls.removeAllViews();

			if( service.obd.isActive( 1 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 1, getString( R.string.pid0x01 ) ) );
			}

			if( service.obd.isActive( 3 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 3, getString( R.string.pid0x03 ) ) );
			}

			if( service.obd.isActive( 6 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 6, getString( R.string.pid0x06 ) ) );
			}

			if( service.obd.isActive( 7 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 7, getString( R.string.pid0x07 ) ) );
			}

			if( service.obd.isActive( 8 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 8, getString( R.string.pid0x08 ) ) );
			}

			if( service.obd.isActive( 9 ) )
			{
				obdCorrectionsControls.addView( createValueRow( 9, getString( R.string.pid0x09 ) ) );
			}
		}
		else
		{
			obdCorrectionsLayout.setVisibility( View.GONE );
		}
	}

	/**
	 * Copies the mixture and idle text from the service and colors the mixture against setting 65.
	 * Above 130 or below 80 it turns red and shows a warning: KomunikatDyszeZaMale for high
	 * values, KomunikatDyszeZaDuze for low ones. From 80 through 130 inclusive it is black and the
	 * warning is hidden. For example, 131 and 79 both warn, while 130 counts as normal.
	 */
	final void updateMixtureViews()
	{

		mixtureInput.setText( service.getMixtureText() );

		int mixture = service.controller.getSetting( 65 ).getValue();
		
		if( mixture > 130 )
		{
			mixtureInput.setTextColor( Color.RED );
			nozzleWarningText.setText( getText( R.string.KomunikatDyszeZaMale ) );
			nozzleWarningLayout.setVisibility( View.VISIBLE );
			
		}
		else if( mixture < 80 )
		{
			mixtureInput.setTextColor( Color.RED );
			nozzleWarningText.setText( getText( R.string.KomunikatDyszeZaDuze ) );
			nozzleWarningLayout.setVisibility( View.VISIBLE );
		}
		else
		{
			mixtureInput.setTextColor( Color.BLACK );
			nozzleWarningLayout.setVisibility( View.GONE );
		}
		
		idleInput.setText( service.getIdleSpeedText() );
	}

	/**
	 * The service writes the work state into stateText itself.
	 */
	final void updateStateText()
	{
		service.showWorkState( stateText );
	}
	
	/**
	 * Every message goes first to ActivityHelper.handleData, and then the code picks the refresh.
	 * Code 5 rewrites values only in existing visible rows. 17 rebuilds rows and then refreshes
	 * the mixture, 33 refreshes only the mixture and idle text, and 49 and 51 rebuild rows only.
	 * Other codes get only the shared handling.
	 */
	@Override
	public void onDataReceived( int messageCode, byte[] data )
	{
		ActivityHelper.handleData( messageCode, data, this, service );

		switch( messageCode )
		{
			case 5:
				for( int i = 0; i < injectionRows.size(); i++ )
				{
					View row = (View) injectionRows.get( i );

					if( row != null )
					{
						if( row.getVisibility() == View.VISIBLE )
						{
							TextView view = (TextView) row.findViewById( R.id.tvBWartosc );
							// The row id is the petrol parameter and id + 1 the gas one, so row 15
							// reads parameters 15 and 16.
							view.setText( service.getParameterText( row.getId() ) );

							view = (TextView) row.findViewById( R.id.tvGWartosc );
							view.setText( service.getParameterText( row.getId() + 1 ) );
						}
					}
				}

				updateStateText();

				// This refresh checks only isObdEnabled, not the connection state that was tested
				// when the rows were built.
				if( service.isObdEnabled() )
				{
					for( int i = 0; i < valueRows.size(); i++ )
					{
						View row = (View) valueRows.get( i );

						if( row != null )
						{
							if( row.getVisibility() == View.VISIBLE )
							{
								TextView text = (TextView) row.findViewById( R.id.pbtxtWartosc );
								// Subtracting 255 recovers the PID, so view id 264 gives PID 9.
								text.setText( service.getPidText( row.getId() - 255, true ) );
							}
						}
					}
				}

				break;

			case 17:
				updateCorrectionViews();
				// falls through to refresh the mixture views
			case 33:
				updateMixtureViews();
				break;

			case 49:
			case 51:
				updateCorrectionViews();
				break;
		}
	}

	/**
	 * The button handlers only forward to the service. The text fields are rewritten only by
	 * updateMixtureViews, which runs from onDataReceived.
	 */
	public void btnMieszankaDolClick( View v )
	{
		service.decreaseMixture();
	}

	public void btnMieszankaGoraClick( View v )
	{
		service.increaseMixture();
	}

	public void btnWolneObrotyDolClick( View v )
	{
		service.decreaseIdleSpeed();
	}

	public void btnWolneObrotyGoraClick( View v )
	{
		service.increaseIdleSpeed();
	}

	/**
	 * Order matters here: the inflater is fetched before any row can be built, and setContentView
	 * has to come before the findViewById calls.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		setTitle( getString( R.string.suwaki ) );

		ActivityHelper.prepareActivity(this);

		setContentView( R.layout.activity_suwaki );

		mixtureInput = (EditText) findViewById( R.id.edSuwakMieszankiWartosc );
		idleInput = (EditText) findViewById( R.id.edtSuwakWolneObrotyWartosc );
		nozzleWarningText = (EditText)findViewById(R.id.edtKomunikatDysze);
		nozzleWarningLayout = (LinearLayout)findViewById(R.id.llKomunikatDysze);
		
		stateText = (TextView) findViewById( R.id.tvStanPracy );

		obdCorrectionsLayout = (LinearLayout) findViewById( R.id.llSuwakiKorektyObd );
		obdCorrectionsControls = (LinearLayout) findViewById( R.id.llSuwakiKorektyObdKontrolki );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );

		ActivityHelper.createOptionsMenu( menu, this );

		return true;
	}

	/**
	 * Starts WtryskiwaczGazuActivity from the base context with the integer extra "id" set to 9.
	 */
	public void onCzasyWtryskuNazwaClick( View v )
	{
		Intent intent = new Intent( this.getBaseContext(), WtryskiwaczGazuActivity.class );
		intent.putExtra( "id", 9 );
		startActivity( intent );
	}

	/**
	 * Returns true after the helper runs, so every item counts as handled whatever the super call
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		super.onOptionsItemSelected( item );

		ActivityHelper.handleOptionsItem( item, this, service );

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause( this );
	}

	/**
	 * Binding in onStart and unbinding in onStop keeps the connection for the visible lifetime.
	 * onPause only notifies the helper.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		bindToService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unbindFromService();
	}

	/**
	 * Forwards the work mode change. stateText is rewritten only when a code 5 message arrives.
	 */
	public void onZmianaTrybuPracy( View v )
	{
		service.changeWorkMode();
	}

}
