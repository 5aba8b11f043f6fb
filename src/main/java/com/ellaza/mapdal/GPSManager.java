/*
 * Converts Android location fixes and satellite reports into integer records and passes them to
 * native code about once a second after the first valid fix. init creates a Handler, a provider
 * Criteria and the native side. open starts a daemon thread and, in JNaviCore mode, registers
 * gpsListener and mStatusListener with the LocationManager; otherwise fixes arrive from outside
 * through updateGPSInfo and updateSatelliteStatus. Those methods fill the shared static mGpsInfo,
 * Satellites arrays and satellite counts. The daemon thread marks the fix invalid when the signal
 * looks lost and posts a message whose handler hands everything to nativeCallback; close stops the
 * thread and removes listeners.
 */
package com.ellaza.mapdal;

import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All members are static, so one GPS session with one set of shared fields exists per process.
 */
@Internal
final class GPSManager {

    private static final String TAG = "[GPSManager]";

    /**
     * Sleep period of the daemon loop in milliseconds, so its checks run about once a second.
     */
    private static final int INTERVAL_SECONDS = 1000;
    /**
     * Minimum distance in metres passed to requestLocationUpdates; zero means updates are not
     * filtered by movement.
     */
    private static final int ONE_METERS = 0;

    /**
     * Two minutes in milliseconds, the freshness window that getBetterLocation compares fix times
     * against.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int GPS_ACCURACY_COUNT_MAX = 5;//dop过大的点累计超过此数后，dop过大的点以GPS_DEFAULT_ACCURACY作为dop
    private static final int GPS_FIX_GPS_COUNT_MAX = 10;//当GPS 有效定位点累计超过10次，认为GPS进入稳定状态，重新统计dop
    /**
     * Minimum time in milliseconds between updates requested from each provider.
     */
    private static final int GPS_DEFAULT_INTERVAL = 1000;
    private static final int GPS_INVALID_ACCURACY = 120;//gps dop 大于120的点将被标记为无效
    private static final int GPS_DEFAULT_ACCURACY = 40;//dop过大时使用的默认dop
    private static final int GPS_EXPERIENCE_ACCURACY = 80;//体验dop
    private static final int NATIVE_ACCURACY = 100000;//经纬度乘以100000转换成C层字段
    /**
     * Message code sent by sendMessageToMainThread; the handler forwards data to native code only
     * for this value.
     */
    private static final int GPS_SUCCESS = 0;
    //满足以下条件，导航给定位信号丢失指示 1.gps 不可用 2.有效卫星数少于MIN_SATELLITES_NUM个，且自最后一次有效定位点以来超过MIN_LOST_INTERVAL
    private static final int MIN_SATELLITES_NUM = 3;

    //最短GPS 信号丢失间隔，信号丢失超过此间隔，将提示定位信号丢失
    private static final int MIN_LOST_INTERVAL = 3000;
    /**
     * Speed in m/s is multiplied by this before it reaches native code, so 2.5 m/s becomes 320.
     */
    private static final int FIXPT_SHIFT = 128;
    /**
     * Capacity of the Satellites arrays; satellites beyond this count in a status report are
     * dropped.
     */
    private static final int MAX_SATELLIT_NUMBER = 20;
    private static final String GPS_MAPBAR_PROVIDER = "mapbargps";
    private static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;

    private static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;

    /**
     * Set by init and used unchecked by isEnabled, open, close and the daemon thread, so those
     * need a successful init first.
     */
    static LocationManager mLocationManager = null;
    private static Criteria criteria = null;
    /**
     * True between open and close; the daemon thread ends once it sees this false after a sleep.
     */
    static boolean isGPSOpened = false;

    private static boolean isNetworkLocationEnabled = false;

    private static boolean mInited = false;
    /**
     * Raised by the first valid fix and cleared by close; until then the daemon thread neither
     * checks the signal nor sends anything.
     */
    static boolean mIsFirstConnected = false;

    /**
     * Latest fix in native units, written by updateGPSInfo and the daemon thread and read by the
     * handler when calling nativeCallback.
     */
    static MapbarGpsInfo mGpsInfo = null;

    /**
     * Created by init on the Looper of the calling thread, so nativeCallback and the signal toasts
     * run on that thread.
     */
    static Handler mHandler = null;

    /**
     * When false, open registers no Android listeners and isEnabled and isOpened report false.
     */
    private static boolean mUseJNaviCoreImp = false;
    private static boolean mUseGpsLog = false;

    /**
     * When true, hop is a fixed 160 instead of twice the reported accuracy.
     */
    private static boolean mUseExperienceAccuracy = true;

    /**
     * Last fix accepted as valid; the handler sends nothing to native code while this is null, and
     * cleanup resets it.
     */
    private static Location mOldLocation = null;
    private static boolean mSpeedZeroPolicySwitcher = false;

    /**
     * Counts fixes that lacked accuracy or exceeded GPS_INVALID_ACCURACY; once above
     * GPS_ACCURACY_COUNT_MAX, poor fixes are given GPS_DEFAULT_ACCURACY instead of being
     * invalidated.
     */
    private static int mAccuracyCount = 0;
    /**
     * Good fixes seen while mAccuracyCount is above its limit; once this passes
     * GPS_FIX_GPS_COUNT_MAX both counters restart from zero.
     */
    private static int mFixGpsCount = 0;
    /**
     * Keeps gpsListener from being registered twice for the same provider; close clears both flags
     * after removing updates.
     */
    private static boolean mGPSIsRegistered = false;
    private static boolean mNetworkIsRegistered = false;
    //-----------------------------------------------------
    //static method
    //-----------------------------------------------------

    @SuppressWarnings("unused")
    static boolean isEnabled() {
        boolean gps_is_enabled = false;
        // Outside JNaviCore mode the answer is always false; otherwise it asks for the best
        // enabled provider matching criteria and rejects the passive provider, so criteria must
        // already exist from init.
        if (mUseJNaviCoreImp) {
            //GET THE BEST PROVIDER..
            String gps_provider_name = mLocationManager.getBestProvider(criteria,
                    true);
            // CHECK IF IT IS NOT THE PASSIVE PROVIDER
            if (gps_provider_name != null
                    && !gps_provider_name
                    .equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
                // CHECK IF ITS ENABLED
                gps_is_enabled = mLocationManager
                        .isProviderEnabled(gps_provider_name);
            }
        }

        return gps_is_enabled;
    }

    /**
     * Only logs a warning and changes no state.
     */
    static void enableNetworkLocation(boolean enabled) {
        Logger.w(1, TAG,
                "Network location is only available under Debug Mode");
    }

    /**
     * Mirrors isGPSOpened only in JNaviCore mode; in external mode it reports closed even after
     * open.
     */
    static boolean isOpened() {
        if (mUseJNaviCoreImp) {
            return isGPSOpened;
        }

        return false;
    }

    static MapbarGpsInfo getGpsInfo() {
        return mGpsInfo;
    }

    /*
      * name：open
      * paras：
      * desc：open gps.
      */
    static void open() {

        // A new daemon thread is started only when init succeeded and the GPS is not already open.
        if (mInited && !isGPSOpened) {
            // 守护线程：每秒检查一次定位信号是否丢失，并通知主线程回调native层
            mDaemonThread = new Thread() {

                @Override
                public void run() {
                    Thread thisThread = Thread.currentThread();
                    // close stops this loop by setting mDaemonThread to null; comparing with this
                    // thread also ends an older thread once a later open replaces it.
                    while (mDaemonThread == thisThread) {
                        if (mIsFirstConnected) {

                            final long cur = System.currentTimeMillis();

                            //gps 不可用，或卫星数少于MIN_SATELLITES_NUM个且距最后一次定位超过MIN_LOST_INTERVAL，标记定位无效
                            {

                                // Example: with 2 satellites and the last fix 3500 ms ago, 3500 >
                                // 3000 marks the fix invalid; with 3 or more satellites it stays
                                // valid however old it is, unless the GPS provider is disabled.
                                if (!mLocationManager
                                        .isProviderEnabled(LocationManager.GPS_PROVIDER)
                                        || (mSatelliteNumber < MIN_SATELLITES_NUM && cur
                                        - mLastLocationModify > MIN_LOST_INTERVAL)) {
                                    mGpsInfo.valid = false;
                                }
                            }

                            final long pastTime = cur - mLastLocationModify;
                            // A gap over 4000 ms while at least three satellites were last
                            // reported only raises a toast and a debug log; validity is decided
                            // above.
                            if (cur - mLastLocationModify > 4 * 1000
                                    && mSatelliteMaxNumber >= MIN_SATELLITES_NUM) {

                                // The toast is posted to mHandler because this plain daemon thread
                                // has no Looper of its own.
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        Toast.makeText(NativeEnv.getContext(),
                                                "pastTime = " + pastTime
                                                        + ", satellitesNum = "
                                                        + mSatelliteNumber,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                });

                                Logger.d(TAG, "gpsCheckError: pastTime = "
                                        + pastTime + ", satellitesNum = "
                                        + mSatelliteNumber);
                            }

                            // Sent on every tick after the first valid fix, including ticks where
                            // the fix was just marked invalid, so native code also receives the
                            // loss state.
                            sendMessageToMainThread();
                        }

                        // Whether the sleep ends normally or by interrupt, the loop stops once the
                        // GPS has been closed.
                        try {
                            Thread.sleep(INTERVAL_SECONDS);
                        } catch (InterruptedException e) {
                            if (!isGPSOpened) {
                                break;
                            }
                        } finally {
                            if (!isGPSOpened) {
                                break;
                            }
                        }
                    }
                }
            };
            mDaemonThread.setName("GPSDaemon");
            // Daemon status keeps this thread from holding the process open on exit.
            mDaemonThread.setDaemon(true);
            mDaemonThread.start();
        }

        // In external mode opening is only a flag, and positions must be supplied through
        // updateGPSInfo.
        if (!mUseJNaviCoreImp) {
            isGPSOpened = true;
        } else if (mInited && !isGPSOpened) {
            // Listeners are registered only when mUseGpsLog is false, and each provider only if
            // the LocationManager knows it; the network provider also needs
            // isNetworkLocationEnabled.
            if (!mUseGpsLog) {
                if (mLocationManager.getProvider(GPS_PROVIDER) != null) {
                    requestUpdatesFromProvider(GPS_PROVIDER);
                }
                if (isNetworkLocationEnabled && mLocationManager.getProvider(NETWORK_PROVIDER) != null) {
                    requestUpdatesFromProvider(NETWORK_PROVIDER);
                }

                //注册状态监听器，卫星状态变化时更新卫星信息
                mLocationManager.addGpsStatusListener(mStatusListener);
            }

            isGPSOpened = true;
        }
    }

    /*
      * name：enableSpeedZeroPolicy
      * paras：bEnable
      * desc：
      */
    static void enableSpeedZeroPolicy(boolean bEnable) {
        mSpeedZeroPolicySwitcher = bEnable;
    }

    static boolean isSpeedZeroPolicyEnabled() {
        return mSpeedZeroPolicySwitcher;
    }

    /*
      * name：setSignalLostDelay
      * paras：delay
      * desc：set delay to emit "signal lost" event.
      */
    static void setSignalLostDelay(int delay) {
        // Passed unchanged to native code; no delay is kept on the Java side.
        nativeSetSignalLostDelay(delay);
    }

    /*
      * name：close
      * paras：
      * desc：close gps.
      */
    static void close() {
        // Does nothing unless init succeeded and the GPS is open, so a second close call has no
        // effect.
        if (mInited && mLocationManager != null && isGPSOpened && !mUseGpsLog) {
            // SET DAEMON THREAD TO NULL
            mDaemonThread = null;
            // if service is already started then
            if (mGPSIsRegistered || mNetworkIsRegistered) {
                // REMOVE THE GPS LISTENER
                mLocationManager.removeUpdates(gpsListener);
                // Both listeners are removed together once either provider was registered, since
                // open adds them in the same pass.
                mLocationManager.removeGpsStatusListener(mStatusListener);
                mGPSIsRegistered = false;
                mNetworkIsRegistered = false;
            }

            // Satellite counts are reset, while mGpsInfo and mLastLocationModify keep their last
            // values.
            mSatelliteNumber = 0;
            mSatelliteMaxNumber = 0;
            isGPSOpened = false;
            mIsFirstConnected = false;
        }
    }

    static void updateGPSInfo(Location location) {

        if (mInited) {

            // Ignored before init; a null location only marks the current fix invalid and leaves
            // every other field as it was.
            if (location == null) {
                mGpsInfo.valid = false;
            } else {
                mGpsInfo.valid = true;
                // The timestamp counts any non-null fix, including one marked invalid below for
                // poor accuracy, so the daemon's loss check treats it as fresh.
                mLastLocationModify = System.currentTimeMillis();

                if (mSpeedZeroPolicySwitcher) {
                    // With the policy on, a fix with no speed and speed of at most 0.1 m/s after
                    // an earlier valid fix only zeroes speed and returns, so position, counters
                    // and mOldLocation stay unchanged while valid is true.
                    if (!location.hasSpeed() && location.getSpeed() <= 0.1
                            && mOldLocation != null) {
                        mGpsInfo.speed = 0;
                        return;
                    }
                }

                // Degrees are scaled to integers with truncation toward zero, e.g. 116.397489
                // becomes 11639748.
                mGpsInfo.longitude = (int) (location.getLongitude() * NATIVE_ACCURACY);
                mGpsInfo.latitude = (int) (location.getLatitude() * NATIVE_ACCURACY);

                //dop过大的点累计超过GPS_ACCURACY_COUNT_MAX个时
                if (mAccuracyCount > GPS_ACCURACY_COUNT_MAX) {
                    // Example: after six poor fixes mAccuracyCount is 6; each later fix under 120
                    // m adds to mFixGpsCount and the eleventh resets both. A fix with no accuracy
                    // or 120 m or worse instead gets 40 written into the caller's Location, which
                    // then passes the check below.
                    if (location.hasAccuracy() && location.getAccuracy() < GPS_INVALID_ACCURACY) {
                        mFixGpsCount++;
                        //连续GPS 点有效，认为GPS 进入稳定
                        if (mFixGpsCount > GPS_FIX_GPS_COUNT_MAX) {
                            mAccuracyCount = 0;
                            mFixGpsCount = 0;
                        }
                    } else//GPS 瞬时点，dop较大，使用GPS_DEFAULT_ACCURACY
                    {
                        location.setAccuracy(GPS_DEFAULT_ACCURACY);
                    }

                }

                // Altitude and bearing are truncated to whole metres and degrees.
                mGpsInfo.altitude = (int) location.getAltitude();

                mGpsInfo.ori = (int) location.getBearing();

                // Fixed-point speed, e.g. 13.9 m/s times 128 gives 1779 after truncation.
                mGpsInfo.speed = (int) (location.getSpeed() * FIXPT_SHIFT);

                // While the counters are under their limit, a fix without accuracy or above 120 m
                // is counted and marked invalid, though its coordinates were already written
                // above.
                if (!location.hasAccuracy() || location.getAccuracy() > GPS_INVALID_ACCURACY) {
                    mAccuracyCount++;
                    mGpsInfo.valid = false;
                }

                // Accuracy doubled and rounded, e.g. 12.3 m gives 25; the fixed setting always
                // gives 160.
                if (!mUseExperienceAccuracy) {
                    mGpsInfo.hop = (int) (location.getAccuracy() * 2f + 0.5);
                } else {
                    mGpsInfo.hop = GPS_EXPERIENCE_ACCURACY * 2;
                }

                // Only valid fixes have the bearing folded into 0..359, e.g. 370 becomes 10, raise
                // mIsFirstConnected and become mOldLocation.
                if (mGpsInfo.valid) {
                    if (mGpsInfo.ori < 0) {
                        mGpsInfo.ori += 360;
                    } else if (mGpsInfo.ori >= 360) {
                        mGpsInfo.ori -= 360;
                    }

                    mGpsInfo.ori = 90 - (mGpsInfo.ori < 0 ? 90 - mGpsInfo.ori + 360
                            : 90 - mGpsInfo.ori);

                    if (!mIsFirstConnected) {
                        mIsFirstConnected = true;
                    }

                    mOldLocation = location;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    static void updateSatelliteStatus(Iterable<GpsSatellite> sats) {
        GpsSatellite satellite;
        Iterator<GpsSatellite> iter = sats.iterator();
        int i = 0;
        // Copies at most MAX_SATELLIT_NUMBER satellites into the shared parallel arrays,
        // truncating floats to shorts; entries past the new count keep older values, so readers
        // must stop at Satellites.number.
        while (iter.hasNext() && i < MAX_SATELLIT_NUMBER) {
            satellite = iter.next();
            Satellites.satId[i] = (short) satellite.getPrn();//卫星号
            Satellites.elevation[i] = (short) satellite.getElevation();
            Satellites.azimuth[i] = (short) satellite.getAzimuth();
            Satellites.SNRatio[i] = (short) satellite.getSnr();
            i++;
        }

        // The logged number is the count from the previous report, since the assignment follows.
        Logger.d(TAG, "[updateSatelliteStatus] mSatelliteNumber is "
                + mSatelliteNumber);


        // Both counters and Satellites.number get the copied count, which never exceeds 20.
        mSatelliteNumber = i;
        mSatelliteMaxNumber = i;
        Satellites.number = i;
    }

    static void updateSatelliteStatus(ArrayList<MapbarGpsSatellite> sats) {
        MapbarGpsSatellite satellite;
        int i = 0;
        // Same copy for an indexed list; an empty list sets every count to zero.
        while (i < MAX_SATELLIT_NUMBER && i < sats.size()) {
            satellite = sats.get(i);
            Satellites.satId[i] = (short) satellite.getPrn();
            Satellites.elevation[i] = (short) satellite.getElevation();
            Satellites.azimuth[i] = (short) satellite.getAzimuth();
            Satellites.SNRatio[i] = (short) satellite.getSnr();
            i++;
        }

        Logger.d(TAG, "[updateSatelliteStatus] mSatelliteNumber is "
                + mSatelliteNumber);


        mSatelliteNumber = i;
        mSatelliteMaxNumber = i;
        Satellites.number = i;
    }

    static void init(LocationManager locationManager) {
        if (!mInited) {

            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one; a retry after a null manager replaces this handler.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case GPS_SUCCESS:
                            if (mOldLocation != null) {
                                // Nothing is sent before the first valid fix; after that every
                                // message carries the whole shared state.
                                nativeCallback(mGpsInfo.valid,
                                        mGpsInfo.longitude, mGpsInfo.latitude,
                                        mGpsInfo.altitude, mGpsInfo.hop,
                                        mGpsInfo.ori, mGpsInfo.speed,
                                        mSatelliteMaxNumber, mSatelliteNumber,
                                        Satellites.satId,
                                        Satellites.elevation,
                                        Satellites.azimuth,
                                        Satellites.SNRatio,
                                        Satellites.number);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            mLocationManager = locationManager;
            // With a null manager nothing else is set and mInited stays false, so a later init
            // call tries again.
            if (mLocationManager != null) {
                mGpsInfo = new MapbarGpsInfo();

                // CREATE CRITERIA FOR FINDING THE PROVIDERS
                criteria = new Criteria();

                // Fine accuracy at low power, with altitude and bearing not required; isEnabled
                // uses it to pick a provider.
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setCostAllowed(true);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);

                criteria.setPowerRequirement(Criteria.POWER_LOW);
                // Native setup happens before mInited is raised, so no other method reaches native
                // code earlier.
                nativeInit();
                mInited = true;
            }
        }
    }

    static void cleanup() {
        if (mInited) {
            // close must run first, while mInited is still true, because close does nothing once
            // it is false.
            close();
            isNetworkLocationEnabled = false;
            mOldLocation = null;
            nativeCleanup();
            mInited = false;
        }
    }

    /**
     * Called from the daemon thread; the message is handled on the thread that owns mHandler.
     */
    static void sendMessageToMainThread() {
        mHandler.sendEmptyMessage(GPS_SUCCESS);
    }

    /**
     * A fix over two minutes newer wins and one over two minutes older loses; otherwise a more
     * accurate fix wins, then a newer one not less accurate, then a newer one from the same
     * provider at most 200 m less accurate. Example: a fix 30 s newer with accuracy 50 against 20
     * is 30 worse, so it wins only from the same provider.
     */
    private static Location getBetterLocation(Location newLocation,
                                              Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return newLocation;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        // If it's been more than two minutes since the current location, use
        // the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return newLocation;
        }
        // If the new location is more than two minutes older, it must be worse
        else if (isSignificantlyOlder) {
            return currentBestLocation;
        }// end-else
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());
        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return newLocation;
        } else if (isNewer && !isLessAccurate) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return newLocation;
        } else {
            return currentBestLocation;
        }

    }// end getBetterLocation

    /**
     * Registers gpsListener for one provider at 1000 ms and 0 m, then returns that provider's last
     * known fix. Any exception, such as a missing permission or no Looper on the calling thread,
     * is swallowed and yields null, leaving the flag unset if registration itself failed.
     */
    private static Location requestUpdatesFromProvider(String provider) {
        Location location = null;
        try {
            //注册GPS监听，1000毫秒回调一次
            if (provider.equalsIgnoreCase(GPS_PROVIDER) && !mGPSIsRegistered) {
                mLocationManager.requestLocationUpdates(
                        provider, GPS_DEFAULT_INTERVAL, ONE_METERS, gpsListener);
                mGPSIsRegistered = true;
            } else if (provider.equalsIgnoreCase(NETWORK_PROVIDER) && !mNetworkIsRegistered) {
                mLocationManager.requestLocationUpdates(
                        provider, GPS_DEFAULT_INTERVAL, ONE_METERS, gpsListener);
                mNetworkIsRegistered = true;
            } else if (provider.equalsIgnoreCase(GPS_MAPBAR_PROVIDER)) {
                mLocationManager.requestLocationUpdates(
                        provider, GPS_DEFAULT_INTERVAL, ONE_METERS, gpsListener);
                mGPSIsRegistered = true;
            }

            //注册后，获取最近一次已知的位置信息
            location = mLocationManager.getLastKnownLocation(provider);
        } catch (Exception exp) {
        }
        return location;
    }

    /**
     * Null-aware equality: two null provider names count as the same provider.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Must be set before open, which reads it to decide whether Android listeners are registered.
     */
    static void useJNaviCoreImp(boolean b) {
        mUseJNaviCoreImp = b;
    }

    /**
     * Only logs a warning; mUseGpsLog keeps its value.
     */
    static void useGpsLog(boolean b) {
        Logger.w(1, TAG, "It is only available in DEBUG mode!");
    }

    static boolean isUsingGpsLog() {
        return mUseGpsLog;
    }

    static void useExperienceAccuracy(boolean b) {
        mUseExperienceAccuracy = b;
    }

    static boolean isUsingExperienceAccuracy() {
        return mUseExperienceAccuracy;
    }

    private static native void nativeInit();

    private static native void nativeCleanup();

    private static native void nativeSetSignalLostDelay(int delay);

    /**
     * Receives coordinates scaled by 100000, speed by 128 and hop as doubled accuracy or 160, as
     * built in updateGPSInfo.
     */
    private static native void nativeCallback(boolean valid, int longitude, int latitude,
                                              int altitude, int hop, int orient, int speed, int satellitemaxNum,
                                              int satelliteNumber, short[] satId, short[] elevation, short[] azimuth,
                                              short[] SNRatio, int number);
    //-----------------------------------------------------
    //gps
    //-----------------------------------------------------
    private static class Satellites {
        /**
         * How many leading entries of the arrays below belong to the latest satellite report.
         */
        public static int number = 0;

        public static short[] satId = new short[MAX_SATELLIT_NUMBER];
        public static short[] elevation = new short[MAX_SATELLIT_NUMBER];
        public static short[] azimuth = new short[MAX_SATELLIT_NUMBER];
        public static short[] SNRatio = new short[MAX_SATELLIT_NUMBER];
    }

    /**
     * Both are set to the same count by updateSatelliteStatus and reset to zero by close.
     */
    static int mSatelliteMaxNumber = 0;
    static int mSatelliteNumber = 0;
    /**
     * Wall-clock time of the last non-null fix; volatile because the daemon thread reads what
     * listener callbacks write.
     */
    static volatile long mLastLocationModify = Long.MAX_VALUE;
    /**
     * Identity of the running daemon loop; volatile so the loop sees close setting it to null.
     */
    static volatile Thread mDaemonThread = null;

    private static final GpsStatus.Listener mStatusListener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int event) {

            switch (event) {
                // Only satellite status events are handled; each one reads a fresh GpsStatus from
                // the manager and copies its satellites.
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                    GpsStatus gpsStatus = mLocationManager
                            .getGpsStatus(null);

                    //更新卫星信息
                    updateSatelliteStatus(gpsStatus.getSatellites());

                }
            }
        }
    };

    // bind gpsListener
    private static final LocationListener gpsListener = new LocationListener() {

        //LOCATION STATUS
        public void onStatusChanged(String provider, int status, Bundle extras) {

            if ((provider.equalsIgnoreCase(GPS_PROVIDER) ||
                    provider.equalsIgnoreCase(NETWORK_PROVIDER)) ||
                    provider.equalsIgnoreCase(GPS_MAPBAR_PROVIDER)) {
                switch (status) {
                    default:
                        break;
                }
            }
        }

        //PROVIDER ENABLED
        public void onProviderEnabled(String provider) {
        }

        //PROVIDER DISABLED
        public void onProviderDisabled(String provider) {
        }

        //gps位置变化时回调
        public void onLocationChanged(Location location) {
            //更新位置信息
            updateGPSInfo(location);
        }
    }; // end gpsListener()

}
