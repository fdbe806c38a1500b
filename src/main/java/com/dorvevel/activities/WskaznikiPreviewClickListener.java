/*
 * Click listener of the indicator picker's preview button. It reads the picker adapter's items,
 * keeps the indexes of the active ones, and starts the indicators screen with that list.
 */
package com.dorvevel.activities;

import android.content.Intent;
import android.view.View;

import com.dorvevel.fuel.IndicatorState;

import java.util.ArrayList;

class WskaznikiPreviewClickListener implements View.OnClickListener {
    final WlasneWskaznikiWyborActivity activity;

    WskaznikiPreviewClickListener(WlasneWskaznikiWyborActivity activity) {
        this.activity = activity;
    }

    /**
     * Collects the indexes of active indicators in list order and opens the indicators screen with
     * them as the "wskazniki" extra. If none are active, an empty list is sent.
     */
    public void onClick(View view) {
        ArrayList<IndicatorState> indicators = activity.adapter.items;
        ArrayList<Integer> actives = new ArrayList<Integer>();
        for (int i = 0; i < indicators.size(); i++) {
            IndicatorState indicator = indicators.get(i);
            if (indicator.isActive()) {
                // Stores getIndex rather than the list position: for example, active items at
                // positions 0 and 2 with indexes 5 and 7 send [5, 7].
                actives.add(Integer.valueOf(indicator.getIndex()));
            }
        }

        Intent intent = new Intent(activity.getApplicationContext(), WlasneWskaznikiActivity.class);
        intent.putExtra("wskazniki", actives);
        activity.startActivity(intent);
    }
}
