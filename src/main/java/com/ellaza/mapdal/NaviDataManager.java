/*
 * Wraps the native navigation-data store, which lists entities, refreshes, applies and deletes
 * data, and sets the base URL. init must run first, on the main thread and after NativeEnv is
 * initialized; until then most methods return null, -1 or false, or do nothing. Native events
 * reach Java through one internal listener, which fans each event out to the registered listeners
 * held in a static list. cleanup reverses init and drops all listeners.
 */
package com.ellaza.mapdal;

import android.graphics.Rect;

import java.util.ArrayList;

public class NaviDataManager {
	private static final String TAG = "[NaviDataManager]";

	private static boolean mInited = false;

	/**
	 * The list is static and shared by all instances, but the constructor reassigns it, so
	 * building another instance discards listeners registered earlier.
	 */
	private static ArrayList<NaviDataManager.Listener> mListenerList = null;
	private static Listener mInternalListener = null;

	public NaviDataManager() {
		mListenerList = new ArrayList<NaviDataManager.Listener>();
	}

	private static class SingletonHolder {
		public static final NaviDataManager instance = new NaviDataManager();
	}

	public static NaviDataManager getInstance() {
		return SingletonHolder.instance;
	}

	public void init() throws Exception {
		NativeEnv.enforceMainThread();

		if (!NativeEnv.isInited()) {
			throw new InitializationException("NativeEnv is not initialized, "
					+ "so that BusQuery cann't be initialized!");
		}

		// Only the first init after startup or cleanup creates the forwarding listener and calls
		// nativeInit; later calls just recheck the thread and NativeEnv.
		if (!mInited) {
			mInternalListener = new NaviDataManager.Listener() {
				@Override
				public void onNaviDataManagerEvent(int event, Object data) {
					synchronized (mListenerList) {
						// Iterates a copy so a listener may register or unregister, even itself,
						// during the callback without breaking the loop; the lock is reentrant, so
						// those calls from the same thread do not block.
						for (Listener listener : new ArrayList<Listener>(mListenerList)) {
							listener.onNaviDataManagerEvent(event, data);
						}
					}
				}
			};
			nativeInit(mInternalListener);
			mInited = true;
		}
	}

	public void cleanup() {
		// Does nothing, not even the thread check, unless initialized.
		if (mInited) {
			NativeEnv.enforceMainThread();

			// Cleared first, so guarded methods see the manager as stopped from here on.
			mInited = false;

			synchronized (mListenerList) {
				mListenerList.clear();
			}
			nativeCleanup();
		}
	}

	public boolean isInited() {
		return mInited;
	}

	public void registerListener(Listener listener) {
		if (!mInited || listener == null) {
			return;
		}

		synchronized (mListenerList) {
			// Duplicates are kept: a listener added twice receives each event twice, and one
			// unregister removes only one copy.
			mListenerList.add(listener);
		}
	}

	public void unregisterListener(Listener listener) {
		if (!mInited || listener == null) {
			return;
		}

		synchronized (mListenerList) {
			mListenerList.remove(listener);
		}
	}

	public void setUrlBase(String url) {
		NativeEnv.enforceMainThread();

		if (mInited) {
			nativeSetUrlBase(url);
		}
	}

	public String getUrlBase() {
		return mInited ? nativeGetUrlBase() : null;
	}

	private static native void nativeInit(Listener listener);

	private static native void nativeCleanup();

	private static native void nativeSetUrlBase(String urlBase);

	private static native String nativeGetUrlBase();

	private static native int nativeGetEntityNumber();

	private static native NaviDataEntity nativeGetEntityByIndex(int index);

	private static native NaviDataEntity nativeGetEntityByDataId(String dataId);

	private static native void nativeRefreshDataStore();

	private static native boolean nativeApplyDataById(String dataId);

	private static native boolean nativeApplyDataByIndex(int index);

	private static native void nativeSetPurchasedDataIds(String dataIds);

	private static native void nativeDeleteLocalDataById(String dataId);

	private static native void nativeDeleteLocalDataByIndex(int index);

	public int getEntityNumber() {
		return mInited ? nativeGetEntityNumber() : -1;
	}

	public NaviDataEntity getEntityByIndex(int index) {
		NaviDataEntity entity = null;
		if (mInited) {
			entity = nativeGetEntityByIndex(index);
			// A native entity whose name and dataId are both null means no match, and it is
			// returned as null.
			if (entity.name == null && entity.dataId == null) {
				entity = null;
			}
		}
		return entity;
	}

	public NaviDataEntity getEntityByDataId(String dataId) {
		NaviDataEntity entity = null;
		if (mInited) {
			entity = nativeGetEntityByDataId(dataId);
			if (entity.name == null && entity.dataId == null) {
				entity = null;
			}
		}
		return entity;
	}

	public void refreshDataStore() {
		NativeEnv.enforceMainThread();

		if (mInited) {
			nativeRefreshDataStore();
		}
	}

	public boolean applyData(NaviDataEntity entity) {
		NativeEnv.enforceMainThread();

		// The entity is read only when initialized, so a null entity throws only then.
		return mInited ? nativeApplyDataById(entity.dataId) : false;
	}

	public boolean applyDataByIndex(int index) {
		NativeEnv.enforceMainThread();

		return mInited ? nativeApplyDataByIndex(index) : false;
	}

	public void setPurchasedDataIds(String dataIds) {
		NativeEnv.enforceMainThread();

		if (mInited) {
			nativeSetPurchasedDataIds(dataIds);
		}
	}

	public void deleteLocalData(NaviDataEntity entity) {
		if (mInited) {
			nativeDeleteLocalDataById(entity.dataId);
		}
	}

	public void deleteLocalDataByIndex(int index) {
		NativeEnv.enforceMainThread();

		if (mInited) {
			nativeDeleteLocalDataByIndex(index);
		}
	}

	private static native void _nativeLoadDataStoreFromFile(String packetPath);
	private static native void _nativeSetVersionLimit(int version);
	private static native int _nativeGetVersionLimit();
	private static native int _nativeGetProvinceId(String dataName);
	private static native int _nativeGetTableId(String dataName);
	private static native Rect _nativeGetBoundingBox(int dataId, int tableId);
	
	/**
	 * The underscore methods call native code directly, without the init check the other methods
	 * use.
	 */
	public void _loadDataStoreFromFile(String packetPath) {
		_nativeLoadDataStoreFromFile(packetPath);
	}
	
	public void _setVersionLimit(int version) {
		_nativeSetVersionLimit(version);
	}
	
	public int _getVersionLimit() {
		return _nativeGetVersionLimit();
	}
	
	public int _getProvinceId(String dataName) {
		return _nativeGetProvinceId(dataName);
	}
	
	public int _getTableId(String dataName) {
		return _nativeGetTableId(dataName);
	}
	
	public Rect _getBoundingBox(int provId, int tableId) {
		return _nativeGetBoundingBox(provId, tableId);
	}
	
	public interface Listener {
		public void onNaviDataManagerEvent(int event, Object data);
	}

	public class Event {
		public static final int datastoreRefreshCancel = 0;
		public static final int datastoreRefreshed = 1;
		public static final int datastoreRefreshFailed = 2;
		public static final int dataEntitiesChanged = 3;
		public static final int applyStarted = 4;
		public static final int applyProgressChanged = 5;
		public static final int applySucceed = 6;
		public static final int applyFailed = 7;
	}

	public class ApplyErrorCode {
		public static final int noError = 0;
		public static final int noTmpFile = 1;
		public static final int fileLengthError = 2;
		public static final int md5Error = 3;
		public static final int noTarget = 4;
		public static final int noSource = 5;
		public static final int openDestFailed = 6;
		public static final int attachPatchFailed = 7;
		public static final int commitTransactionFailed = 8;
		public static final int noOperationColumn = 9;
		public static final int copyTableFailed = 10;
		public static final int insertOrUpdateFailed = 11;
		public static final int deleteFailed = 12;
		public static final int tableNameError = 13;
	}
}
