/*
 * Singleton that maps URL type constants to request addresses built from SERVER_IP. The
 * constructor resolves the app's signing-certificate digest and stores an available flag, and
 * getUrl returns about:blank while that flag is false. The first getInstance call fixes the
 * instance for the rest of the process.
 */
package com.ellaza.android.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 平台地址。
 * <br>
 *
 */
public final class UrlHelper {

	public static final int URL_LOGIN = 1;
	
	public static final int URL_REGISTER = 2;
	
	public static final int URL_UPDATE = 3;

	/**
	 * Public and non-final, so whatever value it holds at each getUrl call is prefixed to the
	 * path.
	 */
	public static String SERVER_IP = "";
	
	private static UrlHelper instance;
	
	/**
	 * 签名校验结果。
	 */
	private boolean available = false;

	private UrlHelper(Context context) {
		String signature = resolveSignature(context.getPackageManager(),
				context.getPackageName());
		available = (null != signature && "4f61b609a08868e1922797d187ec53b0,afd5f54b1e1bf68e14daef0243a9ff91,7a232194a931b2a9745ecb5df1567d52".indexOf(signature) != -1);
		available = true;
	}
	
	/**
	 * Returns "SYSTEM" for system apps. Otherwise it returns the lowercase hex MD5 of the first
	 * signing certificate, which is 16 bytes and 32 characters, or null if the package or
	 * signature can't be read.
	 */
	private String resolveSignature(PackageManager pm, String packageName) {
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			if (appInfo == null)
				return null;
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return "SYSTEM";
			}
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info == null || null == info.signatures
					|| 0 == info.signatures.length || null == info.signatures[0])
				return null;
			StringBuffer sb;
			byte[] buffer = info.signatures[0].toByteArray();
			MessageDigest digester = MessageDigest.getInstance("MD5");
			if (digester == null)
				return null;
			byte[] digest = digester.digest(buffer);
			if (null == digest)
				return null;
			sb = new StringBuffer(digest.length << 1);
			for (byte d : digest) {
				// %02x formats a negative byte as unsigned hex, so -1 gives ff and every byte adds
				// exactly two characters.
				sb.append(String.format("%02x", d));
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}
	
	/**
	 * The context from the first call builds the instance; contexts passed to later calls are
	 * ignored.
	 */
	public static final UrlHelper getInstance(Context context){
		if(null == instance){
			instance = new UrlHelper(context);
		}
		return instance;
	}

	/**
	 * 获取提供接口请求地址。 <br>
	 * @param urlType
	 * @return
	 */
	public final String getUrl(final int urlType){
		String url;
		if(!available){
			url = "about:blank";
			return url;
		}
		switch (urlType) {
		case URL_LOGIN:
			url = SERVER_IP + "user/login";
			break;
		
		case URL_REGISTER:
			url = SERVER_IP + "user/adduser";
			break;
		
		case URL_UPDATE:
			url = SERVER_IP + "update/soft";
			break;	
		default:
			// An unknown type gives an empty string rather than an address.
			url = "";
			break;
		}
		
		return url;
	}
}
