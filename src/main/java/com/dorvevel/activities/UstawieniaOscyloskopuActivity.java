/*
 * Edits oscilloscope display settings for the OscilloscopeView handed to setChartConfig. That
 * method loads the colour scheme, layout, grid and channel list into the controls. The gain, Y
 * position and visibility setters find the ChannelConfig whose id matches the spinner selection,
 * push it back with replaceChart, and commit the value to "pOscylskop". The key comes from
 * ActivityHelper.channelPrefKey, built from the channel id, colour scheme and field. Seek bars and
 * text fields get their ranges and listener objects in setEditTextSettings. The service is bound
 * in onStart and unbound in onStop, as in the other settings screen.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevel.ChannelConfig;
import com.dorvevel.ChartSpinnerItem;
import com.dorvevel.DataCallback;
import com.dorvevel.ItemAdapter;
import com.dorvevel.OscilloscopeView;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

import java.util.List;

public class UstawieniaOscyloskopuActivity extends Activity implements
		DataCallback
{

	private RadioGroup colorGroup = null;
	private RadioGroup layoutGroup = null;
	private CheckBox gridCheck = null;
	/**
	 * Stays null until setChartConfig runs; every setter does nothing while it is null.
	 */
	OscilloscopeView chartConfig = null;
	private Spinner chartSpinner = null;
	private CheckBox channelVisibleCheck = null;
	TextView colorView = null;
	SeekBar gainSeek = null;
	SeekBar positionSeek = null;
	EditText gainEdit = null;
	EditText positionEdit = null;

	SerwisAplikacji service = new SerwisAplikacji();
	boolean bound = false;
	ServiceConnection serviceConnection = new UstawieniaOscyloskopuServiceConnection(this);

	/**
	 * Both values are read once, in setEditTextSettings during onCreate, so changing them later
	 * does not resize the controls already set up.
	 */
	public static int maxGain = 10;
	public static int maxPosition = 100;

	/**
	 * The setters compare this value with ChannelConfig.getId(), so the spinner adapter's item ids
	 * must be channel ids. If nothing is selected, no channel matches and nothing changes.
	 */
	final long getSelectedChannelId()
	{
		return chartSpinner.getSelectedItemId();
	}

	/**
	 * Uses a linear search, and the break stops at the first matching id. The key includes the
	 * colour scheme, so the same channel keeps a separate gain for each scheme.
	 */
	void setGain(int gain)
	{
		if (chartConfig != null)
		{
			List<ChannelConfig> chartList = chartConfig.getWektorWykresow();

			for (int i = 0; i < chartList.size(); i++)
			{
				ChannelConfig c = chartList.get(i);

				if (c.getId() == getSelectedChannelId())
				{
					c.setGain(gain);
					chartConfig.replaceChart(c);

					savePreferenceInt("pOscylskop", ActivityHelper.channelPrefKey(c.getId(), chartConfig.getKolorystyka(),
							PrefKeys.pWzmocnienie), gain);

					break;
				}
			}
		}
	}

	/**
	 * Puts the cursor after the text; for example, "10" leaves it at position 2.
	 */
	void setEditTextValue(EditText e, String text)
	{
		e.setText(text);
		e.setSelection(text.length(), text.length());
	}

	@Override
	public void onDataReceived(int type, byte[] data)
	{
		ActivityHelper.handleData(type, data, this, service);
	}

	void savePreferenceInt(String prefsName, String key, int value)
	{

		SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	void savePreferenceBoolean(String prefsName, String key, boolean value)
	{

		SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	/**
	 * The picker opens with the channel's current colour, and its listener gets this activity and
	 * that channel.
	 */
	void pickChartColor(ChannelConfig channelConfig)
	{
		yuku.ambilwarna.AmbilWarnaDialog colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(this,
				channelConfig.getColor(), new OscilloscopeColorListener(this,  channelConfig));
		colorPicker.show();

	}

	public void setChartConfig(OscilloscopeView _chartConfig)
	{
		chartConfig = _chartConfig;

		if (chartConfig != null)
		{
			// A scheme other than these two leaves the radio group as it was. The check calls run
			// after the listeners from onCreate are attached, so they can fire those listeners.
			switch (chartConfig.getKolorystyka())
			{
				case koJasna:
					colorGroup.check(R.id.rdbtJasna);
					break;
				case koCiemna:
					colorGroup.check(R.id.rdbtCiemna);
					break;
			}

			switch (chartConfig.getRozmieczenieWykresow())
			{
				case rwAutomatycznie:
					layoutGroup.check(R.id.rdbtRozmiesczenieAuto);
					break;
				case rwWszystkieNaJedynym:
					layoutGroup.check(R.id.rdbtRozmiesczenie1Linia);
					break;
				case rwIndywidualnie:
					layoutGroup.check(R.id.rdbtRozmiesczenieReczne);
					break;
			}

			gridCheck.setChecked(chartConfig.getRysowanieSiatki());

			ItemAdapter spinnerArrayAdapter = new ItemAdapter();
			
			spinnerArrayAdapter
					.setContext(UstawieniaOscyloskopuActivity.this);

			List<ChannelConfig> wykresy = chartConfig.getWektorWykresow();

			// With no channels, the spinner gets no adapter and the per-channel controls keep
			// their previous state.
			if (wykresy.size() > 0)
			{

				spinnerArrayAdapter.setMinValue(-1);
				spinnerArrayAdapter.setMaxValue(1000);

				for (int i = 0; i < wykresy.size(); i++)
				{
					spinnerArrayAdapter.addItem(new ChartSpinnerItem(wykresy
							.get(i).getName(), wykresy.get(i).getId()));
				}

				spinnerArrayAdapter.restricted = true;

				chartSpinner.setAdapter(spinnerArrayAdapter);

				// The controls first show channel 0, which is the spinner's default position.
				ChannelConfig selectedChannel = wykresy.get(0);

				updateChannelControls(selectedChannel);

				chartSpinner
						.setOnItemSelectedListener(new UstawieniaOscyloskopuChannelSelectListener(this, wykresy));
			}
		}
	}

	private void setEditTextSettings()
	{
		// Seek progress runs from 0 to max-1 and is shown with +1 added. For example, maxGain 10
		// gives progress 0..9 for gains 1..10, while the text filter accepts 0..10 for gain and
		// 1..100 for position.
		gainSeek.setMax(maxGain - 1);
		positionSeek.setMax(maxPosition - 1);
		gainSeek.setOnSeekBarChangeListener(new OscilloscopeGainSeekListener(this));
		gainEdit.setFilters(new InputFilter[] { new IntRangeInputFilter(this, 0, maxGain) });
		gainEdit.setOnKeyListener(new OscilloscopeKeyListener(this));
		positionSeek
				.setOnSeekBarChangeListener(new OscilloscopePositionSeekListener(this));
		positionEdit.setFilters(new InputFilter[] { new IntRangeInputFilter(this,1,
				maxPosition) });
		positionEdit.setOnKeyListener(new UstawieniaOscyloskopuKeyListener(this));
	}

	/**
	 * Uses the same lookup as setGain, but stores the visibility as a boolean under the pWidoczny
	 * field.
	 */
	void setChannelVisible(boolean _visible)
	{
		if (chartConfig != null)
		{
			List<ChannelConfig> chartList = chartConfig.getWektorWykresow();

			for (int i = 0; i < chartList.size(); i++)
			{
				ChannelConfig c = chartList.get(i);

				if (c.getId() == getSelectedChannelId())
				{
					c.setVisible(_visible);
					chartConfig.replaceChart(c);

					savePreferenceBoolean("pOscylskop", ActivityHelper.channelPrefKey(c.getId(),
							chartConfig.getKolorystyka(), PrefKeys.pWidoczny),
							_visible);

					break;
				}
			}
		}
	}

	/**
	 * Uses the same lookup as setGain, with the value stored under the pPozycjaY field.
	 */
	void setPositionY(int y)
	{
		if (chartConfig != null)
		{
			List<ChannelConfig> chartList = chartConfig.getWektorWykresow();

			for (int i = 0; i < chartList.size(); i++)
			{
				ChannelConfig c = chartList.get(i);

				if (c.getId() == getSelectedChannelId())
				{
					c.setPositionY(y);
					chartConfig.replaceChart(c);

					savePreferenceInt("pOscylskop", ActivityHelper.channelPrefKey(c.getId(), chartConfig.getKolorystyka(),
							PrefKeys.pPozycjaY), y);

					break;

				}
			}
		}
	}

	/**
	 * Example: Y position 50 and gain 3 give seek progress 49 and 2. The listeners are already
	 * attached, so these updates can fire them.
	 */
	void updateChannelControls(ChannelConfig c)
	{
		colorView.setBackgroundColor(c.getColor());
		setEditTextValue(gainEdit, String.valueOf(c.getGain()));
		setEditTextValue(positionEdit, String.valueOf(c.getPositionY()));
		channelVisibleCheck.setChecked(c.isVisible());
		// seek bars are zero-based, the values start at 1
		positionSeek.setProgress(c.getPositionY() - 1);
		gainSeek.setProgress(c.getGain() - 1);
	}

	private void bindOscService()
	{

		if (!bound)
		{
			// A failed bind leaves bound false, so onStop does not unbind and the next onStart
			// tries again.
			bound = bindService(new Intent(this, SerwisAplikacji.class),
					serviceConnection, BIND_AUTO_CREATE);
		}

	}

	private void unbindOscService()
	{

		if (bound)
		{
			bound = false;
			unbindService(serviceConnection);

			service.unregisterClient(this, getClass().getName());
			
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ustawienia_oscyloskopu);
		colorGroup = (RadioGroup) findViewById(R.id.rdgKolorystyka);
		colorGroup
				.setOnCheckedChangeListener(new UstawieniaOscyloskopuColorSchemeListener(this));
		layoutGroup = (RadioGroup) findViewById(R.id.rdgRozmieszczenie);

		layoutGroup.setOnCheckedChangeListener(new UstawieniaOscyloskopuLayoutListener(this));

		gridCheck = (CheckBox) findViewById(R.id.chbxSiatkaOscyloskopu);
		gridCheck
				.setOnCheckedChangeListener(new UstawieniaOscyloskopuGridListener(this));
		chartSpinner = (Spinner) findViewById(R.id.spnrWykresyOscyloskopu);

		channelVisibleCheck = (CheckBox) findViewById(R.id.chbxWykresWidoczny);
		channelVisibleCheck.setOnCheckedChangeListener(new UstawieniaOscyloskopuVisibleListener(this));

		colorView = (TextView) findViewById(R.id.tvKolor);
		colorView.setOnClickListener(new UstawieniaOscyloskopuColorClickListener(this));
		
		gainSeek = (SeekBar) findViewById(R.id.sbarWzmocnienie);
		positionSeek = (SeekBar) findViewById(R.id.sbarPozycjaY);
		gainEdit = (EditText) findViewById(R.id.etWzmocnienie);
		positionEdit = (EditText) findViewById(R.id.etPozycjaY);
		// Called last because it uses all four seek and edit views found above.
		setEditTextSettings();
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
		bindOscService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unbindOscService();
	}

}
