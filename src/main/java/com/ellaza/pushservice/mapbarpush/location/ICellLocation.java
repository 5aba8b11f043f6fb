package com.ellaza.pushservice.mapbarpush.location;

import android.location.LocationListener;

/**
 * Starts location updates, and stops them for a given listener.
 */
public interface ICellLocation {

	void enableLocation();
	
	void disableLocation(LocationListener lis);
}
