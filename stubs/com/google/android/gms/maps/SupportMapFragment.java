// Stand-in for the Google Maps fragment (see GoogleMap): a plain text view with one line per
// marker, its title and position.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private TextView view = null;

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new TextView(inflater.getContext());
		map.setOnChange(new Runnable() {
			@Override
			public void run() {
				showMarkers();
			}
		});
		showMarkers();
		return view;
	}

	private void showMarkers() {
		StringBuilder text = new StringBuilder();
		for (Marker marker : map.markers) {
			text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
					.append(", ").append(marker.getPosition().longitude).append(")\n");
		}
		view.setText(text);
	}
}
