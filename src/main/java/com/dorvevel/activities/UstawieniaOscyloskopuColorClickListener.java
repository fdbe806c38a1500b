/*
 * Click listener for the colour button of the oscilloscope settings. It searches the chart
 * configuration's channel list for the selected channel id and hands that channel to the
 * activity's colour picker.
 */
package com.dorvevel.activities;

import android.view.View;

import com.dorvevel.ChannelConfig;

import java.util.List;

/**
 * Opens the colour picker for the channel currently selected in the
 * dropdown.
 */
class UstawieniaOscyloskopuColorClickListener implements View.OnClickListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuColorClickListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(final View view) {
		// Assumes chartConfig has already been set from the service.
		List channels = activity.chartConfig.getWektorWykresow();
		for(int i = 0; i < channels.size(); i++) {
			// The list is raw, so each element is cast; an entry that is not a ChannelConfig
			// throws.
			ChannelConfig ch = (ChannelConfig) channels.get(i);
            // Stops at the first matching id. With no match, no picker opens.
            if(ch.getId() == activity.getSelectedChannelId()) {
                activity.pickChartColor(ch);
                break;
            }
		}
	}
}
