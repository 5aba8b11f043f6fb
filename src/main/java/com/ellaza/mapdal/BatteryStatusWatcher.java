/*
 * Tracks battery charge and charger state by registering a receiver for the sticky
 * ACTION_BATTERY_CHANGED broadcast. init registers it once and cleanup unregisters it. Each
 * broadcast rewrites the two static fields.
 */
package com.ellaza.mapdal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class BatteryStatusWatcher {

	private static final String TAG = "[BatteryStatusWatcher]";

	private Context mContext = null;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Volatile so the flag written in init or cleanup is seen by other threads.
	 */
	private volatile boolean mInited = false;
	
	/**
	 * Static, so values stay until the next broadcast overwrites them.
	 */
	private static int mCurrentPercentage = 0;

	private static boolean mIsChargerConnected = false;

	private static class SingletonHolder {
		public static final BatteryStatusWatcher instance = new BatteryStatusWatcher();
	}

	private BatteryStatusWatcher() {
	}

	protected void init(Context context) {
		if (!mInited) {
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			mBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
				    if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        int current = intent.getIntExtra("level", 0);
                        int total = intent.getIntExtra("scale", 100);
                        // Percentage by integer division, e.g. level 3 of scale 5 gives 60 and
                        // level 45 of 100 gives 45.
                        mCurrentPercentage = current * 100 / total;
                        int plugged = intent.getIntExtra( "plugged", 0);
                        // A plugged value of 0 means on battery; any other value counts as
                        // connected.
                        if(plugged == 0){
                            mIsChargerConnected = false;
                        }else {
                            mIsChargerConnected = true;
                        }
                    }
				}
			};
			// The context is kept because cleanup must unregister through the same one.
			mContext = context;
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
			mInited = true;
		}
	}

	protected void cleanup() {
		if (mInited) {
			mInited = false;
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	public static BatteryStatusWatcher getInstance() {
		return SingletonHolder.instance;
	}

	
}
