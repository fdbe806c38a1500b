/*
 * Refreshes the oscilloscope channel controls when the channel dropdown changes, ignoring the
 * first callback; it finds the selected id in the channel list and passes the matching config to
 * the activity.
 */
package com.dorvevel.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorvevel.ChannelConfig;

import java.util.List;

/**
 * Refreshes the channel controls whenever the dropdown selection changes.
 */
class UstawieniaOscyloskopuChannelSelectListener implements AdapterView.OnItemSelectedListener {

	final UstawieniaOscyloskopuActivity activity;

	private final List channels;
	
	/**
	 * Counts callbacks; zero means the first one, which is skipped.
	 */
	int selectionCount;

	UstawieniaOscyloskopuChannelSelectListener(final UstawieniaOscyloskopuActivity parent, final List<ChannelConfig> incomingChannels) {
		this.activity = parent;
		this.channels = incomingChannels;
		this.selectionCount = 0;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
		// żeby nie reagować za pierwszym razem
		if(selectionCount > 0) {
			// It is reset to 1 and then incremented to 2, so after the first real pick the counter
			// stays at 2 and cannot grow.
			selectionCount = 1;
			final long selectedId = activity.getSelectedChannelId(); // obserwuj wybrany
            for(int i = 0; i < channels.size(); i++) {
            	final ChannelConfig cc = (ChannelConfig) channels.get(i);
            	final long channelId = cc.getId();
            	if(channelId == selectedId) {
					activity.updateChannelControls(cc);
            	}
            }
		}
		selectionCount++;
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
