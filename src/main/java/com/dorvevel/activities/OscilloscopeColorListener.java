/*
 * Applies a colour picked in the dialog to one channel by updating the channel config, the preview
 * view and a stored preference. Cancelling changes nothing.
 */
package com.dorvevel.activities;

import com.dorvevel.ChannelConfig;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

import yuku.ambilwarna.AmbilWarnaDialog;

class OscilloscopeColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final UstawieniaOscyloskopuActivity activity;
    private ChannelConfig settings;

    public OscilloscopeColorListener(UstawieniaOscyloskopuActivity activity, ChannelConfig settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        settings.setColor(color);
        activity.colorView.setBackgroundColor(color);
        // The key combines the channel id, the chart's current kolorystyka and pKolor, so each
        // kolorystyka value keeps its own colour per channel.
        activity.savePreferenceInt("pOscylskop", ActivityHelper.channelPrefKey(settings.getId(), activity.chartConfig.getKolorystyka(), PrefKeys.pKolor), color);
    }

}
