/*
 * Shows workshops on a Google Map. setupMap gets the map from the layout's fragment and, on first
 * success, installs the marker info adapter and calls addWorkshopMarkers. addWorkshopMarkers
 * centres the camera on the last known device location, then downloads an XML list and adds one
 * marker per "warsztat" element from its coordinates, address lines and type. onCreate and
 * onResume both call setupMap, which does nothing once the map is stored, so markers are added
 * only once.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvevel.R;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.XmlHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WarsztatyActivity extends FragmentActivity {

	/**
	 * Non-null means the markers have already been added.
	 */
	private GoogleMap map = null;

	private void setupMap() {

		if (map == null) {

			// getMap can return null while the map is not ready; map then stays null and onResume
			// tries again.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			if (map != null) {

				map.setInfoWindowAdapter(new WorkshopMarkerInfoAdapter(this));
				addWorkshopMarkers();

			}

		}

	}

	private void addWorkshopMarkers() {

		map.setMyLocationEnabled(true);
		Location location;
		LocationManager manager;
		
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// GPS is preferred over the network provider. Only a cached fix is used; if neither
		// provider is on or there is no fix, the camera is not moved.
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			location = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			location = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else {
			location = null;
		}

		if (location != null) {
			
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Centres the camera on that location at zoom level 10.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(latitude, longitude), 10));
			
		}

		// one marker per workshop from the downloaded list
		try {

			// Any exception in fetching, parsing or the loop below is caught at the end and stops
			// adding markers; markers already added stay on the map.
			XmlHelper xmlUtil = new XmlHelper();
			
			Document doc = xmlUtil
					.parseXml(xmlUtil
							.fetchXml("http://workshops.example/warsztaty.xml"));

			NodeList nodeList = doc.getElementsByTagName("warsztat");

			for (int i = 0; i < nodeList.getLength(); i++) {
				
				Element e = (Element) nodeList.item(i);
				
				String s_name = xmlUtil.getValue(e,
						"nazwa");
				
				String s_kod = xmlUtil.getValue(e,
						"kod");
				
				String s_miasto = xmlUtil.getValue(e,
						"miasto");
				
				String s_ulica = xmlUtil.getValue(e,
						"ulica");
				
				String s_telefon1 = xmlUtil.getValue(e,
						"telefon1");
				
				String s_lat = xmlUtil.getValue(e,
						"lat");
				
				String s_lng = xmlUtil.getValue(e,
						"lng");
				
				String s_type = xmlUtil.getValue(e,
						"typwarsztatu");
				
				System.out.println(s_name);
				// The snippet starts with a line break, followed by the street, then postcode and
				// city, then phone, each on its own line.
				String NL = System.getProperty("line.separator");
				MarkerOptions marker = new MarkerOptions();
				marker.title(s_name);
				try {
					marker.position(new LatLng(Double.parseDouble(s_lat), Double
							.parseDouble(s_lng)));
				} catch (NumberFormatException e1) {
					continue; // a workshop without its place gets no marker; the others do
				}
				marker.snippet(NL + s_ulica + NL + s_kod + " " + s_miasto
						+ NL + s_telefon1);
				try {
					
					// Type 1 gets the gray icon and type 0 the blue one. Other numbers, or text
					// that is not a number, keep the default marker icon but still get a marker.
					int s_typTmp = Integer.parseInt(s_type);
					
					if (s_typTmp == 1)
					{
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lpgtech_marker_gray));
					}
					else if (s_typTmp == 0)
					{
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.lpgtech_marker_blue));
					}
				} catch (NumberFormatException e1) { };

				map.addMarker(marker);

			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_warsztaty_lpgtech);

		setupMap();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// After the first success this is a no-op, because setupMap returns early once map is set.
		setupMap();

	}

}
