package com.dorvevel.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorvevel.fuel.IndicatorState;

class WskaznikiItemClickListener implements AdapterView.OnItemClickListener {
    final WlasneWskaznikiWyborActivity activity;

    WskaznikiItemClickListener(WlasneWskaznikiWyborActivity activity) {
        this.activity = activity;
    }

    /**
     * Flips the tapped indicator's active flag and redraws. This path leaves selectedCount and
     * limit untouched.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IndicatorState indicator = (IndicatorState) parent.getItemAtPosition(position);
        indicator.setActive(!indicator.isActive());
        activity.adapter.notifyDataSetChanged();
    }
}
