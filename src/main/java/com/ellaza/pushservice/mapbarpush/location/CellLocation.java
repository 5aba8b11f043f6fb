/*
 * Feeds one LocationListener from two sources together: a CellLocationProvider created on first
 * enable, and LocationManager updates from the best enabled fine-accuracy, low-power provider, or
 * else GPS. The provider object is kept and reused across enable and disable cycles.
 */
package com.ellaza.pushservice.mapbarpush.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import com.ellaza.android.location.CellLocationProvider;

public class CellLocation implements ICellLocation{

	private Context context;
	private LocationListener listener;
	
	private CellLocationProvider mCellLocationProvider ;
	
	private LocationManager locationManager;
	
	public CellLocation(Context context, LocationListener listener){
		this.context = context;
		this.listener = listener;
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public void enableLocation() {
		// The provider is built and given the listener only once, so repeated enables do not add
		// the listener twice.
		if(null == mCellLocationProvider){
			mCellLocationProvider = new CellLocationProvider(context);
			mCellLocationProvider.addLocationListener(listener);	
		}
		mCellLocationProvider.enableLocation();
		try{
			String provider = getProvider(locationManager);
			// getBestProvider returns null when no enabled provider meets the criteria, and GPS is
			// requested instead.
			if(TextUtils.isEmpty(provider)){
				provider = LocationManager.GPS_PROVIDER;
			}
			// Updates come at most once every 1000 ms and 10 m of movement; any exception here is
			// caught and ignored.
			locationManager.requestLocationUpdates(provider, 
					1000, 10, listener);
		}catch(Exception e){
		}
	}

	@Override
	public void disableLocation(LocationListener lis) {
		if(null != mCellLocationProvider){
			mCellLocationProvider.disableLocation();
		}
		locationManager.removeUpdates(lis); 
	}

	private String getProvider(LocationManager locationManager){
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return locationManager.getBestProvider(criteria, true);
	}
	
	
}
