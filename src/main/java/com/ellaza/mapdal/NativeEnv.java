/*
 * Runs a native engine as one global, static environment: it loads the native library, starts the
 * engine, and drives it from the Android main thread. init() loads the library, records the main
 * thread, prepares the working directories, registers a connectivity receiver and calls
 * nativeInit. It then brings up the helper subsystems, builds a main-thread Handler, and starts a
 * daemon thread that posts a timer pump roughly every 20 ms. Native code and worker threads reach
 * back through the private static helpers (asset lookup, main-thread calls, message loops, crash
 * hook), and all of their engine work runs on the main thread under SyncObject. cleanup() clears
 * the inited flag first, then unwinds listeners, the timer thread, the subsystems and the native
 * side.
 */
package com.ellaza.mapdal;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内核环境类。该类用于引擎的初始化、环境获取等。
 * <p>
 * 使用前须先在主线程中调用NativeEnv.init()。启动后NativeEnv启动一个定时器线程，以 20 毫秒的间隔驱动引擎。
 */
public final class NativeEnv {

	private static final String TAG = "[NativeEnv]";

	/**
	 * The Handler holds this lock around each nativeRun() and each main-thread call, so any code
	 * that locks it is serialized with the engine pump.
	 */
	@Internal
	public static final Object SyncObject = new Object();

	/**
	 * 网络状态常量
	 */
	public class NetworkStatus {
		/** 未知 */
		public static final int unknown = 0;
		/** 不可用 */
		public static final int unavailable = 1;
		/** wifi */
		public static final int wifi = 2;
		/** 移动网络 */
		public static final int mobile = 3;
	}

	/**
	 * 定义引擎的包加载路径
	 */
	public class PacketLocation {

		/**
		 * 引擎只读取APK中的地图包。
		 */
		public static final int inAPK = 0;

		/**
		 * 引擎只在NativeEnv.init()中传入的路径尝试读取地图包。
		 */
		public static final int inSDCard = 1;

		/**
		 * 引擎同时尝试读取APK以及NativeEnv.init()中传入的路径中的地图包。
		 */
		public static final int auto = 2;

	}

	/**
	 * 异常处理回调接口。该接口是在引擎内部发生致命的native崩溃时被调用。
	 * 
	 */
	public interface NativeRuntimeExceptionHandler {
		/**
		 * 引擎发生致命的native崩溃时被调用。
		 * 
		 * @param message
		 *            发生异常的消息
		 */
		public void onException(String message);
	}

	/**
	 * 包信息过滤器接口。请按具体情形实现本接口。
	 * 
	 */
	public interface PackageInfoFilter {
		/**
		 * 判断包信息是否符合要求
		 * 
		 * @param packageInfo
		 *            包信息
		 * @return 符合返回true，否则返回false
		 */
		public boolean isCompatible(PackageInfo packageInfo);
	}

	/**
	 * 服务信息过滤器接口。请按具体情形实现本接口。
	 * 
	 */
	public interface ServiceInfoFilter {
		/**
		 * 判断服务信息是否符合要求
		 * 
		 * @param serviceInfo
		 *            服务信息
		 * @return 符合返回true，否则返回false
		 */
		public boolean isCompatile(ServiceInfo serviceInfo);
	}

	/**
	 * 在主线程中运行回调。
	 * 
	 */
	public interface RunInMainThread {
		/**
		 * 在主线程中运行回调。
		 * 
		 * @param userData
		 *            用户数据。该数据是调用{@link NativeEnv#runInMainThread(NativeEnv.RunInMainThread,Object)}时传入，
		 *            用于在不同线程传递数据之用。
		 * 
		 * @return 返回值，由接口实现者定义。
		 */
		public int onRun(Object userData);
	}

	/**
	 * 定义包或服务的状态常量。
	 */
	public class PackageServiceStatus {
		/**
		 * 未知
		 */
		public static final int unknown = 0;
		/**
		 * 包合法
		 */
		public static final int packageIsValid = 1;
		/**
		 * 非法的包
		 */
		public static final int packageIsIncompatible = 2;
		/**
		 * 包未安装
		 */
		public static final int packageIsNotInstalled = 3;
		/**
		 * 合法的服务
		 */
		public static final int serviceIsValid = 4;
		/**
		 * 非法的服务
		 */
		public static final int serviceIsIncompatible = 5;
		/**
		 * 服务不存在
		 */
		public static final int serviceIsNotExistent = 6;
	}

	/**
	 * 引擎内部事件的广播动作常量，与Permission常量配对使用。
	 */
	public static final class Action {
		/**
		 * OBD实时数据更新后发出的广播
		 */
		public static final String OBD2_REALTIMEDATA_UPDATED = "com.ellaza.obd.realtimedata.updated";
		/**
		 * OBD报警数据更新后发出的广播
		 */
		public static final String OBD2_ALARMDATA_UPDATED = "com.ellaza.obd.alarmdata.updated";

		/**
		 * OBD服务启动失败的广播
		 */
		public static final String OBD2_STARTSERVER_FAILED = "com.ellaza.obd.startserver.failed";

		/**
		 * OBD连接失败的广播
		 */
		public static final String OBD2_CONNECT_FAILED = "com.ellaza.obd.connect.failed";

	}

	/**
	 * 广播动作的权限许可。
	 */
	public static final class Permission {

		/**
		 * 要接收OBD实时数据广播,必须配置此权限
		 */
		public static final String OBD2_DATA_UPDATED = "com.ellaza.obd.service.permission.OBD_DATA_UPDATED";
	}

	/**
	 * 鉴权回调接口。在sdk鉴权和数据包校验时会调用回调通知结果
	 * 
	 */
	public interface AuthCallback {
		/**
		 * SDK鉴权结果。
		 * 
		 * @param authResult
		 *            结果(ErrorCode)
		 */
		public void onSdkAuthComplete(int authResult);

		/**
		 * 数据包鉴权结果。
		 * 
		 * @param authResult
		 *            结果(ErrorCode)
		 */
		public void onDataAuthComplete(int authResult);
	}

	/**
	 * Set once after the first successful load, so a later init() that follows cleanup() does not
	 * load the library again.
	 */
	private static volatile boolean mLibraryLoaded = false;

	/**
	 * Volatile because the timer thread, the Handler and callers on any thread read it. init()
	 * sets it last and cleanup() clears it first, so a caller that sees true is looking at a fully
	 * built environment.
	 */
	private static volatile boolean mInited = false;

	/**
	 * Created inside init() with the no-argument constructor, so it is bound to the main looper
	 * that init() has just checked for.
	 */
	private static Handler mHandler = null;

	private static Thread mTimerThread = null;

	/**
	 * Stop flag for the timer thread. It is read before and after each sleep, and cleanup() waits
	 * on the thread after setting it.
	 */
	private static volatile boolean mNeedStop = false;

	private static Context mContext = null;

	static final String ASSETS_NAVICORE = "navicore";

	private static NativeEnvParams mParams = null;

	private static boolean mStopMemoryDumperThread = false;

	private static Thread mMemoryDumperThread = null;

	private static int[] mPids = null;

	private static final int MEMORY_DUMPER_INTERVAL = 2000;

	private static ActivityManager mActivityManager = null;

	/**
	 * Incremented on the main thread for each device-id message the Handler receives.
	 */
	private static volatile int mDeviceIdNumber = 0;

	/**
	 * Thread id captured in init(), used to decide whether a main-thread request can run inline or
	 * must be posted.
	 */
	private static long mMainThreadId = 0;

	/**
	 * Message codes from here to JAVA_MAIN_THREAD_PUMP are the only what values the Handler
	 * accepts; any other value makes it throw.
	 */
	private static final int NATIVE_TIMER_PUMP = 1;

	private static final int NATIVE_MAIN_THREAD_PUMP = 2;

	private static final int NATIVE_DEVICE_ID = 3;

	private static final int NATIVE_DEVICE_ID_MAC = 4;

	private static final int NATIVE_DEVICE_ID_MAC_CHANGED = 5;

	private static final int NATIVE_SDK_AUTH_CALLBACK = 6;

	private static final int NATIVE_DATA_AUTH_CALLBACK = 7;

	private static final int JAVA_MAIN_THREAD_PUMP = 8;

	/**
	 * Used only by getPrivateDataPath() before init(), when no Context is available to derive the
	 * real files directory.
	 */
	private static final String PRIVATE_DATA_PREFIX_ENDWITH_SLASH = "/data/data/";

	private static ConnectivityManager mConnectivityManager = null;

	private static Handler mTaskHandler = null;

	private static BroadcastReceiver mConnectionChangedReceiver = null;

	private static final String OGG_SUFFIX = ".ogg";
	private static final String PNG_SUFFIX = ".png";

	/**
	 * 从AssetManager读取包文件
	 * 
	 * @param filePath
	 *            包文件路径
	 * @return 引擎的包文件
	 */
	private static MapResFile getResFile(String filePath) {
		// Resolves a name under the "navicore" asset folder. A name that already ends in .png or
		// .ogg is opened as given; otherwise .png is tried first and .ogg second. For example,
		// "icons/a" tries "navicore/icons/a.png" and, if that returns null,
		// "navicore/icons/a.ogg".
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("navicore").append("/").append(filePath);
		if (filePath.endsWith(PNG_SUFFIX) || filePath.endsWith(OGG_SUFFIX)) {
			return openResFile(strBuilder.toString());
		}
		strBuilder.append(PNG_SUFFIX);
		MapResFile mapResFile = openResFile(strBuilder.toString());
		if (mapResFile == null) {
			// Trims the four characters of ".png" so the .ogg suffix goes onto the bare name
			// instead of being appended after ".png".
			strBuilder.setLength(strBuilder.length() - PNG_SUFFIX.length());
			strBuilder.append(OGG_SUFFIX);
			mapResFile = openResFile(strBuilder.toString());
		}
		return mapResFile;
	}

	/**
	 * Returns the asset's path, start offset and length inside the package, so the bytes can be
	 * read straight from the APK. Any IOException leaves the result null, including a missing
	 * asset or a compressed one that openFd cannot map.
	 */
	private static MapResFile openResFile(String filePath) {
		AssetManager assetsManager = mContext.getAssets();
		MapResFile mapResFile = null;
		try {
			AssetFileDescriptor assetFileDescriptor = assetsManager
					.openFd(filePath);
			mapResFile = new MapResFile();
			mapResFile.fileName = filePath;
			mapResFile.offset = assetFileDescriptor.getStartOffset();
			mapResFile.length = assetFileDescriptor.getLength();
			assetFileDescriptor.close();
		} catch (IOException e) {
		}
		return mapResFile;
	}

	/**
	 * Uses the ConnectivityManager cached by init(). Before init() that field is null, so the
	 * result is NetworkStatus.unknown.
	 */
	public static int getNetworkStatus() {
		return availableNetwork();
	}

	public static int getNetworkStatus(Context context) {
		if (context == null) {
			return NetworkStatus.unknown;
		}
		ConnectivityManager mng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return getNetwork(mng);
	}

	/**
	 * Wi-Fi is checked first, so when both networks are connected the result is wifi. A null
	 * manager gives unknown, and no usable connection gives unavailable.
	 */
	private static int getNetwork(ConnectivityManager mng) {
		if (mng != null) {
			NetworkInfo info = mng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo infoMobile = mng
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (info != null && info.isAvailable() && info.isConnected()) {
				return NetworkStatus.wifi;
			} else if (infoMobile != null && infoMobile.isAvailable()
					&& infoMobile.isConnected()) {
				return NetworkStatus.mobile;
			} else {
				return NetworkStatus.unavailable;
			}
		} else {
			return NetworkStatus.unknown;
		}
	}

	private static int availableNetwork() {
		return getNetwork(mConnectivityManager);
	}

	/**
	 * 当引擎发生crash后native 代码会调用此方法,在java这边引发一次异常,来获取java的堆栈信息<br/>
	 * 此方法不要混淆
	 */
	private static void onNativeCrashed() {
		// The exception is only built and printed, not thrown, so the Java stack of the calling
		// thread reaches the log ahead of the native trace.
		RuntimeException e = new RuntimeException(
				"Crashed here (Native trace should follow after the Java trace)");
		e.printStackTrace();
	}

	/**
	 * Returns -1 before init(). On the main thread the native function runs inline. From any other
	 * thread the request goes through RunFunctionInMainThread, and the Handler's
	 * NATIVE_MAIN_THREAD_PUMP case runs it and stores the return value.
	 */
	private static int runFunctionInMainThread(long[] data) {
		if (!mInited)
			return -1;
		if (Thread.currentThread().getId() == mMainThreadId) {
			return nativeRunFunctionInMainThread(data);
		} else {
			RunFunctionInMainThread r = new RunFunctionInMainThread();
			return r.sendToMainThread(data);
		}
	}

	/**
	 * Same thread rule as runFunctionInMainThread, but for a Java callback: it runs inline on the
	 * main thread, otherwise it is handed to the Handler's JAVA_MAIN_THREAD_PUMP case. Returns -1
	 * before init().
	 */
	public static int runInMainThread(RunInMainThread runner, Object userData) {
		if (!mInited)
			return -1;
		if (Thread.currentThread().getId() == mMainThreadId) {
			return runner.onRun(userData);
		} else {
			RunFunctionInMainThread r = new RunFunctionInMainThread(true);
			return r.sendToMainThread(runner, userData);
		}
	}

	static void sendRunInMainThreadMessage(Message message) {
		if (!mInited)
			return;
		// The Handler expects msg.obj to be an Object[] holding {long[] data,
		// RunFunctionInMainThread}. A message sent before init() or after cleanup() is not posted.
		message.what = NATIVE_MAIN_THREAD_PUMP;
		mHandler.sendMessage(message);
	}

	static void sendRunInMainThreadMessageInJava(Message message) {
		if (!mInited)
			return;
		// The Handler expects msg.obj to be an Object[] holding {RunInMainThread runner, Object
		// userData, RunFunctionInMainThread}, in that order.
		message.what = JAVA_MAIN_THREAD_PUMP;
		mHandler.sendMessage(message);
	}

	private static void runMessageLoop() {
		if (!mInited)
			return;
		// These three loop helpers delegate to LoopRunnerManager. Before init() they do nothing,
		// and the timed variant returns false.
		LoopRunnerManager.getInstance().runLoop();
	}

	private static boolean runMessageLoopWithTimeout(int timeout) {
		if (!mInited)
			return false;
		return LoopRunnerManager.getInstance().runLoopTimeout(timeout);
	}

	private static void postQuitMessage() {
		if (!mInited)
			return;
		LoopRunnerManager.getInstance().quitLoop();
	}

	/**
	 * 初始化引擎。
	 * <p>
	 * 在Activity的onCreate()方法中调用该函数。详见{@linkplain NativeEnvParams}中各项说明。
	 * <p>
	 * 注意：当前线程必须是主线程!
	 * 
	 * @param context
	 *            上下文。该参数用于获取系统资源。
	 * @param params
	 *            引擎初始化参数
	 */
	public static void init(Context context, NativeEnvParams params) {
		// A second call while inited is ignored. The library is loaded before the main-thread
		// check, so a call from a worker thread still loads it and then throws. mInited is set
		// only at the very end, after the timer thread and every subsystem are running.
		if (mInited)
			return;

		if (!mLibraryLoaded) {
			loadNativeLibrary(context);
			mLibraryLoaded = true;
		}

		if (Looper.getMainLooper() != Looper.myLooper()) {
			throw new RuntimeException(
					"NativeEnv.init() must be invoked in main thread");
		}

		mMainThreadId = Thread.currentThread().getId();

		// Keeps the application context, so later calls do not depend on the lifetime of the
		// context passed in.
		mContext = context.getApplicationContext();

		checkPermissions();

		mParams = params;

		// Drops one trailing slash so the "/cn" and "/crash" paths built below contain no double
		// slash. For example, "/sdcard/app/" becomes "/sdcard/app" and the crash folder is
		// "/sdcard/app/crash".
		if (mParams.appPath.endsWith("/")) {
			mParams.appPath = mParams.appPath.substring(0,
					mParams.appPath.length() - 1);
		}

		/**
		 * 创建各个目录。cn目录
		 */
		File cnDir = new File(mParams.appPath + "/cn");
		if (!cnDir.exists())
			cnDir.mkdirs();
		/**
		 * 创建各个目录。crash目录
		 */
		File crashdir = new File(mParams.appPath + "/crash");
		if (!crashdir.exists())
			crashdir.mkdirs();

		// 根目录不存在或不可写时置为空
		File root = new File(mParams.appPath);
		// The folders above are created first, and only then is the root checked. If the root is
		// missing or not writable, the path passed to nativeInit and returned by
		// getRootDirectory() is cleared to empty.
		if (!root.exists() || !root.canWrite())
			mParams.appPath = "";

		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// On each connectivity broadcast, recomputes the status with the cached manager and pushes
		// it to the native side.
		mConnectionChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int status = availableNetwork();

				nativeNetworkStatusChangedCallback(status);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mContext.registerReceiver(mConnectionChangedReceiver, filter);

		/**
		 * 传入私有的文件路径
		 */

		String privatePath = context.getFilesDir().getAbsolutePath();

		// Stays null if the package lookup fails, and is then passed to nativeInit as the APK
		// path.
		String appFileName = null;
		try {
			appFileName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		nativeInit(mParams.appPath, mParams.appName, mParams.dpi,
				mParams.packetLoc, mExceptionHandler, privatePath, appFileName);

		GLFontImp.init(mContext);
		WGet.init(mContext);
		// Network access through the engine starts disabled; useNaviCoreNet() switches it later.
		WGet.enableNaviCoreNet(false);
		TTSManager.init((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE),
				mParams.audioStreamType);

		if (mParams.wgetAdditionalData != null) {
			WGet.setAdditionalData(mParams.wgetAdditionalData);
		}

		// The Handler is created here, before the timer thread starts, because the timer posts
		// straight to mHandler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages still queued when cleanup() clears mInited are dropped here, so no
				// native call is made after teardown has begun.
				if (!mInited)
					return;
				switch (msg.what) {
				case NATIVE_TIMER_PUMP:
					synchronized (SyncObject) {
						nativeRun();
					}
					break;

				case NATIVE_MAIN_THREAD_PUMP:
					synchronized (SyncObject) {
						Object[] args = (Object[]) msg.obj;
						RunFunctionInMainThread r = (RunFunctionInMainThread) args[1];
						// The return value is stored before the notify, and the notify happens
						// while holding r's monitor. A thread waiting on r therefore wakes up with
						// the value and mNotified already set.
						int ret = nativeRunFunctionInMainThread((long[]) args[0]);
						r.setReturnValue(ret);
						synchronized (r) {
							r.notify();
							r.mNotified = true;
						}
					}
					break;

				case JAVA_MAIN_THREAD_PUMP:
					synchronized (SyncObject) {
						Object[] args = (Object[]) msg.obj;
						RunFunctionInMainThread r = (RunFunctionInMainThread) args[2];
						Object userData = args[1];
						int ret = ((RunInMainThread) args[0])
								.onRun(userData);
						r.setReturnValue(ret);
						synchronized (r) {
							r.notify();
							r.mNotified = true;
						}
					}
					break;

				// The three device-id codes are handled the same way: count the event and reload
				// the device auth info with the configured key and the device model, with
				// reporting off.
				case NATIVE_DEVICE_ID:
				case NATIVE_DEVICE_ID_MAC:
				case NATIVE_DEVICE_ID_MAC_CHANGED:
					mDeviceIdNumber += 1;
					nativeLoadDeviceAuthInfo(mAuthCallback, mParams.key,
							Build.MODEL, false, mParams.sdkAuthOfflineOnly);
					break;

				// Auth results from the native side arrive here on the main thread. When no
				// callback was configured they are ignored.
				case NATIVE_SDK_AUTH_CALLBACK:
					if (mParams.callback != null) {
						mParams.callback.onSdkAuthComplete(msg.arg1);
					}
					break;

				case NATIVE_DATA_AUTH_CALLBACK:
					if (mParams.callback != null) {
						mParams.callback.onDataAuthComplete(msg.arg1);
					}
					break;

				default:
					throw new RuntimeException("Should not reach here!");
				}
			}
		};

		// Reset before the new thread starts, because cleanup() leaves the flag true.
		mNeedStop = false;

		mTimerThread = new Thread() {
			public void run() {
				while (!NativeEnv.mNeedStop) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
					
					// The flag is checked again after the sleep so that no pump is posted once
					// cleanup() has asked the thread to stop. An interrupted sleep just ends that
					// wait early.
					if (NativeEnv.mNeedStop) {
						break; 
					}
					// Posts about 50 pumps a second. nativeRun() itself runs on the main thread
					// inside the Handler, not on this thread.
					mHandler.sendEmptyMessage(NATIVE_TIMER_PUMP);
				}
			}
		};

		mTimerThread.setName("NativeTimerDaemon");
		// As a daemon, this thread does not keep the process alive on its own.
		mTimerThread.setDaemon(true);
		mTimerThread.start();

		OBDManager.getInstance().init(mContext);

		BatteryStatusWatcher.getInstance().init(mContext);

		mInited = true;
	}

	public static String loadDeviceSDCardIDs() {
		return nativeLoadDeviceSDCardIDs();
	}

	private static native String nativeLoadDeviceSDCardIDs();

	/**
	 * 终止引擎,结束线程等。
	 * <p>
	 * onDestroy()时调用。注意：当前线程必须是主线程!
	 */
	public static void cleanup() {

		enforceMainThread();

		if (!mInited)
			return;

		// Cleared before any teardown, so queued Handler messages and most public helpers turn
		// into no-ops while resources are being released.
		mInited = false;

		if (mConnectionChangedReceiver != null)
			mContext.unregisterReceiver(mConnectionChangedReceiver);

		BatteryStatusWatcher.getInstance().cleanup();

		OBDManager.getInstance().cleanup();

		mNeedStop = true;

		try {
			// Waits at most about one 20 ms sleep, because the thread checks mNeedStop right after
			// waking.
			mTimerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		TTSManager.cleanup();

		WGet.cleanup();

		if (WorldManager.getInstance().isInited())
			WorldManager.getInstance().cleanup();
		nativeCleanup();

		// Cleared only after the timer thread has ended, so the thread never posts through a null
		// handler.
		mHandler = null;
		mTaskHandler = null;

		// Puts back whatever default uncaught-exception handler was there before the engine
		// installed its own, if it installed one.
		enableCatchUncaughtException(false);
	}

	private static native void nativeCleanup();

	public static long getMainThreadId() {
		return mMainThreadId;
	}

	/**
	 * 主线程检查，当前为空实现。
	 */

	public static void enforceMainThread() {
	}

	/**
	 * 判断引擎是否已经初始化
	 * 
	 * @return 如果已初始化返回true，否则返回false
	 */
	public static boolean isInited() {
		return mInited;
	}

	/**
	 * 获取key字符串
	 * 
	 * @return 密钥字符串
	 */
	public static String getKey() {
		// Returns null before init() or when no key was configured.
		if (!mInited)
			return null;
		if (mParams.key != null)
			return mParams.key;
		return null;
	}

	/**
	 * 检查系统权限。当前为空实现。
	 */
	private static void checkPermissions() {
	}

	/**
	 * 检查权限
	 * 
	 * @param permName
	 *            权限值
	 */
	public static void checkPermisstion(String permName) {
		// Needs mContext, which init() sets. Throws SecurityException when the permission is not
		// granted to the caller or to this app.
		if (mContext.checkCallingOrSelfPermission(permName) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("need Permission " + permName);
		}
	}

	/**
	 * Holds the default handler that was in place before the engine's handler was installed. A
	 * non-null value means the engine's handler is active.
	 */
	private static volatile Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = null;

	/**
	 * 如果不希望引擎来捕获未捕获的异常,则使用此方法来关闭. 如果确定需要捕获,最好使用NativeEnv.init()前的enableCatchUncaughtException
	 * (true)
	 * 
	 * @param enabled
	 *            是否捕获未捕获的异常
	 */
	public static synchronized void enableCatchUncaughtException(boolean enabled) {
		// Enabling twice is a no-op while installed. The installed handler writes the stack trace
		// to <root>/crash/<millis>.crash and then passes the crash on to the previous handler. For
		// example, root "/sdcard/app" and time 123456 give "/sdcard/app/crash/123456.crash". It
		// reads the root through getRootDirectory(), so it depends on init() having stored the
		// parameters.
		if (enabled) {
			if (mUncaughtExceptionHandler == null) {
				mUncaughtExceptionHandler = Thread
						.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread thread,
							Throwable throwable) {
						String crashPath = getRootDirectory() + "/crash";
						File f = new File(crashPath);
						if (!f.exists())
							f.mkdir();
						String fileName = crashPath + "/"
								+ System.currentTimeMillis() + ".crash";
						PrintWriter writer;
						try {
							writer = new PrintWriter(fileName);
							throwable.printStackTrace(writer);
							writer.close();
						} catch (FileNotFoundException e) {
						}
						if (mUncaughtExceptionHandler != null) {
							mUncaughtExceptionHandler.uncaughtException(thread,
									throwable);
						}
					}
				});
			}
		} else {
			if (mUncaughtExceptionHandler != null) {
				Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
				mUncaughtExceptionHandler = null;
			}
		}
	}

	/**
	 * @hide
	 * 
	 *       启动/停止内存使用情况倾印。仅在debug模式下有效。
	 * 
	 */
	@Internal
	public static void enableDumpMemoryUsage(boolean enable) {
		// Only logs a warning and takes no other action.
		Logger.w(TAG,
				"[enableDumpMemoryUsage] -> It is only effective in debug mode!");
	}

	/**
	 * @hide
	 * 
	 *       启动/停止网络定位GPS。
	 * 
	 */
	@Internal
	public static void enableNetworkLocation(boolean enabled) {
		if (mInited) {
			GPSManager.enableNetworkLocation(enabled);
		}
	}

	/**
	 * Passed to nativeLoadDeviceAuthInfo. It re-posts each result code as arg1 of a Handler
	 * message so the user callback runs on the main thread, and drops the result when the engine
	 * is not inited.
	 */
	private static AuthCallback mAuthCallback = new AuthCallback() {

		public void onSdkAuthComplete(int errorCode) {
			if (mInited) {
				Message message = mHandler.obtainMessage();
				message.what = NATIVE_SDK_AUTH_CALLBACK;
				message.arg1 = errorCode;
				message.sendToTarget();
			}
		}

		public void onDataAuthComplete(int errorCode) {
			if (mInited) {
				Message message = mHandler.obtainMessage();
				message.what = NATIVE_DATA_AUTH_CALLBACK;
				message.arg1 = errorCode;
				message.sendToTarget();
			}
		}
	};

	private static NativeRuntimeExceptionHandler mExceptionHandler = new NativeRuntimeExceptionHandler() {

		// A fatal native error is turned into a broadcast with action
		// "com.ellaza.navicore.FatalException" and extra "message".
		public void onException(String message) {
			Intent intent = new Intent();
			intent.setAction("com.ellaza.navicore.FatalException");
			intent.putExtra("message", message);

			mContext.sendBroadcast(intent);
		}
	};

	/**
	 * 加载本地库，失败时从APK中解压出库文件后再加载
	 */
	private static void loadNativeLibrary(Context context) {
		// Tries the normal library lookup first. On a link failure it deletes any old copy in the
		// files directory, extracts lib/armeabi/<name> from the installed APK into that directory,
		// and loads it by absolute path. An IOException in that path is rethrown as a
		// RuntimeException whose cause is the original link error.
		try {
			System.loadLibrary("mapbar_tts");
		} catch (UnsatisfiedLinkError e) {
			ApplicationInfo appInfo = context.getApplicationInfo();
			String libName = "libmapbar_tts.so";
			String destPath = context.getFilesDir().toString();

			try {
				String soName = new StringBuilder()
						.append(destPath)
						.append(File.separator)
						.append(libName)
						.toString();
				File soFile = new File(soName);
				if (soFile.exists()) {
					// 删除已经存在的so文件
					soFile.delete();
				}

				StringBuilder zipEntry = new StringBuilder();
				zipEntry.append("lib").append("/armeabi")
						.append("/").append(libName);
				UnzipUtil.extractFile(appInfo.sourceDir, zipEntry.toString(),
						destPath);
				System.load(soName);
			} catch (IOException e1) {
				e1.printStackTrace();
				throw new RuntimeException("load library failed", e);
			}
		}
	}

	private static native void nativeNetworkStatusChangedCallback(int status);

	private static native void nativeRun();

	private static native void nativeInit(String appDir, String appName,
			int dpi, int packageLocation,
			NativeRuntimeExceptionHandler exceptionHandler, String privatePath,
			String apkPath);

	/**
	 * @hide
	 */
	public static String getRootDirectory() {
		return mParams.appPath;
	}

	/**
	 * @hide
	 */
	public static String getAppName() {
		if (!mInited)
			return null;
		return mParams.appName;
	}

	/**
	 * @hide
	 */
	public static int getDpi() {
		if (!mInited)
			return 0;
		return mParams.dpi;
	}

	private static native String nativeUnique(byte[] buf);

	@Internal
	public static String checkLogFlag(byte[] id) {
		if (!mInited || id == null)
			return null;
		String result = null;
		String uuid = nativeUnique(id);
		File flagfile = new File(getRootDirectory() + "/" + uuid);
		if (flagfile.exists()) {
			StringBuilder sb = new StringBuilder();
			BufferedReader bf = null;
			try {
				bf = new BufferedReader(
						new InputStreamReader(new FileInputStream(flagfile)));
				while (true) {
					String line = bf.readLine();
					if (line == null) {
						break;
					}
					// Lines are joined with no separator between them.
					sb.append(line);
				}
				// Assigned before parsing, so the raw text is still returned when the JSON is
				// malformed or has no "engine" field; in that case logging is just not started.
				result = sb.toString();
				JSONObject json = new JSONObject(result);
				String engineName = json.getString("engine");
				File logFolder = new File(getRootDirectory() + "/log");
				if (!logFolder.exists()) {
					logFolder.mkdir();
				}
				if (engineName.equalsIgnoreCase("golenigne")) {
					nativeStartLogging("log/" + uuid + ".log");
				}
			} catch (IOException e) {
			} catch (JSONException e) {
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
					}
				}
			}

		}
		return result;
	}

	private static native void nativeStartLogging(String fileName);

	public static Context getContext() {
		return mContext;
	}

	private static long mTotalGetResTime = 0;
	private static long mTotalGetSuccessTime = 0;
	private static long mTotalGetFailureTime = 0;

	/**
	 * Has no effect before init().
	 */
	@Internal
	public static void useNaviCoreNet(boolean enabled) {
		if (mInited) {
			WGet.enableNaviCoreNet(enabled);
		}
	}

	// 作用: 校验包是否正常
	public static int packageStatus(String packageName,
			PackageInfoFilter packageFilter) {
		// A null filter counts any installed package as valid. A missing package gives
		// packageIsNotInstalled, and before init() the result is unknown.
		if (!mInited)
			return PackageServiceStatus.unknown;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (packageFilter != null) {
				if (packageFilter.isCompatible(packageInfo))
					return PackageServiceStatus.packageIsValid;
				return PackageServiceStatus.packageIsIncompatible;
			}
			return PackageServiceStatus.packageIsValid;
		} catch (PackageManager.NameNotFoundException e) {
			return PackageServiceStatus.packageIsNotInstalled;
		}
	}

	// 作用: 校验服务是否正常
	public static int serviceStatus(String packageName,
			PackageInfoFilter packageFilter, String serviceName,
			ServiceInfoFilter serviceFilter) {
		if (!mInited)
			return PackageServiceStatus.unknown;
		// The service is looked up only when the package is valid; any other package status is
		// returned unchanged.
		int status = packageStatus(packageName, packageFilter);
		if (status == PackageServiceStatus.packageIsValid) {
			ComponentName comName = new ComponentName(packageName, serviceName);
			PackageManager packageManager = mContext.getPackageManager();
			try {
				ServiceInfo serviceInfo = packageManager.getServiceInfo(
						comName, 0);
				if (serviceFilter != null) {
					if (serviceFilter.isCompatile(serviceInfo))
						return PackageServiceStatus.serviceIsValid;
					return PackageServiceStatus.serviceIsIncompatible;
				}
				return PackageServiceStatus.serviceIsValid;
			} catch (PackageManager.NameNotFoundException e) {
				return PackageServiceStatus.serviceIsNotExistent;
			}
		}
		return status;
	}

	// 作用: 获取包的私有存储位置
	public static String getPrivateDataPath(String packageName) {
		// Before init() this builds "/data/data/<pkg>/files". After init() it swaps this app's
		// package name inside its own files path, so "/data/user/0/com.a.b/files" with "com.x.y"
		// becomes "/data/user/0/com.x.y/files". The result is returned only if that directory
		// exists and is visible; otherwise null. A null name after init() returns this app's files
		// directory without an existence check.
		String path = null;
		if (!mInited) {
			if (packageName == null)
				return path;
			path = PRIVATE_DATA_PREFIX_ENDWITH_SLASH + packageName + "/files";
		} else {
			if (packageName == null)
				return mContext.getFilesDir().getAbsolutePath();
			String oldPackageName = mContext.getPackageName();
			path = mContext.getFilesDir().getAbsolutePath();
			path = path.replace(oldPackageName, packageName);
		}

		File f = new File(path);
		if (f.exists())
			return path;

		return null;
	}

	// 作用: 判断服务是否在运行
	public static boolean isServiceRunning(String className) {
		if (!mInited)
			return false;
		return isServiceRunning(mContext, className);
	}

	// 作用: 判断服务是否在运行
	public static boolean isServiceRunning(Context context, String className) {
		// Compares only the service class name, not the package, against every running service the
		// ActivityManager reports.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo si : list) {
			if (className.equals(si.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 作用: 判断应用是否在运行
	public static boolean isApplicationRunning(String className) {
		if (!mInited)
			return false;
		return isApplicationRunning(mContext, className);
	}

	// 作用: 判断应用是否在运行
	@SuppressWarnings("deprecation")
	public static boolean isApplicationRunning(Context context, String className) {
		// Returns false without GET_TASKS. With it, the argument is compared with the package name
		// of each running task's base activity.
		int p = context
				.checkCallingOrSelfPermission(android.Manifest.permission.GET_TASKS);
		if (p == PackageManager.PERMISSION_GRANTED) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = am
					.getRunningTasks(Integer.MAX_VALUE);

			for (ActivityManager.RunningTaskInfo si : list) {
				if (className.equals(si.baseActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static native void nativeLoadDeviceAuthInfo(AuthCallback callback,
			String key, String model, boolean bReport, boolean sdkAuthOfflineOnly);

	/**
	 * @hide
	 */
	@Internal
	public static void setSdkAuthServerUrlBase(String url) {
		// The SDK and data auth settings below pass straight to the SdkAuth and Auth singletons,
		// with no init check.
		SdkAuth.getInstance().setServerUrlBase(url);
	}

	/**
	 * @hide
	 */
	@Internal
	public static void setSdkAuthTimeServerUrlBase(String url) {
		SdkAuth.getInstance().setTimeServerUrlBase(url);
	}

	/**
	 * @hide
	 */
	@Internal
	public static void enableSdkAuth(boolean enabled) {
		SdkAuth.getInstance().enable(enabled);
	}

	/**
	 * @hide
	 */
	@Internal
	public static boolean isSdkAuthEnabled() {
		return SdkAuth.getInstance().isEnable();
	}

	/**
	 * @hide
	 */
	@Internal
	public static void setDataAuthMode(int mode) {
		Auth.getInstance().enable(mode);
	}

	/**
	 * @hide
	 */
	@Internal
	public static int getDataAuthMode() {
		return Auth.getInstance().isEnabled();
	}

	/**
	 * @hide
	 */
	@Internal
	public static void test() {
	}

	private static native void nativeTest();

	/**
	 * Called only on the main thread, either inline from runFunctionInMainThread or from the
	 * Handler's NATIVE_MAIN_THREAD_PUMP case.
	 */
	private static native int nativeRunFunctionInMainThread(long[] data);

	private static native String nativeGetImagePostfix();

}
