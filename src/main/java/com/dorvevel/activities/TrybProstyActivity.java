/*
 * Shows the simple mode screen: five live value indicators in three rows, five LED images, the
 * work state and an error banner, all fed from the bound SerwisAplikacji. onCreate fixes the
 * indicator order, rebuildIndicators inflates one view per entry into the rows, and onDataReceived
 * refreshes values, alarm highlighting, state, errors and LEDs on code 5. Each indicator's view id
 * is its type id, which ties the view to its number format, alarm flag and getLiveValue index.
 * onStart binds and onStop unbinds, and onResume empties the rows and clears indicatorsBuilt.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.fuel.IconIds;
import com.dorvevel.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Activity for the simple mode screen.
 */
public class TrybProstyActivity extends AppCompatActivity implements DataCallback
{

	LinearLayout rowFirst;
	LinearLayout rowSecond;

	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * Holds the views built by rebuildIndicators, which onDataReceived scans. Each view id is the
	 * indicator type.
	 */
	List indicatorViews = new LinkedList();

	boolean bound = false;

	TextView stateText = null;
	TextView errorText = null;
	ImageView led4 = null;
	ImageView led3 = null;
	ImageView led2 = null;
	ImageView led1 = null;
	ImageView led0 = null;

	/**
	 * Indicator type ids in display order. The position of each entry decides its row in
	 * addIndicatorView.
	 */
	private ArrayList selectedIndicators = null;
	LayoutInflater inflater = null;
	LinearLayout rowThird = null;
	/**
	 * While this is true, onResume requests requestedOrientation, which is
	 * SCREEN_ORIENTATION_SENSOR as initialized.
	 */
	private boolean lockOrientation = true;
	boolean indicatorsBuilt = false;
	private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	ImageView ledSpare = null;
	TextView titleText = null;

	ServiceConnection serviceConnection = new TrybProstyServiceConnection( this );

	/**
	 * Inflates one indicator with MATCH_PARENT size and weight 1.0, so indicators sharing a row
	 * split it evenly. The value starts as "-" at 10 sp until the first code 5 message. The view
	 * id is the type id passed in, and the view is added to indicatorViews.
	 */
	private View createIndicatorView(int id, String title)
	{
		View view = inflater.inflate(R.layout.inc_wskaznik_tryb_prosty, null);

		LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.llWskaznikRow);
		LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		indicatorLayout.setLayoutParams( indicatorLayoutParams );

		TextView titleView = (TextView) view.findViewById(R.id.tvTytulWskaznika);
		titleView.setText( title );

		TextView textView = (TextView) view.findViewById(R.id.tvParametrWskaznika);
		textView.setText("-");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		view.setId( id );

		indicatorViews.add(view);

		return view;
	}

	/**
	 * Maps a list position to a row: 0 goes to the first, 1 and 2 to the second, 3 and 4 to the
	 * third, and any other position falls back to the first. With the default order, rpm sits
	 * alone in row one, gas and manifold pressure share row two, and the two temperatures share
	 * row three.
	 */
	private void addIndicatorView(int row, View indicator)
	{
		switch(row)
		{
			case 0:
				rowFirst.addView(indicator);
				break;

			case 1:
				rowSecond.addView(indicator);
				break;

			case 2:
				rowSecond.addView(indicator);
				break;

			case 3:
				rowThird.addView(indicator);
				break;

			case 4:
				rowThird.addView(indicator);
				break;

			default:
				rowFirst.addView(indicator);
				break;
		}
	}

	/**
	 * Sets the five LED images from a level. 10 turns all of them off, 0 lights only led0 with the
	 * base icon, and 1 to 4 light led1 up to that index, so 3 lights led1, led2 and led3. Any
	 * other value leaves the images unchanged.
	 */
	private void updateLedState( int ledState )
	{
		switch (ledState)
		{
			case 10:
				led0.setImageResource(IconIds.ledOff);
				led1.setImageResource(IconIds.ledOff);
				led2.setImageResource(IconIds.ledOff);
				led3.setImageResource(IconIds.ledOff);
				led4.setImageResource(IconIds.ledOff);
				break;

			case 0:
				led0.setImageResource(IconIds.ledBaseOn);
				led1.setImageResource(IconIds.ledOff);
				led2.setImageResource(IconIds.ledOff);
				led3.setImageResource(IconIds.ledOff);
				led4.setImageResource(IconIds.ledOff);
				break;

			case 1:
				led0.setImageResource(IconIds.ledOff);
				led1.setImageResource(IconIds.ledOn);
				led2.setImageResource(IconIds.ledOff);
				led3.setImageResource(IconIds.ledOff);
				led4.setImageResource(IconIds.ledOff);
				break;

			case 2:
				led0.setImageResource(IconIds.ledOff);
				led1.setImageResource(IconIds.ledOn);
				led2.setImageResource(IconIds.ledOn);
				led3.setImageResource(IconIds.ledOff);
				led4.setImageResource(IconIds.ledOff);
				break;

			case 3:
				led0.setImageResource(IconIds.ledOff);
				led1.setImageResource(IconIds.ledOn);
				led2.setImageResource(IconIds.ledOn);
				led3.setImageResource(IconIds.ledOn);
				led4.setImageResource(IconIds.ledOff);
				break;

			case 4:
				led0.setImageResource(IconIds.ledOff);
				led1.setImageResource(IconIds.ledOn);
				led2.setImageResource(IconIds.ledOn);
				led3.setImageResource(IconIds.ledOn);
				led4.setImageResource(IconIds.ledOn);
				break;

		}
	}

	/**
	 * bound takes the result of bindService, so a refused bind is retried on the next onStart.
	 * Clearing it before unbinding makes a second unbind call do nothing.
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
	 * Empties all three rows and indicatorViews before creating one view per selected type, so
	 * indicatorViews holds exactly what is shown. Types other than 1, 3, 4, 5 and 6 are skipped
	 * but still use up their position, so later entries keep their rows. selectedIndicators comes
	 * from onCreate, so this must run after it. Afterwards it refreshes state and errors, then
	 * schedules a TrybProstyRunOnUiTask on a new Timer 10 ms later, handing it a
	 * TrybProstyTextSizeRunnable and the timer.
	 */
	final void rebuildIndicators()
	{
		rowFirst.removeAllViews();
		rowSecond.removeAllViews();
		rowThird.removeAllViews();
		indicatorViews.clear();

		for (int i = 0; i < selectedIndicators.size(); i++)
		{
			int indicatorTypeId = (Integer) selectedIndicators.get(i);

			switch (indicatorTypeId)
			{
				case 1: // rpm
					addIndicatorView(i, createIndicatorView(1, getString(R.string.trybProstyObroty)));
					break;

				case 3: // manifold pressure
					addIndicatorView(i, createIndicatorView(3, getString(R.string.trybProstyCisnienieKol)));
					break;

				case 4: // gas pressure
					addIndicatorView(i, createIndicatorView(4, getString(R.string.trybProstyCisnienieGazu)));
					break;

				case 5: // reducer temperature
					addIndicatorView(i, createIndicatorView(5, getString(R.string.trybProstyTempRed)));
					break;

				case 6: // gas temperature
					addIndicatorView(i, createIndicatorView(6, getString(R.string.trybProstyTempGaz)));
					break;
			}
		}

		this.updateStateDisplay();
		this.updateErrorStatus();

		Timer timer = new Timer();
		TrybProstyTextSizeRunnable runnable = new TrybProstyTextSizeRunnable(this);
		timer.schedule(new TrybProstyRunOnUiTask(this, runnable, timer), 10);
	}

	private void updateStateDisplay()
	{
		service.showWorkState(stateText);
	}

	/**
	 * The banner turns red when errors are active or any are registered, and gray otherwise. The
	 * text stays black in both cases.
	 */
	private void updateErrorStatus()
	{
		// show whether any errors were detected
		if( service.controller.hasActiveErrors() || service.controller.registeredErrors.size() > 0 )
		{
			errorText.setText( getText(R.string.wykryto_bledy));
			errorText.setBackgroundColor(Color.RED);
			errorText.setTextColor(Color.BLACK);
		}
		else
		{
			errorText.setText(getText(R.string.brak_bledow));
			errorText.setBackgroundColor(Color.GRAY);
			errorText.setTextColor(Color.BLACK);
		}
	}

	/**
	 * After the shared helper, only code 5 is handled here. For each visible indicator it sets the
	 * alarm highlight and a format chosen by the view id, then formats getLiveValue for that id.
	 * "%.00f" prints no decimals, so 2345.6 shows 2346, and "%.02f" prints two, so 1.234 shows
	 * 1.23, using the default locale's separator.
	 */
	@Override
	public void onDataReceived( int messageCode, byte[] data )
	{
		ActivityHelper.handleData( messageCode, data, this, service );

		switch( messageCode )
		{
			case 5:

				// Each id that rebuildIndicators creates sets this in its branch, so the initial
				// "0" is overwritten before it is used.
				String formatString = "0";

				for (int i = 0; i < indicatorViews.size(); i++)
				{
					View row = (View) indicatorViews.get( i );

					if( row != null )
					{
						if( row.getVisibility() == View.VISIBLE )
						{
							TextView value = (TextView) row.findViewById(R.id.tvParametrWskaznika);
							TextView label = (TextView) row.findViewById(R.id.tvTytulWskaznika);

							if (row.getId() == 1) // rpm
							{
								// An active alarm gives the label the highlight background with
								// black text. When the alarm clears it goes back to transparent
								// with white text, so each refresh fully resets the label.
								if (service.controller.rpmAlarm)
								{
									label.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
									label.setTextColor(Color.BLACK);
								}
								else
								{
									label.setBackgroundColor(Color.TRANSPARENT);
									label.setTextColor(Color.WHITE);
								}

								formatString = "%.00f";
							}
							else if (row.getId() == 4) // gas pressure
							{
								if (service.controller.gasPressureAlarm)
								{
									label.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
									label.setTextColor(Color.BLACK);
								}
								else
								{
									label.setBackgroundColor(Color.TRANSPARENT);
									label.setTextColor(Color.WHITE);
								}

								formatString = "%.02f";
							}
							else if (row.getId() == 6) // gas temperature
							{
								if (service.controller.gasTemperatureAlarm)
								{
									label.setBackgroundColor(DisplayDefaults.HIGHLIGHT_COLOR);
									label.setTextColor(Color.BLACK);
								}
								else
								{
									label.setBackgroundColor(Color.TRANSPARENT);
									label.setTextColor(Color.WHITE);
								}

								formatString = "%.00f";
							}
							else if (row.getId() == 3) // manifold pressure
							{
								// Manifold pressure has no alarm flag, so its label colors are
								// never changed here.
								formatString = "%.02f";
							}
							else if (row.getId() == 5) // reducer temperature
							{
								formatString = "%.00f";

								if( service.controller.reducerTemperatureAlarm )
								{
									label.setBackgroundColor( DisplayDefaults.HIGHLIGHT_COLOR );
									label.setTextColor( Color.BLACK );
								}
								else
								{
									label.setBackgroundColor( Color.TRANSPARENT );
									label.setTextColor( Color.WHITE );
								}
							}

							value.setText(String.format(formatString, service.controller.getLiveValue(row.getId())));
						}
					}
				}

				this.updateStateDisplay();
				this.updateErrorStatus();
				// getLedLevel drives updateLedState, and levels that method does not handle leave
				// the LEDs as they were.
				this.updateLedState(service.controller.getLedLevel());

				break;
		}
	}

	/**
	 * Opens BledyActivity with the boolean extra "tryb_prosty" set to true.
	 */
	public void onClickPokazBledy( View v )
	{
		Intent intent = new Intent( this.getBaseContext(), BledyActivity.class );
		intent.putExtra( "tryb_prosty", true );
		startActivity( intent );
	}

	/**
	 * setContentView has to come before the view lookups. The selected list is fixed to types 1,
	 * 4, 3, 6, 5, which sets positions 0 to 4 and so the row layout that addIndicatorView applies.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		setTitle( getString( R.string.trybProsty ) );

		ActivityHelper.prepareActivity(this);

		setContentView( R.layout.activity_tryb_prosty );

		selectedIndicators = new ArrayList();
		selectedIndicators.add(1); // rpm
		selectedIndicators.add(4); // gas pressure
		selectedIndicators.add(3); // manifold pressure
		selectedIndicators.add(6); // gas temperature
		selectedIndicators.add(5); // reducer temperature

		rowFirst = (LinearLayout)findViewById(R.id.llRowFirst);
		rowSecond = (LinearLayout) findViewById(R.id.llRowSecond);
		rowThird = (LinearLayout) findViewById(R.id.llRowThird );
		led4 = (ImageView) findViewById( R.id.ivDioda4 );
		led3 = (ImageView) findViewById( R.id.ivDioda3 );
		led2 = (ImageView) findViewById( R.id.ivDioda2 );
		led1 = (ImageView) findViewById( R.id.ivDioda1 );
		led0 = (ImageView) findViewById( R.id.ivDioda0 );

		// tvTytulWskaznika is also the title id inside each inflated indicator, but here it is
		// looked up in the activity layout.
		titleText = (TextView) findViewById( R.id.tvTytulWskaznika );
		// a status frame may come before the first layout builds the indicators
		stateText = (TextView) findViewById( R.id.tvStanPracy );
		errorText = (TextView) findViewById( R.id.tvpbBledy );

	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );

		ActivityHelper.createOptionsMenu( menu, this );

		return true;
	}

	/**
	 * Returns true after the helper runs, so every item counts as handled.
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
	 * Empties and shows all three rows on every resume. indicatorViews keeps its old views until
	 * rebuildIndicators clears it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		rowFirst.removeAllViews();
		rowSecond.removeAllViews();
		rowThird.removeAllViews();

		rowFirst.setVisibility( View.VISIBLE );
		rowSecond.setVisibility( View.VISIBLE );
		rowThird.setVisibility( View.VISIBLE );

		// The stored orientation is reapplied only while lockOrientation is set.
		// indicatorsBuilt is cleared in either case, so the next layout pass builds them again.
		if( lockOrientation )
		{
			setRequestedOrientation( requestedOrientation );
		}

		indicatorsBuilt = false;

	}

	/**
	 * Binding in onStart and unbinding in onStop keeps the connection for the visible lifetime.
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
	 * Forwards the work mode change. stateText is rewritten by updateStateDisplay on code 5
	 * messages and on each rebuild.
	 */
	public void onZmianaTrybuPracy( View v )
	{
		service.changeWorkMode();
	}
	
}
