// Stand-in for the Google Maps renderer's marker description (see GoogleMap).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	String title = null;
	String snippet = null;
	LatLng position = null;
	BitmapDescriptor icon = null;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * A null position is kept here, unlike Google Maps, which throws.
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
