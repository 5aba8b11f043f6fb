/*
 * Singleton wrapper over native licence checks. init needs NativeEnv to be initialized first and
 * sets the shared mInited flag. Most other methods check that flag and, when it is false, skip the
 * native call and return a default (noPermission, false, an empty array, "" or null). Most native
 * calls are preceded by NativeEnv.enforceMainThread. enable and isEnabled run without the flag
 * check. cleanup clears the flag so init can run again.
 */
package com.ellaza.mapdal;

import android.text.TextUtils;

/**
 * 鉴权管理类.
 */
public final class Auth {

	private static final String TAG = "[Auth]";

	/**
	 * 授权相关错误码定义类
	 */
	public class Error {
		/**
		 * 无错误 
		 */
		public static final int none = 0;
		/**
		 * 读取设备码错误
		 */
		public static final int deviceIdReaderError = 1;
		/**
		 * 授权文件IO错误
		 */
		public static final int licenseIoError = 2;
		/**
		 * 授权文件格式错误
		 */
		public static final int licenseFormatError = 3;
		/**
		 * 授权未下载
		 */
		public static final int licenseMissing = 4;
		/**
		 * 授权与App版本不匹配
		 */
		public static final int licenseIncompatible = 5;
		/**
		 * 未被授权设备
		 */
		public static final int licenseDeviceIdMismatch = 6;
		/**
		 * 授权已过期
		 */
		public static final int expired = 7;
		/**
		 * 无权使用对应组件
		 */
		public static final int noPermission = 8;
		/**
		 * 其它错误
		 */
		public static final int otherError = 9;
		/**
		 * 数据版本时间限制
		 */
		public static final int dataVersionLimit = 10;
		/**
		 * 数据发布时间和授权时间不匹配
		 */
		public static final int datatimeMismatch = 11;
	}

	/**
	 * Inner non-static class, so each instance is tied to the Auth singleton; it is built only by
	 * getLimitations.
	 */
	public class Limitations {
		public NaviDataVersion version;
		
		Limitations(NaviDataVersion _version) {
			version = _version;
		}
		
	}
	
	/**
	 * SUCC and FAILED are the values a listener can expect in onCompletion's result argument.
	 */
	public interface Listener {
		
		int SUCC = 0;
		int FAILED = 1;
		
		/**
		 * 授权回调函数
		 * @param result 授权服务返回的结果
		 * @param errorCode 授权更新服务失败时的错误码
		 */
		void onCompletion(int result, int errorCode);
		
	}
	
	/**
	 * Bit flags that combine with OR; all is 1 | 2 | 4 = 7.
	 */
	public class AuthDisable {
		/**
		 * 取消所有的禁用
		 */
		public static final int none = 0;
		/**
		 * 禁用设备ID的检查
		 */
		public static final int skipDeviceId = 1;
		/**
		 * 禁用APPNAME的检查
		 */
		public static final int skipAppName = 2;
		/**
		 * 禁用其它检查
		 */
		public static final int other = 4;
		/**
		 * 禁用所有检查
		 */
		public static final int all = skipDeviceId | skipAppName | other;
	}
	
	private Auth() {
	}
	
	/**
	 * Static, so it is shared by the singleton and every method that checks it.
	 */
	private static boolean mInited = false;

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
	 * initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		public static final Auth instance = new Auth();
	}

	public static Auth getInstance() {
		return SingletonHolder.instance;
	}

	public boolean isInited() {
		return mInited;
	}

	public int init(String serialNumber, String config) throws Exception {
		// Checked before any state changes, so a failed call leaves mInited false.
		if (!NativeEnv.isInited()) {
			throw new InitializationException("NativeEnv is not initialized"
					+ ", so that Auth cann't be initialized!");
		}
		int ret = 0;
		if (!mInited) {
			// determine the device id type from its format
 			int type = 1;
			if (serialNumber != null) {
				String[] segs = serialNumber.split("-");
				if (segs.length == 3 && segs[0].length() == 2 &&
						segs[1].length() == 6 && segs[2].length() == 6) {
					type = 3;
				}
				else if (segs.length == 1) {
					type = 2;
				}
			}
			// Both strings are lowercased before reaching native code.
			ret = nativeInit(serialNumber.toLowerCase(), type, config.toLowerCase());
			// Set whatever nativeInit returns, so any later init call is refused until cleanup.
			mInited = true;
		} else {
			// A repeat init skips native code and reports otherError.
			ret = Error.otherError;
		}
		return ret;
	}
	
	/**
	 * 检查SD 卡的 ID 是否统一
	 * @param ids
	 * @return
	 */
	private boolean checkSDCardIdUniformity(String[] ids) {
		// Expects segments of 6, 2 and 6 characters; an empty array counts as uniform.
		boolean uniform = true;
		for(int idx = 0; idx < ids.length; idx++) {
			String[] serialNumbers = ids[idx].split("-");
			if(serialNumbers.length != 3 || serialNumbers[0].length() != 6 || serialNumbers[1].length() != 2 || serialNumbers[2].length() != 6) {
				uniform = false;
				break;
			}
			
		}
		return uniform;
	}
	
	public void cleanup() {
		if (mInited) {
			// The flag is cleared before native cleanup, so calls made during cleanup take their
			// uninitialized defaults.
			mInited = false;
			nativeCleanup();
		}
	}
	
	public void setListener(Listener listener) {
		if (mInited) {
			NativeEnv.enforceMainThread();
			nativeSetListener(listener);
		}
	}

	public void updateLicense() {
		if (mInited) {
			NativeEnv.enforceMainThread();
			nativeUpdateLicense();
		}
	}
	
	public void updateLicenseWithParamString(String param) {
		if (mInited) {
			NativeEnv.enforceMainThread();
			nativeUpdateLicenseWithParamString(param);
		}
	}

	/**
	 * 设置URL Base
	 * @param url 服务器地址
	 */
	public void setServerUrlBase(String url) {
		if (mInited) {
			NativeEnv.enforceMainThread();
			nativeSetServerUrlBase(url);
		}
	}
	
	public boolean dataIsAvailable(String dataTypeName) {
		boolean ret = false;
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeDataIsAvailable(dataTypeName);
		}
		return ret;
	}

	public int getDataPermissionState(String dataTypeName) {
		int ret = Error.noPermission;
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeGetDataPermissionState(dataTypeName);
		}
		return ret;
	}
	
	public int getDataInfo(String dataTypeName, DataInfo dataInfo) {
		int ret = Error.noPermission;
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeGetDataInfo(dataTypeName, dataInfo);
		}
		return ret;
	}
	
	public DataInfo[] getAllDataInfo() {
		DataInfo[] ret = new DataInfo[0];
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeGetAllDataInfo();
		}
		return ret;
	}
	
	public int checkLicense() {
		// 9 is Error.otherError, returned when not initialized.
		int ret = 9;
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeCheckLicense();
		}
		return ret;
	}

	public boolean reloadLicense(String path) {
		boolean ret = false;
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeReloadLicense(path);
		}
		return ret;
	}
	
	public String getLicenseUpdateTime() {
		String ret = "";
		if (mInited) {
			NativeEnv.enforceMainThread();
			ret = nativeGetLicenseUpdateTIme();
			// Turns a null or empty native result into "".
			if (TextUtils.isEmpty(ret)) {
				ret = "";
			}
		}
		return ret;
	}
	
	public void enable(int bDisable) {
		NativeEnv.enforceMainThread();
		nativeEnable(bDisable);
	}
	
	public int isEnabled() {
		int ret = 0;
		NativeEnv.enforceMainThread();
		ret = nativeIsEnabled();
		return ret;
	}
	
	public Limitations getLimitations() {
		Limitations ret = null;
		// Here the thread check runs before the mInited check.
		NativeEnv.enforceMainThread();
		if (mInited) {
			// Empty version filled in by native code; Limitations is returned only when that call
			// reports success.
			NaviDataVersion ndv = new NaviDataVersion(null, 0, 0, 0);
			boolean bRet = nativeGetLimitDataVersion(ndv);
			if (bRet) {
				ret = new Limitations(ndv);
			}
		}
		return ret;
	}
	
	private static native int nativeInit(String serialNumber, int type, String config);
	
	private static native void nativeCleanup();
	
	private static native void nativeSetListener(Listener listener);
	
	private static native void nativeUpdateLicense();

	private static native void nativeUpdateLicenseWithParamString(String param);

	private static native void nativeSetServerUrlBase(String url);
	
	private static native boolean nativeDataIsAvailable(String dataTypeName);
	
	private static native int nativeGetDataPermissionState(String dataTypeName);
	
	private static native int nativeGetDataInfo(String dataTypeName, DataInfo dataInfo);
	
	private static native DataInfo[] nativeGetAllDataInfo();

	private static native int nativeCheckLicense();

	private static native boolean nativeReloadLicense(String path);

	private static native String nativeGetLicenseUpdateTIme();
	
	private static native void nativeEnable(int bDisable);
	
	private static native int nativeIsEnabled();
	
	private static native boolean nativeGetLimitDataVersion(NaviDataVersion ndv);

}
