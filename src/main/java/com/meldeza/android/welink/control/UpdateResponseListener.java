/*
 * Handles the two requests made by UpdateChecker. For mode 0 it reads a JSON reply and requests
 * the download when data.version is newer than the current version. For mode 1 it writes the
 * response body to the update file and passes that path to the host. Non-200 replies and any parse
 * or write error are ignored.
 */
package com.meldeza.android.welink.control;

import com.ellaza.android.net.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

class UpdateResponseListener implements HttpHandler.HttpHandlerListener {
	private UpdateChecker checker;
	private int mode;

	UpdateResponseListener(UpdateChecker checker,int mode) {
		this.checker = checker;
		this.mode = mode;
	}

	@Override
	public void onResponse(int status, String result,
			byte[] pData) {
		checker.log("Net: " + status + "," + result);
		if (status == 200) {
			if (mode == 0) {// request update
				String data = "";
				if (pData != null) {
					try {data = new String(pData, "utf-8");} catch (UnsupportedEncodingException e) {}
				}

				try {
					checker.log(data);
					JSONObject jobj = new JSONObject(data);
					// Expects {"status": true, "data": {"url": ..., "version": ...}}; a missing
					// key throws, and handling ends silently.
					if (jobj.getBoolean("status")) {
						JSONObject update = jobj
								.getJSONObject("data");
						if (update != null) {
							String download = update.getString("url");
							String remote = update.getString("version");

							if (CommonUtils.isNewerVersion(checker.host.getConnectionState().getWlVersion(),remote)) {
								String url = (AppConfig.getDownloadBaseUrl() + download + "?filename="+ CommonUtils.getAndroidTag(checker.host.getSdkVersion()));
								checker.log(url);

								checker.requestAsync(url,1, HttpHandler.HttpRequestType.GET);
							}
						}
					}
				} catch (Exception e) {}
			} else if (mode == 1) {
				// receive and save

				try {
					String path = AppConfig.getUpdateDir() + File.separator + AppConfig.getUpdateFileName();
					checker.log("welink临时文件路径: " + path);
					File file = new File(path);
					
					// An earlier download is replaced, so the host gets the bytes from this
					// response.
					if (file.exists() && file.isFile()) {
						file.delete();
					}

					file.createNewFile();
					FileOutputStream _out = new FileOutputStream(file);
					
					_out.write(pData);
					_out.flush();
					_out.close();

					checker.host.onUpdateAvailable(path,false);

				} catch (Exception e) {
				}

			}
		}
	}
}
