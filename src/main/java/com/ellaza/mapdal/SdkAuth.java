/*
 * Reports the licence state kept by the native layer: update and expiry times and a permission bit
 * mask. Each value is read through a native method only when NativeEnv reports it is initialised;
 * otherwise a zeroed DateTime or 0 is returned. It also turns error codes and permission masks
 * into English text. Its debug methods only log a warning. One instance is created lazily through
 * a holder class, and the ErrorCode and Permission constants supply the values the two converters
 * test.
 */
package com.ellaza.mapdal;

/**
 * 授权检查<br/>
 * Sdk权限往往和实际购买授权书所允许的产品权限一致，
 * 例如：允许地图和POI查询功能、不允许导航、位置服务等。<br/>
 * Sdk权限一般都有一个失效时间来为代表，该时间代表使用授权书可使用的最大时间，<br/>
 * 比如最多允许激活多少部设备，或者激活后往后使用多长时间。<br/>
 */
public class SdkAuth {
	private static final String TAG = "[SdkAuth]";
	/**
	 * 权限错误代码<br/>
	 * 这里取平台的全部错误码。<br/>
	 */
	public class ErrorCode {
		/**
		 * 没有权限错误
		 */
		public final static int none = 0x0;
		
		/**
		 * 密钥不匹配
		 */
		public final static int keyIsMismatch = 0xc9;
		
		/**
		 * 网络不可用
		 */
		public final static int netWorkIsUnavailable = 0x12d;
		
		/**
		 * 授权已经过期
		 */
		public final static int expired = 0x12e;
		
		/**
		 * 密钥不正确
		 */
		public final static int keyIsInvalid = 0x12f;
		
		/**
		 * 当前版本没有权限使用此API
		 */
		public final static int noPermission = 0x130;
		
		/**
		 * 丢失用户许可证
		 */ 
		public final static int licenseMissing = 0x131;
		
		/**
		 * 读取设备ID错误
		 */ 
		public final static int deviceIdReaderError = 0x132;
		
		/**
		 * 读写许可证错误
		 */ 
		public final static int licenseIoError = 0x133;
		
		/**
		 * 许可证格式错误 
		 */
		public final static int licenseFormatError = 0x134;
		
		/**
		 * 设备ID与许可证写入的设备ID不匹配
		 */
		public final static int licenseDeviceIdMismatch = 0x135;
		
		/**
		 * 中间层的错误
		 */
		public final static int otherError = 0x190;
		
		/**
		 * 网络请求返回的数据有问题
		 */
		public final static int networkContentError = 0x191;
		
		/**
		 * 达到激活最大限度
		 */
		public final static int keyUpLimit = 0x192;
	};
	
	/**
	 * 对平台的权限标识作转换
	 */
	public class Permission {
		/**
		 * 位置权限
		 */
		public static final int location = 1<<3;
		/**
		 * 导航权限
		 */
		public static final int navi = 1<<2;
		/**
		 * POI查询
		 */
		public static final int poiquery = 1<<1;
		/**
		 * 地图权限
		 */
		public static final int map = 1<<0;
		/**
		 * 交通权限
		 */
		public static final int bus = 1<<4;
	};
	
	private static boolean mInited = false;

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialisation makes that happen once even across threads.
	 */
	private static class SingletonHolder {
	     public final static SdkAuth instance = new SdkAuth();
	}
	 
	// 使用唯一的构造函数
	private SdkAuth() {}
	 
	/**
	 * 获取SdkAuth的单实例，获取实例全局同步的<br/>
	 * @return 返回单例的句柄
	 */
	public static SdkAuth getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * 判断初始化是否成功
	 * @return 初始化是否成功
	 */
	public boolean isInited() {
		return mInited;
	}
	
	/**
	 * 获取授权的更新时间，返回的是DateTime
	 * @return 获取授权的更新时间
	 */
	public DateTime getUpdateTime() {
		// Without native init this returns a DateTime with all six fields 0 instead of calling
		// native code; getExpiredTime does the same.
		return NativeEnv.isInited() ? nativeGetUpdateTime() : new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
	}
	
	/**
	 * 获取当前授权对应的权限
	 * @return 当前授权对应的权限
	 */
	public int getPermissions() {
		// 0 means no permission bits set; the bit meanings are the Permission constants.
		return NativeEnv.isInited() ? nativeGetPermissions() : 0x0;
	}
	
	/**
	 * 获取授权的过期时间，返回的是DateTime
	 * @return 获取授权的过期时间
	 */
	public DateTime getExpiredTime() {
		return NativeEnv.isInited() ? nativeGetExpiredTime() : new DateTime((short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
	}
	
	/**
	 * 设置服务器地址（调试接口，当前版本仅输出警告）
	 * @param serverUrl	服务器地址
	 */
	@Internal
	void setServerUrlBase(String serverUrl) {
		// Ignores its argument and only logs; the two debug setters below behave the same way.
		Logger.w(TAG, "[setServerUrlBase] Use a debug API in release mode!");
	}
	
	/**
	 * 设置时间服务器地址（调试接口，当前版本仅输出警告）
	 * @param serverUrl	服务器地址
	 */
	@Internal
	void setTimeServerUrlBase(String serverUrl) {
		Logger.w(TAG, "[setTimeServerUrlBase] Use a debug API in release mode!");
	}
	
	/**
	 * 设置授权永远有效（调试接口，当前版本仅输出警告）
	 * @param enable	指定是否有效
	 */
	@Internal
	void enable(boolean enable) {
		Logger.w(TAG, "[enable] Use a debug API in release mode!");
	}
	
	/**
	 * 当前授权是否能够永远有效（调试接口，当前版本总是返回true）
	 * @return	授权是否达到永远有效的状态
	 */
	@Internal
	public boolean isEnable() {
		Logger.w(TAG, "[isEnable] Use a debug API in release mode!");
		
		// Returns true whatever the native state.
		return true;
	}
	
	/**
	 * 错误码转换成字符串
	 * @param errCode	错误码
	 * @return 转换后的字符串
	 */
	public String errorCodeToString(int errCode) {
		// Each ErrorCode constant maps to a fixed English message and any other value to Unknown
		// Error. Before native init every code gives Uninitialized!. The names work as case labels
		// because they are compile-time int constants.
		String errorString = "";
		
		if (NativeEnv.isInited()) {
			StringBuilder sb = new StringBuilder();
	
			switch (errCode) {
			case ErrorCode.none:
				sb.append("None");
				break;
			case ErrorCode.keyIsMismatch:
				sb.append("Key is mismatch");
				break;
			case ErrorCode.netWorkIsUnavailable:
				sb.append("Network is unavaliable");
				break;
			case ErrorCode.expired:
				sb.append("License is expired");
				break;
			case ErrorCode.keyIsInvalid:
				sb.append("Key is invalid");
				break;
			case ErrorCode.noPermission:
				sb.append("No permission");
				break;
			case ErrorCode.licenseMissing:
				sb.append("License is missing");
				break;
			case ErrorCode.deviceIdReaderError:
				sb.append("Error on reading device ID");
				break;
			case ErrorCode.licenseIoError:
				sb.append("Error on reading/writing license");
				break;
			case ErrorCode.licenseFormatError:
				sb.append("The format of license is error");
				break;
			case ErrorCode.licenseDeviceIdMismatch:
				sb.append("Device ID is mismatch");
				break;
			case ErrorCode.keyUpLimit:
				sb.append("Activation limit reached");
				break;
			case ErrorCode.otherError:
				sb.append("Other error");
				break;
			case ErrorCode.networkContentError:
				sb.append("Content from internet is error");
				break;
			default:
				sb.append("Unknown Error");
				break;
			}
			errorString = sb.toString();
		} else {
			errorString = "Uninitialized!";
		}
		
		return errorString;
	}
	
	/**
	 * 权限转换成字符串
	 * @param permission	权限
	 * @return 转换后的字符串
	 */
	public String permissionsToString(int permission) {
		// Before native init the result is the empty string rather than a message.
		String permissionsString = "";
		
		if (NativeEnv.isInited()) {
			StringBuilder sb = new StringBuilder();
			
			// Bits are tested in the order location, navigation, map, POI, bus, matching the
			// Permission constants, and each name but BusQuery gets a trailing comma. Example: 0x5
			// sets navigation and map and yields Navigation,Map once the final comma is cut.
			if ((permission & 0x8) == 0x8)
				sb.append("LocationServices,");
			if ((permission & 0x4) == 0x4)
				sb.append("Navigation,");
			if ((permission & 0x1) == 0x1)
				sb.append("Map,");
			if ((permission & 0x2) == 0x2)
				sb.append("POIQuery,");
			if ((permission & 0x10) == 0x10) {
				sb.append("BusQuery");
			}
	
			// An empty builder means none of the five bits matched, e.g. 0x20, giving No
			// Permissions; otherwise a trailing comma is removed, and it is absent only when
			// BusQuery was the last name appended.
			if (sb.length() > 1) {
				// 如果最后一个字符为逗号
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.setLength(sb.length() - 1);
				}
			} else {
				sb.append("No Permissions");
			}
	
			permissionsString = sb.toString();
		}
		
		return permissionsString;
	}
	
	/**
	 * Implemented in native code; the getters above call these only after NativeEnv.isInited()
	 * returns true.
	 */
	private static native DateTime nativeGetUpdateTime();
	private static native DateTime nativeGetExpiredTime();
	private static native int nativeGetPermissions();
	private static native void nativeSetServerUrlBase(String baseurl);
	private static native void nativeSetTimeServerUrlBase(String baseurl);
	private static native void nativeEnable(boolean enable);
	private static native boolean nativeIsEnable();
}
