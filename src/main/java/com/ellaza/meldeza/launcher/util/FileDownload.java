/*
 * Downloads an APK on a background thread while a progress dialog shows how far it has got. start
 * builds the dialog and launches down_file, which streams the URL into a file named after the
 * package. The file is then renamed to package name plus version number plus .apk, and each stage
 * is reported through sendMsg to the handler. The handler updates the dialog, on success records
 * the download and updates the saved update list before installing, and on failure or cancel
 * deletes the file. The static isDowning flag marks that a download, or its failure dialog, is on
 * screen.
 */
package com.ellaza.meldeza.launcher.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.view.APPUpdatePage;
import com.meldeza.welink.gw.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class FileDownload {
	/**
	 * Content length reported by the server and used as the dialog maximum; both sizes are counted
	 * in bytes.
	 */
	private int fileSize;
	private int downLoadFileSize;
	/**
	 * Set by the dialog's cancel button and read by the download loop before each chunk.
	 */
	private boolean cancel = false;
	private Context context;
	private ProgressDialog dialog;
	private String appname;
	private String packagename;
	private int version_no;
	private DownloadListener downloadListener;
	private AlertDialog failDialog;
	public static boolean isDowning = false;
	/**
	 * 应用商店下载记录地址
	 */
	public static String recordDownUrl = "http://appservice.example/appstorewsapi/recorddown/";
	private SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * creates this object. The codes are 0 start, 1 progress, 2 done, -1 failure and -2 cancelled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// No break here: case 0 falls through to case 1, so the first progress values are
				// drawn as soon as the maximum is set.
				case 0:
					dialog.setMax(fileSize);

				case 1:
					dialog.setProgress(downLoadFileSize);
					// For example, 5242880 of 10485760 bytes shows 5.00M/10.00M.
					float all = fileSize / 1024f / 1024f;
					float  percent = downLoadFileSize / 1024f / 1024f;
					dialog.setProgressNumberFormat(String.format("%1$.2fM/%2$.2fM",percent,all));
					break;
				case 2:
					if (sharedPreferencesUtil == null) {
						sharedPreferencesUtil = new SharedPreferencesUtil(context);
					}
					ArrayList<APPVersionUpdateBean> listBean=(ArrayList<APPVersionUpdateBean>) sharedPreferencesUtil.readObject("shared_app_update_list",null);
					if (listBean != null && listBean.size() > 0) {
						for (int i = 0; i < listBean.size(); i++) {
							// Matches the saved update entry by package name, sends the download
							// record for it, and stores version_no as its downloadno before saving
							// the list back.
							if (listBean.get(i).getPackage_name().equalsIgnoreCase(packagename)) {
								RecordDownloadProvider provider = new RecordDownloadProvider(context);
								provider.recordDownload(listBean.get(i));
								provider.setOnProviderListener(recordDownloadListener);
								listBean.get(i).setDownloadno(version_no);
								sharedPreferencesUtil.saveObject("shared_app_update_list", listBean);
								break;
							}
						}
					}
					if(downloadListener!=null) {
					     downloadListener.onStatus(1);
					    }
					dialog.dismiss();
					isDowning = false;
					APPUpdatePage.installAPK(context,packagename, version_no);
					break;

				case -1:
					APPUpdatePage.deleteAPK(packagename, version_no);
					if(downloadListener!=null) {
					     downloadListener.onStatus(2);
					}
					if (dialog != null) {
						dialog.dismiss();
						isDowning = false;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(context.getResources().getString(
							R.string.toast_network_error));
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									failDialog.dismiss();
									isDowning = false;
								}
							});
					failDialog = builder.create();
					failDialog.setCancelable(false);
					failDialog.setCanceledOnTouchOutside(false);
					failDialog.show();
					// Stays true while the failure dialog is showing and clears only when its
					// button is pressed.
					isDowning = true;
					break;
				case -2:
					APPUpdatePage.deleteAPK(packagename, version_no);
					if(downloadListener!=null) {
					     downloadListener.onStatus(3);
					    }
					// Clearing the flag lets this instance run another download later.
					cancel=false;
					break;
				}
			}
			super.handleMessage(msg);

		}
	};

	public void start(final String url, final Context context, String appname,
			final String packagename, final int version_no) {
		this.context = context;
		this.appname = appname;
		this.packagename = packagename;
		this.version_no = version_no;
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
						dialog.dismiss();
						isDowning = false;
					}

				});
		dialog.setMessage("正在下载" + appname);
		dialog.show();
		isDowning = true;
		// The file is written to the root of external storage.
		final String savepath = Environment.getExternalStorageDirectory()
				.getPath();
		new Thread() {

			public void run() {
				try {
					down_file(url, savepath + "/", version_no);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	public void down_file(String url, String path, int version_no)
			throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.setConnectTimeout(3000);
			conn.connect();
			is = conn.getInputStream();
			this.fileSize = conn.getContentLength();
			// A content length of zero, or -1 when unknown, is treated as failure and nothing is
			// written.
			if (fileSize > 0 && is != null) {
				fos = new FileOutputStream(path + packagename);
				byte[] buf = new byte[1024];
				downLoadFileSize = 0;
				sendMsg(0);
				while (!cancel) {
					int numread = is.read(buf);
					if (numread == -1) {
						fos.close();
						File from = new File(path + packagename);
						// For example, package com.example.app at version 7 ends up as
						// com.example.app7.apk.
						File to = new File(path + packagename + version_no
								+ ".apk");
						from.renameTo(to);
						sendMsg(2);
						try {
							is.close();
						} catch (Exception e) {
						}
						return;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					// One progress message is posted for every read of up to 1024 bytes.
					sendMsg(1);// 点击取消就停止下载.
				}
				// Reached only when cancel became true before the end of the stream.
				sendMsg(-2);
			} else {
				sendMsg(-1);
			}
		} catch (Exception ex) {
			// Any exception, including a connect timeout after 3000 ms, is reported as failure -1.
			Log.v("hg", "hg bug ex==" + ex);
			sendMsg(-1);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		;
	}

	public void cancel() {
		cancel = true;
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
        /**
         * onStatus receives 1 after a finished download, 2 after a failure and 3 after a cancel.
         */
        public static interface DownloadListener {
            public void onStatus(int flag) ;
        }
	public DownloadListener getDownloadListener() {
	    return downloadListener;
	}
	public void setDownloadListener(DownloadListener downloadListener) {
	    this.downloadListener = downloadListener;
	}
	/**
	 * The response to the download record request is read and discarded.
	 */
	public OnProviderListener recordDownloadListener = new OnProviderListener() {

		@Override
		public void onProviderResponse(int requestCode, int responseCode,
				ProviderResult result) {
			result.getResponseStr();
		}

		@Override
		public void onReadResponse(int readCount, int totalCount) {
		}
	};

	public class RecordDownloadProvider extends Provider {
		public RecordDownloadProvider(Context context) {
			super(context);
		}

		public MyHttpHandler recordDownload(
				APPVersionUpdateBean appVersionUpdateBean) {
			String app_id = appVersionUpdateBean.getApp_id();
			String app_v_id = appVersionUpdateBean.getApp_v_id();
			// The record URL is recordDownUrl followed by app_id, a slash, and app_v_id.
			String url = recordDownUrl
					+ app_id + "/" + app_v_id;
			return getDataFromNet(HttpHandler.HttpRequestType.GET, 200, -1, url);
		}

		@Override
		public ResultParser createResultParser() {
			return new RecordDownloadParser();
		}

	}

	/**
	 * Any non-null response counts as success with code 1 and is stored as both reason and
	 * response string; a null response gives code 0.
	 */
	private class RecordDownloadParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int responseCode,
				String responseStr) {
			ProviderResult mPr = new ProviderResult();
			if (responseStr != null) {
				try {
					mPr = new ProviderResult();
					mPr.setReason(responseStr);
					mPr.setResponseStr(responseStr);
					mPr.setResponseCode(1);
					return mPr;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mPr.setResponseCode(0);
			return mPr;

		}
	}
}
