// Stand-in for the Google Maps fragment (see GoogleMap): a plain view with the camera's target
// and one line per marker, its icon, title and position. A tap on a marker's line opens its info
// window below it, the view that the map's InfoWindowAdapter gives.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private LinearLayout view = null;
	private Marker selected = null;

	/**
	 * This always returns the map, even before the view exists, while the real getMap could return
	 * null when the map was not ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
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
		view.removeAllViews();
		if (map.camera != null) {
			addLine("camera: " + map.camera.target.latitude + ", " + map.camera.target.longitude
					+ ", zoom " + map.camera.zoom);
		}
		for (final Marker marker : map.markers) {
			TextView line = addLine(marker.getTitle() + " (" + marker.getPosition().latitude + ", "
					+ marker.getPosition().longitude + ")");
			line.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = marker;
					showMarkers();
				}
			});
			// With no adapter, no window opens here, while the real map's default window shows the
			// marker's title and snippet.
			if (marker == selected && map.infoWindowAdapter != null) {
				View window = map.infoWindowAdapter.getInfoWindow(marker);
				view.addView(window != null ? window : map.infoWindowAdapter.getInfoContents(marker));
			}
		}
	}

	private TextView addLine(String text) {
		TextView line = new TextView(view.getContext());
		line.setText(text);
		view.addView(line);
		return line;
	}
}
