/*
 * Shows the details of one pending app update and lets the user download or install it, and can
 * chain a second app's download after the first. setFilterObj must run first: it fills the labels
 * and stores the URL, name, package name and version that onClick and startDownload later use.
 * hasApk decides between installing a stored APK and downloading. The page's buttons and package
 * name are static, so the static whenInstallEnd can grey out the buttons of the most recently
 * built page once that package finishes installing.
 */
package com.ellaza.meldeza.launcher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.util.FileDownload;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.meldeza.welink.gw.launcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class APPUpdateDetailPage extends BasePage implements View.OnClickListener {
	private TextView pagename, tv_appname, tv_appversion, tv_appspecil, tv_notice;
	private ImageView iv_appicon;
	private Context context;
	/**
	 * Static so whenInstallEnd can reach them without an instance; each new page overwrites them
	 * with its own buttons.
	 */
	private static Button btn_update_cancel, btn_update_download;
	private View view;
	private ActivityInterface aif;

	private String downloadUrl, appname;
	/**
	 * Static for the same reason as the buttons: whenInstallEnd compares the installed package
	 * against it. setFilterObj sets it.
	 */
	private static String packagename;
	private int version_no;
	/**
	 * Filled only when the filter flag is 1; only indexes 0 and 1 are ever read.
	 */
	private List<APPVersionUpdateBean> musicUpdateList; // second app
	private Timer timer;
	private TimerTask task;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private FileDownload fileDownload;
	/**
	 * True when the filter flag was 1, which makes onClick pass downloadListener so that the
	 * second app's download follows the first.
	 */
	private boolean isTwoDownload = false;

	/**
	 * The buttons are re-enabled and set back to full alpha and the normal text colour here,
	 * because a previous page may have left the shared static buttons greyed out through
	 * whenInstallEnd.
	 */
	public APPUpdateDetailPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		this.pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		pagename.setText(R.string.label_app_update_detail);

		tv_appname = (TextView) view.findViewById(R.id.tv_appname);
		tv_appversion = (TextView) view.findViewById(R.id.tv_appversion);
		tv_appspecil = (TextView) view.findViewById(R.id.tv_appspecil);
		tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		iv_appicon = (ImageView) view.findViewById(R.id.iv_appicon);
		btn_update_cancel = (Button) view.findViewById(R.id.btn_update_cancel);
		btn_update_download = (Button) view.findViewById(R.id.btn_update_download);
		btn_update_cancel.setEnabled(true);
		btn_update_download.setEnabled(true);
		btn_update_cancel.setOnClickListener(this);
		btn_update_download.setOnClickListener(this);
		btn_update_cancel.getBackground().setAlpha(255);
		btn_update_download.getBackground().setAlpha(255);
		btn_update_cancel.setTextColor(context.getResources().getColor(R.color.blank));
		btn_update_download.setTextColor(context.getResources().getColor(R.color.blank));

	}

	/**
	 * Acts only when the installed package matches the page's package, ignoring case, and greys
	 * out both buttons (alpha 220, gray text). A null name on either side does nothing.
	 */
	public static void whenInstallEnd(String installedPackageName, Context context) {
		if (installedPackageName != null && packagename != null && installedPackageName.equalsIgnoreCase(packagename)) {
			if (btn_update_cancel != null) {
				btn_update_cancel.setEnabled(false);
				btn_update_cancel.getBackground().setAlpha(220);
				btn_update_cancel.setTextColor(context.getResources().getColor(R.color.gray_color));
			}
			if (btn_update_download != null) {
				btn_update_download.setEnabled(false);
				btn_update_download.getBackground().setAlpha(220);
				btn_update_download.setTextColor(context.getResources().getColor(R.color.gray_color));
			}
		}
	}

	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		// Only action 4 is handled. With flag 1 the tag is a list, and its first entry is shown
		// along with the notice. With any other flag the tag is a single bean. A null or empty
		// list leaves the labels and stored fields unchanged.
		if (filter != null && filter.getAction() == 4) {
			APPVersionUpdateBean appVersionUpdateBean = null;
			if (filter.getFlag() == 1) {
				isTwoDownload = true;
				tv_notice.setVisibility(View.VISIBLE);
				musicUpdateList = (List<APPVersionUpdateBean>) filter.getTag();
				if (musicUpdateList != null && musicUpdateList.size() > 0) {
					appVersionUpdateBean = musicUpdateList.get(0);
				}
			} else {
				isTwoDownload = false;
				tv_notice.setVisibility(View.GONE);
				appVersionUpdateBean = (APPVersionUpdateBean) filter.getTag();
			}
			if (appVersionUpdateBean != null) {
				tv_appname.setText("应用：" + appVersionUpdateBean.getName());
				tv_appversion.setText("版本号：" + appVersionUpdateBean.getVersion_name());
				tv_appspecil.setText(appVersionUpdateBean.getDescription());
				downloadUrl = appVersionUpdateBean.getApk_path();
				appname = appVersionUpdateBean.getName();
				packagename = appVersionUpdateBean.getPackage_name();
				version_no = appVersionUpdateBean.getVersion_no();
				// The download button's caption changes only when a matching APK is already
				// stored. Otherwise it keeps its caption from the layout.
				if (hasApk(packagename, version_no, context)) {
					btn_update_download.setText("现在安装");
				}
				ImageLoader.getInstance().displayImage(appVersionUpdateBean.getIcon_path(), iv_appicon, APPUpdatePage.options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									ImageView imageView = (ImageView) view;
									imageView.setImageBitmap(loadedImage);
								}
							}
						});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only Back, returns to the previous page, and returning true consumes the
		// event.
		aif.showPrevious(null);
		return true;
	}

	// 判断本地是否已经下载
	public static boolean hasApk(String packageName, int version_no, Context context) {
		boolean hasApk = false;
		String filepath = Environment.getExternalStorageDirectory().getPath() + "/" + packageName + version_no + ".apk";
		boolean rightno = false;
		ArrayList<APPVersionUpdateBean> list = (ArrayList<APPVersionUpdateBean>) new SharedPreferencesUtil(context).readObject("shared_app_update_list",
				null);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// The whole list is scanned without breaking out, so any single matching entry is
				// enough.
				if (list.get(i).getPackage_name().equalsIgnoreCase(packageName) && version_no == list.get(i).getDownloadno()) {
					rightno = true;
				}
			}
		}
		File file = new File(filepath);
		if (file.isFile() && file.exists() && rightno) {
			hasApk = true;
		}

		return hasApk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_homepage:
			aif.showJumpPrevious(51, PageManager.PAGE_MAIN_INDEX, null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
		case R.id.btn_update_cancel:
			aif.showPrevious(null);
			break;
		case R.id.btn_update_download:

			// Checking for a stored APK comes before the network check, so an APK that is already
			// downloaded installs even when offline.
			if (hasApk(packagename, version_no, context)) {
				APPUpdatePage.installAPK(context, packagename, version_no);
				return;
			}
			// A network type of 0 is treated as offline: the page shows a toast and starts no
			// download.
			if (Tools.getNetworkType(context) == 0) {
				((MainActivity) context).showToast("请打开网络，以获取安装包信息", Toast.LENGTH_SHORT);
				return;
			}
			// Passing null clears any listener left on the reused FileDownload, so a single
			// download never triggers the second app.
			if (!isTwoDownload) {
				startDownload(downloadUrl, appname, packagename, version_no, null);
			} else {
				startDownload(downloadUrl, appname, packagename, version_no, downloadListener);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only a status of 1 with at least two list entries counts. It schedules the second entry's
	 * download 2000 ms later on a daemon Timer, then moves to the UI thread through the Activity
	 * before calling startDownload.
	 */
	private FileDownload.DownloadListener downloadListener = new FileDownload.DownloadListener() {

		@Override
		public void onStatus(int percent) {
			if (percent == 1) {
				if (musicUpdateList != null && musicUpdateList.size() > 1) {
					// start the second app's download two seconds later on the UI thread
					timer = new Timer(true);
					task = new TimerTask() {
						@Override
						public void run() {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A null listener is passed here, so the chain stops after the
									// second app. The timer and task are cancelled once that
									// download has started.
									startDownload(musicUpdateList.get(1).getApk_path(), musicUpdateList.get(1).getName(), musicUpdateList.get(1).getPackage_name(),
											musicUpdateList.get(1).getVersion_no(), null);
									timer.cancel();
									task.cancel();
								}
							});
						}
					};
					timer.schedule(task, 2000);
				}
			}

		}
	};

	/**
	 * One FileDownload is created lazily and reused, and its listener is replaced on every call,
	 * so the latest caller decides which callback is active.
	 */
	private void startDownload(String url, String name, String packageName, int version_no, FileDownload.DownloadListener listener) {
		if (fileDownload == null) {
			fileDownload = new FileDownload();
		}
		fileDownload.setDownloadListener(listener);
		fileDownload.start(url, context, name, packageName, version_no);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
