package com.ellaza.android.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Stand-in for the vendor cell-location SDK (cell-ID network location with reverse geocoding).
 * It takes fixes from the platform network provider and, where a Geocoder is present, puts the
 * city name in the fix's extras under "city", as the SDK's users read it.
 */
public class CellLocationProvider implements LocationListener {
	private final Context context;
	private final LocationManager locationManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public CellLocationProvider(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void enableLocation() {
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
		} catch (RuntimeException e) {
			// no network provider or no location permission: no fixes
		}
	}

	public void disableLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		String city = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					city = list.get(0).getLocality();
				}
			} catch (Exception e) {
				// no address for this fix
			}
		}
		if (city == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putString("city", city);
		location.setExtras(extras);
		for (LocationListener l : listeners) {
			l.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
