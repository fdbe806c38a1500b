// Stand-in for the Google Maps renderer, which no registry serves: it keeps the markers it is
// given and lists them (title and position) in its fragment's plain view. It draws no map, so
// the camera and the my-location layer have nothing to show.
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
	private InfoWindowAdapter infoWindowAdapter = null;
	private Runnable onChange = null;

	void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (onChange != null) {
			onChange.run();
		}
		return marker;
	}
}
