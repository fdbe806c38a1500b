/*
 * Switches the oscilloscope colour scheme when a radio button is checked, saves the scheme's
 * ordinal, and then reloads each channel's colour, visibility, Y position and gain from the
 * pOscylskop preferences stored for that scheme. Each channel is written back through
 * replaceChart, and only the selected channel's controls are refreshed. Until chartConfig is set,
 * the handler does nothing.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.widget.RadioGroup;

import com.dorvevel.ChannelConfig;
import com.dorvevel.ColorScheme;
import com.dorvevel.R;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

import java.util.List;

/**
 * Applies the selected colour scheme and reloads every channel's persisted
 * settings (colour, visibility, Y position, gain) for the new scheme.
 */
class UstawieniaOscyloskopuColorSchemeListener implements RadioGroup.OnCheckedChangeListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuColorSchemeListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		 if(activity.chartConfig != null) {
             switch (checkedId) {
                 // Any id other than the two scheme buttons leaves the scheme unchanged, but the
                 // save and the reload below still run for the current scheme.
                 case R.id.rdbtJasna:
                     activity.chartConfig.setColorScheme(ColorScheme.koJasna, true);
                     break;
                 case R.id.rdbtCiemna:
                     activity.chartConfig.setColorScheme(ColorScheme.koCiemna, true);
                     break;
             }
             // zapisuj jako właściwość
             activity.savePreferenceInt("pOscylskop", "pOscylskopKolorystyka", activity.chartConfig.getKolorystyka().ordinal());
             // wczytaj zapamiętane właściwości dla bieżącego schematu
             List channels = activity.chartConfig.getWektorWykresow();
             for(int i = 0; i < channels.size(); i++) {
            	 ChannelConfig channel = (ChannelConfig) channels.get(i);
            	 // Each key combines the channel id, the current scheme and the property, so each
            	 // scheme keeps its own per-channel values; when a key is missing, the default
            	 // comes from a fresh createChart for that channel id.
            	 channel.setColor(activity.getSharedPreferences("pOscylskop", Activity.MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(channel.getId(), activity.chartConfig.getKolorystyka(), PrefKeys.pKolor), activity.chartConfig.createChart(channel.getId()).getColor()));
            	 channel.setVisible(activity.getSharedPreferences("pOscylskop", Activity.MODE_PRIVATE).getBoolean(ActivityHelper.channelPrefKey(channel.getId(), activity.chartConfig.getKolorystyka(), PrefKeys.pWidoczny), activity.chartConfig.createChart(channel.getId()).isVisible()));
            	 channel.setPositionY(activity.getSharedPreferences("pOscylskop", Activity.MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(channel.getId(), activity.chartConfig.getKolorystyka(), PrefKeys.pPozycjaY), activity.chartConfig.createChart(channel.getId()).getPositionY()));
            	 // Gain falls back to a fixed 1, not to the createChart default.
            	 channel.setGain(activity.getSharedPreferences("pOscylskop", Activity.MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(channel.getId(), activity.chartConfig.getKolorystyka(), PrefKeys.pWzmocnienie), 1));
                 activity.chartConfig.replaceChart(channel);
                 // jesli to wybrany kanał, to odswiez
                 if(channel.getId() == activity.getSelectedChannelId()) {
                     // Only the channel matching the dropdown selection gets its controls redrawn;
                     // the other channels change without any visible update here.
                     activity.updateChannelControls(channel);
                 }
             }
         }
	}
}
