/*
 * Lazily creates one shared holder of the system ConnectivityManager. It is built from the
 * application context, so the static instance keeps no activity alive.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Process-wide access to the connectivity service for the HTTP handlers.
 */
public class ConnectedReceiver {

	private static ConnectedReceiver instance;

	private final ConnectivityManager connectivityManager;

	private ConnectedReceiver(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * synchronized so two first callers on different threads cannot create two instances; once the
	 * instance exists, later calls ignore their context.
	 */
	public static synchronized ConnectedReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectedReceiver(context.getApplicationContext());
		}
		return instance;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/**
	 * Network features (the old HIPRI/WAP switch) are gone from the platform since API 23, so
	 * no feature is held that would need stopping.
	 */
	public void stopUsingNetworkFeature() {
	}
}
