/*
 * Public entry point for GPS handling, used as one instance whose state lives in static fields.
 * init requires NativeEnv to be ready, then sets up GPSManager and the native tracker once; every
 * other method does nothing, or returns false or null, before init and after cleanup. Location and
 * satellite updates supplied from outside go to GPSManager, as do opening and closing the GPS and
 * the accuracy and speed policies, while logging, listener registration and reading the current
 * fix go to native code.
 */
package com.ellaza.mapdal;

import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

/**
 * GPS追踪器，负责GPS的打开、关闭及位置和卫星信息的更新。
 */
public final class GpsTracker {
    private static final String TAG = "[GpsTracker]";

    private GpsTracker() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance once
     * without explicit locking.
     */
    private static class SingletonHolder {
        public static final GpsTracker instance = new GpsTracker();
    }

    /**
     * 获取实例。
     *
     * @return 单例实例。
     */
    public static GpsTracker getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Static, so every caller shares them regardless of the instance used.
     */
    private static boolean mInited = false;
    private static boolean mUseJNaviCoreImp = false;

    /**
     * Passed to native code together with an opaque data object.
     */
    public interface GPSEventHandler {
        void onGPSEvent(int event, Object data);
    }

    public class GPSEvent {
        public final static int connected = 0;
        public final static int disconnected = 1;
        public final static int infoupdated = 2;
    }

    private native static void nativeInit(boolean debug);

    private native static void nativeCleanup();

    private native static boolean nativeStartLogging(String filename);

    private native static boolean nativeStopLogging();

    private native static void nativeRegisterGpsTrackerListener(
            GPSEventHandler handler, Object data);

    private native static void nativeUnregisterGpsTrackerListener();

    private native static MapbarGpsInfo nativeGetGpsInfo();

    private native static boolean nativeSaveLogOfTheLastFewSeconds(int timeInterval,
                                                                   String filename);

    /**
     * Throws InitializationException when NativeEnv is not ready; after a successful call, later
     * calls are ignored even with different arguments.
     */
    public void init(LocationManager locationManager, boolean useJNaviCoreImp,
                     boolean debugMode) throws Exception {
        if (!NativeEnv.isInited()) {
            throw new InitializationException(
                    "NativeEnv is not initialized, so that GpsTracker cann't be initialized!");
        }

        if (!mInited) {
            GPSManager.init(locationManager);
            mUseJNaviCoreImp = useJNaviCoreImp;
            // The mode is handed over before any open, since GPSManager.open reads it to decide
            // whether to register Android listeners.
            GPSManager.useJNaviCoreImp(mUseJNaviCoreImp);

            // In the shown GPSManager this only logs a warning; the debug flag still reaches
            // nativeInit.
            if (debugMode) {
                GPSManager.useGpsLog(true);
            }
            nativeInit(debugMode);
            mInited = true;
        }
    }

    public void cleanup() {
        if (mInited) {
            // The native tracker is cleaned up before GPSManager, whose cleanup also closes the
            // GPS and stops its daemon thread.
            mInited = false;
            nativeCleanup();
            GPSManager.cleanup();
        }
    }

    public boolean startLogging(String filepath) {
        // Returns false without reaching native code before init.
        return mInited ? nativeStartLogging(filepath) : false;
    }

    public boolean stopLogging() {
        return mInited ? nativeStopLogging() : false;
    }

    public void registerGpsTrackerListener(GPSEventHandler callback, Object data) {
        if (mInited) {
            nativeRegisterGpsTrackerListener(callback, data);
        }
    }

    public void unregisterGpsTrackerListener() {
        if (mInited) {
            nativeUnregisterGpsTrackerListener();
        }
    }

    public boolean isGpsProviderEnabled() {
        // Queries Android providers only in JNaviCore mode; otherwise always false.
        if (mInited && mUseJNaviCoreImp) {
            return GPSManager.isEnabled();
        }

        return false;
    }

    /**
     * 当{@link Location}信息更新时，调用此函数更新信息。
     * <p>
     * 本函数一般由外部调用。
     *
     * @param location 新的位置信息。
     */
    public void onLocationChanged(Location location) {
        // Entry point for fixes in external mode; in JNaviCore mode gpsListener calls the same
        // GPSManager method.
        if (mInited) {
            GPSManager.updateGPSInfo(location);
        }
    }

    public void onSatelliteStatusChanged(Iterable<GpsSatellite> sats) {
        if (mInited) {
            // At most 20 satellites from the report are kept.
            GPSManager.updateSatelliteStatus(sats);
        }
    }

    /**
     * 卫星状态变化时，调用此函数更新状态。
     * <p>
     * 本函数一般由外部调用。
     *
     * @param sats 卫星状态。
     */
    public void onSatelliteStatusChanged(ArrayList<MapbarGpsSatellite> sats) {
        if (mInited) {
            GPSManager.updateSatelliteStatus(sats);
        }
    }

    /**
     * 打开或关闭GPS。
     *
     * @param enable true为打开GPS，false为关闭GPS。
     */
    public void enableGps(boolean enable) {
        // Calls before init are ignored; opening starts the once-a-second native updates after the
        // first valid fix.
        if (mInited) {
            if (enable) {
                GPSManager.open();
            } else {
                GPSManager.close();
            }
        }
    }

    /**
     * GPS是否已经打开。
     *
     * @return true为已经打开GPS。
     * @see #enableGps(boolean)
     */
    public boolean isGpsEnabled() {
        // False before init and, through GPSManager, also false outside JNaviCore mode.
        return mInited ? GPSManager.isOpened() : false;
    }

    /**
     * 设置“判断点速为零以获取最后一点的点距”的开关。
     *
     * @param enable true为打开“判断点速为零以获取最后一点的点距”的开关。
     */
    public void enableSpeedZeroPolicy(boolean enable) {
        if (mInited) {
            GPSManager.enableSpeedZeroPolicy(enable);
        }
    }

    /**
     * “判断点速为零以获取最后一点的点距”开关是否打开。
     *
     * @return true为“判断点速为零以获取最后一点的点距”开关已打开。
     * @see #enableSpeedZeroPolicy(boolean)
     */
    public boolean isSpeedZeroPolicyEnabled() {
        return mInited ? GPSManager.isSpeedZeroPolicyEnabled() : false;
    }

    /**
     * 设置信号丢失事件的时延。
     * <p>
     * 当GPS丢失信号时系统会发出“信号丢失”信息。而设置信号丢失事件时延的作用是系统接收到GPS丢失信号的信息之后会在此事件的时延之后才发出“信号丢失”信息。
     *
     * @param delay 时延大小。
     */
    public void setSignalLostDelay(int delay) {
        if (mInited) {
            GPSManager.setSignalLostDelay(delay);
        }
    }

    /**
     * 使用预估点距还是使用GPS报告的点距。
     *
     * @param b 预估点距为true，否则为GPS报告的点距。
     */
    public void useExperienceAccuracy(boolean b) {
        if (mInited) {
            GPSManager.useExperienceAccuracy(b);
        }
    }

    /**
     * 使用预估点距还是GPS报告的点距。
     *
     * @return true为预估点距，否则为GPS报告的点距。
     * @see #useExperienceAccuracy(boolean)
     */
    public boolean isUsingExperienceAccuracy() {
        return mInited ?
                GPSManager.isUsingExperienceAccuracy() : false;
    }

    /**
     * 获取GPS信息。
     *
     * @return GPS信息
     */
    public MapbarGpsInfo getGpsInfo() {
        // Reads the fix from native code rather than from GPSManager's shared object.
        return mInited ?
                nativeGetGpsInfo()
                : null;
    }

    public boolean saveLogOfTheLastFewSeconds(int seconds, String filepath) {
        // Seconds and path go to native code unchanged.
        return mInited ? nativeSaveLogOfTheLastFewSeconds(seconds, filepath)
                : false;
    }
}
