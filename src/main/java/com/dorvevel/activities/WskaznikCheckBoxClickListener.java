/*
 * Caps how many indicators can be checked, and keeps the indicator tied to the checkbox and the
 * activity's running count up to date.
 */
package com.dorvevel.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dorvevel.R;
import com.dorvevel.fuel.IndicatorState;

class WskaznikCheckBoxClickListener implements View.OnClickListener {
    final WskaznikiListAdapter adapter;

    WskaznikCheckBoxClickListener(WskaznikiListAdapter adapter) {
        this.adapter = adapter;
    }


    public void onClick(View view) {
        CheckBox cb = (CheckBox) view;
        // By the time of the click the box has already toggled, so a click that unchecks always
        // passes, while one that checks passes only below the limit.
        if (adapter.activity.selectedCount < adapter.activity.limit || !cb.isChecked()) {
            IndicatorState indicator = (IndicatorState) cb.getTag();
            indicator.setActive(cb.isChecked());
            adapter.activity.selectedCount += cb.isChecked() ? +1 : -1;
        } else {
            cb.setChecked(false);
            Toast.makeText(adapter.activity.getApplicationContext(), String.format(adapter.activity.getString(R.string.wskazniki_max_zaznaczyc), Integer.valueOf(adapter.activity.limit)), Toast.LENGTH_SHORT).show();
        }
    }
}
