// Stand-in for the Google Maps renderer's marker icon (see GoogleMap): a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
