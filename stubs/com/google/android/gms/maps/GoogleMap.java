// Stand-in for the Google Maps renderer, which no registry serves: it keeps the camera and the
// markers it is given, and its fragment lists them in a plain view, where a tap on a marker opens
// the marker's info window. It draws no map, so the my-location layer has nothing to show.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindowAdapter infoWindowAdapter = null;
	CameraUpdate camera = null;
	private Runnable onChange = null;

	void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * This has an empty body, while the real map shows the device's location layer and needs
	 * location permission to enable it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		changed();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}
}
