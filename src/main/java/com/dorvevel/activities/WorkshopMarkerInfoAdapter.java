/*
 * Builds the inside of a map marker's info window from a layout that shows the marker's title and
 * snippet.
 */
package com.dorvevel.activities;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorvevel.R;

/**
 * Adapter for workshop marker
 */
class WorkshopMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    final WarsztatyActivity activity;

    WorkshopMarkerInfoAdapter(WarsztatyActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Returning null makes the map keep its default window frame and call getInfoContents for
        // what goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated on each call, with no parent.
        View view = activity.getLayoutInflater().inflate(R.layout.snipet_widok, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView text = (TextView) view.findViewById(R.id.snippet);

        title.setText(marker.getTitle());
        text.setText(marker.getSnippet());

        return view;
    }
}
