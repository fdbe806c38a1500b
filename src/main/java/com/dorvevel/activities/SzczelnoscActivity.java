/*
 * Runs the leak test screen. It shows gas pressure taken from service parameter 4 and enables the
 * start button according to live value 1. onStart binds to SerwisAplikacji and onStop unbinds.
 * Every message goes through onDataReceived, where only code 5 changes the views, and the start
 * button forwards to service.startLeakTest.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

/**
 * Activity for the leak test.
 */
public class SzczelnoscActivity extends AppCompatActivity implements DataCallback
{

	TextView pressureText = null;
	Button startButton = null;
	EditText nozzleMessage = null;

	SerwisAplikacji service = new SerwisAplikacji();
	boolean bound = false;

	ServiceConnection serviceConnection = new SzczelnoscServiceConnection( this );

	/**
	 * bound takes the result of bindService, so a refused bind leaves it false and the next
	 * onStart tries again. unbindFromService clears it before unbinding, so a repeated call does
	 * nothing.
	 */
	private void bindToService()
	{
		if( !bound )
		{
			bound = bindService( new Intent( this, SerwisAplikacji.class ), serviceConnection, Context.BIND_AUTO_CREATE );
		}
	}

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
	 * Shows service parameter 4 as text in pressureText.
	 */
	final void updatePressure()
	{
		String value = service.getParameterText( 4 );
		if( value != pressureText.getText() )
		{
			pressureText.setText( value );
		}
	}

	@Override
	public void onDataReceived( int messageCode, byte[] data )
	{
		ActivityHelper.handleData( messageCode, data, this, service );

		switch( messageCode )
		{
			case 5:
				updatePressure();

				// Any non-zero live value 1 disables the start button and turns the nozzle message
				// red. For example, 850.0 disables the button and 0.0 enables it again. The
				// isEnabled checks skip setEnabled calls that would change nothing.
				if( service.controller.getLiveValue( 1 ) != 0.0 )
				{
					if( startButton.isEnabled() )
					{
						startButton.setEnabled( false );
					}
					nozzleMessage.setTextColor( Color.RED );
				}
				else
				{
					if( !startButton.isEnabled() )
					{
						startButton.setEnabled( true );
					}
					nozzleMessage.setTextColor( Color.BLACK );
				}

				break;
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setTitle( getString( R.string.menu_test_szczelnosc ) );

		ActivityHelper.prepareActivity( this );

		setContentView( R.layout.activity_szczelnosc );

		pressureText = (TextView) findViewById( R.id.tvCisnienieGazu );
		startButton = (Button) findViewById( R.id.btnTestSzczelnosciStart );
		nozzleMessage = (EditText) findViewById( R.id.edtKomunikatDysze );

	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause( this );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		bindToService();
	}

	/**
	 * Only forwards to the service. Whether the button can be clicked is set by the code 5
	 * handling above.
	 */
	public void onStartTestClick( View view )
	{
		service.startLeakTest();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unbindFromService();
	}
}
