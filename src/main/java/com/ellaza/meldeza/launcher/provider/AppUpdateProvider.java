/*
 * Builds GET request URLs under appStoreUrl and hands each one to the inherited getDataFromNet
 * together with a request code. The parser from createResultParser passes the body through
 * untouched, so callers tell the answers apart only by request code: system and public lists
 * arrive as 1 and 5, system and public version checks as 3 and 6, and the launcher self-check as
 * 4.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;

/**
 * 应用商店：应用列表、版本检测、桌面自检。应答原样放在 ProviderResult.getReason() 里（响应码 1）。
 */
public class AppUpdateProvider extends Provider {

	public static final int REQUEST_APP_LIST = 1;
	public static final int REQUEST_APP_VERSION = 3;
	public static final int REQUEST_APP_SYS_CHECK = 4;
	public static final int REQUEST_APP_LIST_PUBLIC = 5;
	public static final int REQUEST_APP_VERSION_PUBLIC = 6;

	/**
	 * 应用商店地址
	 */
	public static String appStoreUrl = "http://appservice.example/appstorewsapi/";

	public AppUpdateProvider(Context context) {
		super(context);
	}

	/**
	 * Gives the path segment that picks the app category: "public" for third-party apps, "system"
	 * otherwise.
	 */
	private static String appType(boolean isPublic) {
		return isPublic ? "public" : "system";
	}

	/**
	 * 功能说明: 查询应用列表
	 * 
	 * @param isPublic
	 *            true 第三方应用 false 系统应用
	 */
	public void searchAppList(boolean isPublic) {
		String url = appStoreUrl + "applist/" + appType(isPublic);
		getDataFromNet(HttpHandler.HttpRequestType.GET,
				isPublic ? REQUEST_APP_LIST_PUBLIC : REQUEST_APP_LIST, -1, url);
	}

	/**
	 * 功能说明: 查询应用的最新版本
	 * 
	 * @param ids
	 *            以逗号分隔的应用 id
	 * @param isPublic
	 *            true 第三方应用 false 系统应用
	 */
	public void searchAppVersion(String ids, boolean isPublic) {
		// Example: ids "12,15" with isPublic true request appStoreUrl + "appversion/public/12,15"
		// under code 6.
		String url = appStoreUrl + "appversion/" + appType(isPublic) + "/" + ids;
		getDataFromNet(HttpHandler.HttpRequestType.GET,
				isPublic ? REQUEST_APP_VERSION_PUBLIC : REQUEST_APP_VERSION, -1, url);
	}

	/**
	 * 功能说明: 桌面自检，查询比 versionCode 新的版本
	 */
	public void searchAppSysCheck(int versionCode, String packageName) {
		String url = appStoreUrl + "syscheck/" + packageName + "/" + versionCode;
		getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_APP_SYS_CHECK, -1, url);
	}

	@Override
	public ResultParser createResultParser() {
		return new AppUpdateParser();
	}

	private class AppUpdateParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int responseCode, String responseStr) {
			ProviderResult mPr = new ProviderResult();
			// A null body yields response code 0 with no reason set; any other body, even an empty
			// one, yields code 1.
			if (responseStr != null) {
				mPr.setReason(responseStr);
				mPr.setResponseStr(responseStr);
				mPr.setResponseCode(1);
				return mPr;
			}
			mPr.setResponseCode(0);
			return mPr;
		}
	}
}
