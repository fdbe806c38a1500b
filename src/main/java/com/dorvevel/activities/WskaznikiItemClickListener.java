package com.dorvevel.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorvevel.R;

class WskaznikiItemClickListener implements AdapterView.OnItemClickListener {
    final WlasneWskaznikiWyborActivity activity;

    WskaznikiItemClickListener(WlasneWskaznikiWyborActivity activity) {
        this.activity = activity;
    }

    /**
     * A row tap is a tap on the row's checkbox, which counts the selection against the limit.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.findViewById(R.id.cbWskaznikCheckbox).performClick();
    }
}
