/*
 * Keeps one shared OBD state for the process and reports it to registered listeners. init stores a
 * context and builds a receiver for four OBD broadcast actions. The first registerListener
 * registers that receiver and starts a daemon heartbeat thread. Broadcasts update a shared
 * RealtimeData snapshot and a timestamp. Every PUMP_INTERVAL the heartbeat compares that timestamp
 * with the lost delay and decides whether to post connected, realtimeDataUpdated or disconnected.
 * Those events, along with any alarms buffered while not connected, go through mHandler to
 * callback, which fans them out to every listener. All state is static, so init must run before
 * the other public calls have any effect, and cleanup undoes it.
 */
package com.ellaza.mapdal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class OBDManager {
    private static final String TAG = "[OBDManager]";
    /**
     * Scale used to turn speed into fixed-point before passing it to native code: the value sent
     * is m/s times 128.
     */
    private static final int FIXPT_FACTOR = 128;
    /**
     * A broadcast whose protocolVersion is lower than this is rejected with protocolIncompatible;
     * a broadcast with no version extra defaults to this value and is accepted.
     */
    private static final int PROTOCOL_VERSION = 1;

    public static final class AlarmDataType {
        public static final int Integer = 0;
        public static final int Float   = 1;
        public static final int String  = 2;
    }

    public static final class AlarmType {
        public static final int unknown           = -1;
        public static final int temperature       = 0;
        public static final int voltage           = 1;
        public static final int speed             = 2;
        public static final int tired             = 3;
        public static final int errCode           = 4;
        public static final int instantGasConsume = 5;
    }

    public static final class Event {
        /**
         * The heartbeat uses 0 to mean "nothing to post", so this value is never dispatched.
         */
        private static final int connecting           = 0;
        public static final int connected             = 1;
        public static final int realtimeDataUpdated   = 2;
        public static final int alarmDataUpdated      = 3;
        public static final int disconnected          = 4;
        public static final int protocolIncompatible  = 5;
        public static final int startServiceFailed    = 6;
        public static final int connectFailed         = 7;
    }

    public static final class ErrorCode {
        public static final int none                  = 0;
        public static final int serviceIsNotEnabled   = 1;
        public static final int obdAppIsRunning       = 2;
        public static final int connectFailed         = 3;
        public static final int dataCollectFailed     = 4;
    }

    public interface Listener {
        /**
         * The event is one of the Event constants. Data is a RealtimeData for realtimeDataUpdated,
         * an AlarmData for alarmDataUpdated, an Integer error code for the two failure events, a
         * String for protocolIncompatible, and an empty string otherwise. userData is whatever was
         * passed to registerListener.
         */
        void onObdEvent(int event, Object data, Object userData);
    }

    public static final class RealtimeData {
        public int   speed;             // 当前车速（公里/小时）
        public int   rpm;               // 发动机转速
        public float gasConsum;         // 油耗（升/百公里）
        public float gasConsumInLPerHour;
        public float driveCost;
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RealtimeData [speed=").append(speed)
                    .append(", rpm=").append(rpm)
                    .append(", gasConsum=").append(gasConsum)
                    .append(", gasConsumInLPerHour=").append(gasConsumInLPerHour)
                    .append(", driveCost=").append(driveCost)
                    .append("]");
            return builder.toString();
        }

        public RealtimeData() { }

        /**
         * The heartbeat copies the shared instance with this constructor while holding its lock.
         * Listeners therefore get a snapshot that later broadcasts never change.
         */
        public RealtimeData(RealtimeData another) {
            this.speed = another.speed;
            this.rpm = another.rpm;
            this.gasConsum = another.gasConsum;
            this.gasConsumInLPerHour = another.gasConsumInLPerHour;
            this.driveCost = another.driveCost;
        }
    }

    public static final class AlarmData {
        private int   mType;
        private int   mDataType;
        private byte[] mData;

        /**
         * Keeps the raw bytes from the broadcast; the typed getters decode them on demand.
         */
        private AlarmData(int type, int dataType, byte[] data) {
            this.mType = type;
            this.mDataType = dataType;
            this.mData = data;
        }

        public int getType() {
            return mType;
        }

        public int getDataType() {
            return mDataType;
        }

        public int getInt() {
            int value = 0;
            if (mDataType == AlarmDataType.Integer && mData != null && mData.length >= 4) {
                // Reads the first four bytes as a little-endian int. Each mask strips the sign
                // extension of the shifted byte, so bytes {0x01, 0x02, 0x00, 0x00} give 0x0201 =
                // 513. The result is 0 when the type is not Integer or when there are fewer than
                // four bytes.
                value = (mData[0] & 0xFF)        | ((0xFF << 8) & (mData[1] << 8)) |
                        ((0xFF << 16) & (mData[2] << 16)) | ((0xFF << 24) & (mData[3] << 24));
            }
            return value;
        }

        public float getFloat() {
            float value = 0.0f;
            if (mDataType == AlarmDataType.Float && mData != null && mData.length >= 4) {
                int temp = (mData[0] & 0xFF)        | ((0xFF << 8) & (mData[1] << 8)) |
                           ((0xFF << 16) & (mData[2] << 16)) | ((0xFF << 24) & (mData[3] << 24));
                // Takes the same little-endian bits as getInt and reinterprets them as an IEEE 754
                // float. It returns 0.0f when the type is not Float or there are too few bytes.
                value = Float.intBitsToFloat(temp);
            }
            return value;
        }

        public String getString() {
            String value = "";
            if (mDataType == AlarmDataType.String && mData != null) {
                // Decodes with the platform default charset; any type other than String gives an
                // empty string.
                value = new String(mData);
            }
            return value;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AlarmData [type=").append(mType).append(", data=");
            if (mDataType == AlarmDataType.Integer) {
                builder.append(getInt());
            } else if (mDataType == AlarmDataType.Float) {
                builder.append(getFloat());
            } else if (mDataType == AlarmDataType.String) {
                builder.append(getString());
            }
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Pairs a listener with the user data that is handed back to it on every event.
     */
    private final class InternalListenerItem {
        public Listener mListener   = null;
        public Object   mUserData   = null;

        public InternalListenerItem(Listener listener, Object userData) {
            this.mListener = listener;
            this.mUserData = userData;
        }
    }

    // Singleton holder
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the instance is
         * created lazily and only once.
         */
        public static final OBDManager instance = new OBDManager();
    }

    public static OBDManager getInstance() {
        return SingletonHolder.instance;
    }

    private OBDManager() {
        // These fields are static, so the constructor fills shared state; init later replaces
        // mHandler.
        this.mListenerList = new ArrayList<InternalListenerItem>();
        this.mRealtimeData = new RealtimeData();
        this.mHandler = new OBDManagerHandler(this);
        this.mAlarmDataList = new ArrayList<AlarmData>();
    }

    /**
     * Default lost delay in milliseconds, and the heartbeat period that also sets the lowest value
     * setLostDelay allows.
     */
    private static final long EXPERIENCE_INTERVAL = 10000;
    private static final long PUMP_INTERVAL       = 2000;
    private static final String OBD2_ACTION       = "com.ellaza.obd.data.broadcast";
    private volatile static boolean mInited          = false;
    private volatile static boolean mIsOpened        = false;
    private static Context mContext = null;
    private static OBD2BroadcastReceiver mOBD2BroadcastReceiver = null;
    private volatile static boolean mReceiverIsRegistered = false;
    private static IntentFilter mIntentFilter = null;
    private static ArrayList<InternalListenerItem> mListenerList = null;
    private static Thread mHeartbeatThread = null;
    private static boolean mNeedStopped = false;
    private static OBDManagerHandler mHandler = null;
    /**
     * Time of the last accepted realtime broadcast. It starts at 0, so before any data arrives the
     * heartbeat always sees a timeout and posts nothing.
     */
    private volatile static long mLastDataUpdatedTimestamp = 0;
    private static RealtimeData mRealtimeData = null;
    private volatile static long mDataUpdateInterval = EXPERIENCE_INTERVAL;
    /**
     * Written by the heartbeat when it decides the link is up or down. The receiver reads it to
     * choose between dispatching an alarm at once or buffering it.
     */
    private volatile static boolean mIsConnected = false;
    /**
     * Alarms received while not connected wait here until the heartbeat flushes them; access is
     * guarded by locking the list itself.
     */
    private static ArrayList<AlarmData> mAlarmDataList = null;

    /**
     * Repeated calls do nothing until cleanup runs. The receiver is only built here; it is
     * registered later by open, which registerListener calls.
     */
    protected void init(Context context) {
        if (mInited == false) {
            mContext = context;
            // Replaces the handler built in the constructor, so it is bound to the Looper of the
            // thread that calls init.
            mHandler = new OBDManagerHandler(this);
            mOBD2BroadcastReceiver = new OBD2BroadcastReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.ellaza.obd.alarmdata.updated");
            mIntentFilter.addAction("com.ellaza.obd.realtimedata.updated");
            mIntentFilter.addAction("com.ellaza.obd.startserver.failed");
            mIntentFilter.addAction("com.ellaza.obd.connect.failed");

            nativeInit();
            mInited = true;
        }
    }

    protected void cleanup() {
        if (mInited == true) {
            // Closing first stops and joins the heartbeat and unregisters the receiver while
            // mContext is still set; unregistering needs the context.
            if (mIsOpened) {
                close();
            }
            mInited = false;
            mContext = null;
            mOBD2BroadcastReceiver = null;
            mIntentFilter = null;
            synchronized (mListenerList) {
                mListenerList.clear();
            }
            // After this, posting through mHandler needs init to run again.
            mHandler = null;
            nativeCleanup();
        }
    }

    private class OBD2BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ellaza.obd.realtimedata.updated".equals(action)) {
                int protocolVersion = intent.getIntExtra("protocolVersion",
                        PROTOCOL_VERSION);
                // Rejected broadcasts leave the shared data and timestamp untouched. The
                // incompatibility is reported by calling callback directly on the receiver's
                // thread, not through mHandler.
                if (protocolVersion < PROTOCOL_VERSION) {
                    OBDManager.this.callback(Event.protocolIncompatible,
                            "Local: " + PROTOCOL_VERSION + "; Remote: "
                                    + protocolVersion);
                } else {
                    // The fields and the timestamp change under the same lock the heartbeat takes
                    // to copy the data, so the heartbeat never sees a half-updated snapshot.
                    synchronized (mRealtimeData) {
                        mRealtimeData.speed = intent.getIntExtra("speed", 0);
                        mRealtimeData.rpm = intent.getIntExtra("rpm", 0);
                        mRealtimeData.gasConsum = intent.getFloatExtra("gasConsum",
                                0);
                        mRealtimeData.gasConsumInLPerHour = intent.getFloatExtra(
                                "gasConsumInLPerHour", 0);
                        mRealtimeData.driveCost = intent.getFloatExtra("driveCost",
                                0);

                        mLastDataUpdatedTimestamp = System.currentTimeMillis();
                    }
                    int[] array = new int[1];
                    // km/h times 10/36 gives m/s, FIXPT_FACTOR scales it, and adding 18 (half of
                    // 36) rounds to nearest. For 36 km/h: (36*1280+18)/36 = 1280, which is 10 m/s
                    // times 128.
                    array[0] = (mRealtimeData.speed * FIXPT_FACTOR * 10 + 18) / 36;
                    OBDManager.nativeCallback(true, array);
                }
            } else if ("com.ellaza.obd.alarmdata.updated".equals(action)) {
                // Broadcasts with no type extra, or with type unknown, are dropped.
                int type = intent.getIntExtra("type", AlarmType.unknown);
                if (type != AlarmType.unknown) {
                    int     dataType = intent.getIntExtra("dataType", 0);
                    byte[] data     = intent.getByteArrayExtra("data");
                    // While connected, an alarm is posted at once. Otherwise it is buffered and
                    // later posted by the heartbeat.
                    if (mIsConnected) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Event.alarmDataUpdated;
                        msg.obj  = new AlarmData(type, dataType, data);
                        mHandler.sendMessage(msg);
                    } else {
                        synchronized(mAlarmDataList) {
                            mAlarmDataList.add(new AlarmData(type, dataType, data));
                        }
                    }
                }
            } else if ("com.ellaza.obd.startserver.failed".equals(action)) {
                int errCode = intent.getIntExtra("reasonIndex", ErrorCode.none);
                // A missing reasonIndex defaults to ErrorCode.none, and the broadcast is then
                // ignored.
                if (errCode != ErrorCode.none) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Event.startServiceFailed;
                    msg.obj  = new Integer(errCode);
                    mHandler.sendMessage(msg);
                }
            } else if ("com.ellaza.obd.connect.failed".equals(action)) {
                int errCode = intent.getIntExtra("reasonIndex", ErrorCode.none);
                if (errCode != ErrorCode.none) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Event.connectFailed;
                    msg.obj  = errCode;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private static final class OBDManagerHandler extends Handler {
        /**
         * The weak reference lets the manager be collected; messages that arrive after that are
         * dropped.
         */
        WeakReference<OBDManager> mOBDManager = null;

        public OBDManagerHandler(OBDManager manager) {
            mOBDManager = new WeakReference<OBDManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            OBDManager manager = mOBDManager.get();
            if (manager != null) {
                manager.callback(msg.what, msg.obj);
            }
        }
    }

    private void callback(int event, Object data) {
        synchronized (mListenerList) {
            // Iterates over a copy. A listener that calls unregisterListener from inside its
            // callback reenters this lock on the same thread, and the copy keeps that from
            // breaking the loop.
            for (InternalListenerItem item : new ArrayList<InternalListenerItem>(mListenerList)) {
                item.mListener.onObdEvent(event, data, item.mUserData);
            }
        }
    }

    private static void open() {
        if (mInited && !mIsOpened) {
            // Cleared so that the first fresh data after opening produces a connected event rather
            // than a bare update.
            mIsConnected = false;
            mContext.registerReceiver(mOBD2BroadcastReceiver, mIntentFilter);
            mReceiverIsRegistered = true;
            mIsOpened = true;
        }
    }

    private static void close() {
        if (mInited && mIsOpened) {
            mIsOpened = false;
            // Setting this flag is the only way the heartbeat loop ends. join can wait up to one
            // PUMP_INTERVAL while the thread sleeps.
            mNeedStopped = true;
            if (mHeartbeatThread != null) {
                try {
                    mHeartbeatThread.join();
                } catch (InterruptedException e) {
                    /* Ignore */
                }
                mHeartbeatThread = null;
            }
            if (mReceiverIsRegistered)
                mContext.unregisterReceiver(mOBD2BroadcastReceiver);
            mReceiverIsRegistered = false;
        }
    }

    public void registerListener(Listener listener, Object userData) {
        if (mInited && listener != null) {
            // open does nothing if the receiver is already open, so every registration after the
            // first only adds a list entry.
            open();
            InternalListenerItem item = new InternalListenerItem(listener,
                    userData);
            synchronized (mListenerList) {
                // Duplicates are not checked, so a listener registered twice gets every event
                // twice and needs two unregister calls.
                mListenerList.add(item);
                // Only one heartbeat thread runs at a time. It is created on the first
                // registration after start-up or after the list last became empty.
                if (mHeartbeatThread == null) {
                    mNeedStopped = false;
                    mHeartbeatThread = new Thread(new Runnable() {
                        public void run() {
                            while (!mNeedStopped) {
                                long currentTimestamp = System.currentTimeMillis();
                                int event = 0;
                                RealtimeData realtimeData;
                                synchronized (mRealtimeData) {
                                    realtimeData = new RealtimeData(mRealtimeData);
                                }
                                // If more than the lost delay has passed since the last update, a
                                // connected link flips to disconnected. For example, with a 10000
                                // ms delay, data 12 s old posts disconnected once and nothing
                                // afterwards. Fresh data posts connected the first time and
                                // realtimeDataUpdated after that.
                                if (currentTimestamp - mLastDataUpdatedTimestamp > mDataUpdateInterval) {
                                    if (mIsConnected) {
                                        mIsConnected = false;
                                        event = Event.disconnected;
                                    }
                                } else {
                                    if (mIsConnected) {
                                        event = Event.realtimeDataUpdated;
                                    } else {
                                        mIsConnected = true;
                                        event = Event.connected;
                                    }
                                }
                                // A message is obtained every cycle but sent only when an event
                                // was chosen.
                                Message msg = mHandler.obtainMessage();
                                if (event != 0) {
                                    msg.what = event;
                                    // Only realtimeDataUpdated carries the snapshot; connected and
                                    // disconnected carry an empty string.
                                    msg.obj = event == Event.realtimeDataUpdated ? realtimeData : "";
                                    msg.sendToTarget();
                                }
                                // 发送未连接时缓存的报警数据
                                synchronized(mAlarmDataList) {
                                    if (mAlarmDataList.size() > 0) {
                                        for (AlarmData alarmData : mAlarmDataList) {
                                            msg = mHandler.obtainMessage();
                                            msg.what = Event.alarmDataUpdated;
                                            msg.obj  = alarmData;
                                            msg.sendToTarget();
                                        }
                                        mAlarmDataList.clear();
                                    }
                                }
                                try {
                                    // Interrupts are swallowed; the loop stops only when
                                    // mNeedStopped is set.
                                    Thread.sleep(PUMP_INTERVAL);
                                } catch (InterruptedException e) {
                                    // do nothing
                                }
                            }
                        }
                    });
                    mHeartbeatThread.setName("ObdHeartbeat");
                    // As a daemon, the heartbeat does not keep the process alive on its own.
                    mHeartbeatThread.setDaemon(true);
                    mHeartbeatThread.start();
                }
            }
        }
    }

    public void unregisterListener(Listener listener) {
        if (mInited && listener != null) {
            synchronized (mListenerList) {
                Iterator<InternalListenerItem> iter = mListenerList.iterator();
                while (iter.hasNext()) {
                    InternalListenerItem e = iter.next();
                    // Matches with the listener's equals and removes only the first matching
                    // entry.
                    if (listener.equals(e.mListener)) {
                        iter.remove();
                        break;
                    }
                }
                // When the last listener goes, only the heartbeat stops. The receiver stays
                // registered and mIsOpened stays true until cleanup calls close.
                if (mListenerList.isEmpty()) {
                    mNeedStopped = true;
                    if (mHeartbeatThread != null) {
                        try {
                            // This waits while holding the listener lock. The heartbeat never
                            // takes that lock, so the wait ends within about one sleep period.
                            mHeartbeatThread.join();
                        } catch (InterruptedException e) {
                            /* Ignore */
                        }
                        mHeartbeatThread = null;
                    }
                }
            }
        }
    }

    public void setLostDelay(long lostDelayMillis) {
        if (mInited) {
            // Values below the heartbeat period are raised to it: 500 becomes 2000, while 15000 is
            // kept.
            if (lostDelayMillis < PUMP_INTERVAL) {
                mDataUpdateInterval = PUMP_INTERVAL;
            } else {
                mDataUpdateInterval = lostDelayMillis;
            }
        }
    }

    // Native interfaces
    private static native void nativeInit();
    private static native void nativeCleanup();
    /**
     * Called with the fixed-point speed each time a compatible realtime broadcast arrives.
     */
    private static native void nativeCallback(boolean open, int[] data);
}
