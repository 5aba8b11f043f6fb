/*
 * Feeds recorded positions to Android as a test location provider. init checks the mock-location
 * setting, then registers and enables the provider, and getLocation turns one comma-split record
 * into a Location. The static fields are shared with a playback loop that posts each parsed record
 * through mLocationManager and waits on synObject for the timestamp gap divided by mPlaySpeed.
 * That loop runs only while mThread is its own thread, and cleanup joins that thread and closes
 * the reader.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;

public class MockLocationProvider {
	public static final String PROVIDER = "mapbargps";
	
	static LocationManager mLocationManager = null;

	static BufferedReader mFileReader = null;
	
	static volatile Thread mThread = null;
	
	static volatile Object synObject = new Object();
	
	/**
	 * Divides the timestamp gap during playback: at 2, records whose timestamps differ by 1000 are
	 * posted 500 ms apart, and zero makes the division throw.
	 */
	static int mPlaySpeed = 1;
	
	private static boolean mStarted = false;
	
	private static final String TAG = "[MockLocationProvider]"; 
	
	protected static void init(Context context) throws InitializationException {
		String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION); 
		// if not enabled, fail
		if (enabled == null || enabled.equals("0")) {
			mInited = false;
			throw new InitializationException("Setting of Mock Location is off");
		}

		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Removing an earlier registration lets init run again under the same name.
		if ( mLocationManager.getProvider(PROVIDER) != null)
			mLocationManager.removeTestProvider(PROVIDER);
		mLocationManager.addTestProvider(PROVIDER, false, false, false, false, true, true, true, 
				Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
		mLocationManager.setTestProviderStatus(PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
		mLocationManager.setTestProviderEnabled(PROVIDER, true);
		mInited = true;

	}

	public static void load(String filePath) {
	}

	public static void setSpeed(int speed) {
	}
	
	public static int getSpeed() {
		return mPlaySpeed;
	}
	
	public static boolean start() {
		return false;
	}
	
	public static void stop() {
	}
	
	static Location getLocation(String[] lineInfos) {
		Location location = null;
		// Field 0 is the timestamp that playback uses, 1 and 2 are longitude and latitude, and 3,
		// 5, 7 and 9 flag the values at 4, 6, 8 and 10; any other field count gives null. Example:
		// 1000,116.3,39.9,true,50,false,0,false,0,true,5 sets altitude 50 and accuracy 5 only.
		if (lineInfos.length == 11) {
			location = new Location(PROVIDER);
			
			boolean hasAlt = Boolean.parseBoolean(lineInfos[3]);
			boolean hasSpeed = Boolean.parseBoolean(lineInfos[5]);
			boolean hasBearing = Boolean.parseBoolean(lineInfos[7]);
			boolean hasAccuracy = Boolean.parseBoolean(lineInfos[9]);
			
			location.setTime(System.currentTimeMillis());
			location.setLongitude(Double.parseDouble(lineInfos[1]));
			location.setLatitude(Double.parseDouble(lineInfos[2]));
			if (hasAlt == true)
				location.setAltitude(Double.parseDouble(lineInfos[4]));
			if (hasSpeed == true)
				location.setSpeed(Float.parseFloat(lineInfos[6]));
			if (hasBearing == true)
				location.setBearing(Float.parseFloat(lineInfos[8]));
			if (hasAccuracy == true)
				location.setAccuracy(Float.parseFloat(lineInfos[10]));
		}
		return location;
	}

	private static volatile boolean mInited = false;
	protected static void cleanup() {
		if (mInited == false)
			return;

		// join blocks until the playback thread returns, and an interrupt leaves mThread set.
		if (mThread != null) {
			try {
				mThread.join();
				mThread = null;
			}  catch (InterruptedException e) {
			}
		}
		
		if (mFileReader != null) {
			try {
				mFileReader.close();
			} catch (IOException e) {
			}
			mFileReader = null;
		}

		mInited = false;
	}
}
