/*
 * Checks for a newer build. On connect or resume it compares the current and update versions from
 * the host's connection state. It then either tells the host an update is available or posts a
 * check request to the update server. Requests run through MyHttpHandler on the Handler's thread,
 * and their replies go to UpdateResponseListener, which may start a download. The updating flag
 * blocks repeat requests until clearUpdating() or prepareDirectory() resets it.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.meldeza.android.welink.model.ConnectionState;

import java.io.File;
import java.net.URLEncoder;

public class UpdateChecker {
    private Context context;
    UpdateCallback host;
    private Handler handler;
    private AppConfig config;
    
	private boolean updating;
	
	public UpdateChecker(Context context,UpdateCallback host) {
		this.updating = false;
		this.context = context;
		this.host = host;
		this.handler = new Handler();
		this.config = AppConfig.getInstance(context);
	}

	
	void prepareDirectory() {
		updating = false;
		try {
			//临时文档路径
			File updateDir = new File(AppConfig.getUpdateDir());
			if (!((updateDir.exists()) && (updateDir.isDirectory())))
				updateDir.mkdirs();
			else{
				log("更新目录已经存在.");
			}
		}catch (Exception localException) {}
	}
	
	public final void log(String info) {
		if (host != null)
			host.onLog(info);
	}
	
	/**
	 * mode tells UpdateResponseListener how to treat the reply: 0 for the version check, 1 for the
	 * file download.
	 */
	final void requestAsync(final String url,final int mode,final HttpHandler.HttpRequestType method) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyHttpHandler task = new MyHttpHandler(context);
				task.setRequest(url, method);
				task.setGzip(true);
				task.setHttpHandlerListener(new UpdateResponseListener(
						UpdateChecker.this, mode));
				task.execute();
			}
		});
	}
	
	/**
	 * When the state's update version is newer than the current one, the host is told at once with
	 * no path; otherwise the server is asked.
	 */
	private void checkVersion() {
		ConnectionState state = host.getConnectionState();
		String current = state.getWlVersion();
		log("WeLink Version: " + current);
		String update = state.getUpdateVersion();

		if (!TextUtils.isEmpty(current)) {
			log(current + "," + update);

			if (CommonUtils.isNewerVersion(current, update)) {
				host.onUpdateAvailable(null, true);
				try {Thread.sleep(1000);}catch (Exception e) {}
			} else {
				requestUpdate();
			}
		}
	}
	
	private void requestUpdate() {
		if (!CommonUtils.isNetworkConnected(context)) {
			return ;
		}
		
		if(updating)
			return ;
		
		updating = true;
		// The factory value changes to "GW" only for package names that contain the launcher id
		// below.
		String factory = "mapbar";
		String pname = context.getPackageName();
		if(pname.contains("com.meldeza.welink.gw.launcher")){
			factory = "GW";
		}
		
		try {
			// On SDK 19 with release 4.4.2 the tag appended to the check URL is "19_4_4_2",
			// followed by the factory, project, platform and codec parameters.
			String url = (new StringBuffer(AppConfig.getUpdateCheckUrl()
					+ CommonUtils.getAndroidTag(host.getSdkVersion())))
					.append("&factory=" + URLEncoder.encode(factory,"UTF-8"))
					.append("&project=" + URLEncoder.encode(pname,"UTF-8"))
					.append("&platform=android")
					.append("&codec=" + host.getCodecInfo().getCodec()).toString();
			log(url);
			requestAsync(url, 0, HttpHandler.HttpRequestType.POST);
		} catch (Exception e) {}
	}
	
	void onConnected(String address) {
		checkVersion();
	}
	
	void startUpdate() {
		requestUpdate();
	}


	void clearUpdating() {
		this.updating = false;
	}


	void onResume() {
		checkVersion();
	}
}
