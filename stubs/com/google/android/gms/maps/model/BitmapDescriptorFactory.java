// Stand-in for the Google Maps renderer's marker icons (see GoogleMap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
