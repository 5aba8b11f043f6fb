/*
 * Lists the pending app updates stored in shared preferences and lets the user update them one at
 * a time, open the detail page, or update all of them in sequence. resetList rebuilds the list and
 * the layout visibility from the stored list. It runs when the page is built and again whenever
 * BootReceiver reports an install. Update-all walks the list through the shared count index:
 * allDownload either installs an APK that is already stored or starts a download, and a listener
 * then advances count. installAPK and the display options are also used by APPUpdateDetailPage.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.provider.BootReceiver;
import com.ellaza.meldeza.launcher.util.FileDownload;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.meldeza.welink.gw.launcher.R;

import java.io.File;
import java.util.ArrayList;

public class APPUpdatePage extends BasePage implements View.OnClickListener {
	private MListView lv_update;
	private TextView pagename;
	private LinearLayout ll_noupdate, ll_hasupdate;
	private Context context;
	private View view;
	private Button btn_updateAll;
	private ArrayList<APPVersionUpdateBean> appUpdateList;
	/**
	 * Static and created only by the first page instance; later instances reuse it.
	 */
	private static SharedPreferencesUtil sharedPreferencesUtil;
	private ListAdapter listAdapter;
	/**
	 * Index of the entry currently being processed by update-all. It is shared by allDownload and
	 * both listeners, and every status callback advances it.
	 */
	private int count = 0;
	private RelativeLayout rl_setting_update_all;
	private ActivityInterface aif;
	/**
	 * Also used by APPUpdateDetailPage. A placeholder is shown while loading and on a missing or
	 * failed icon, with no memory or disk cache.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_setting_about)
			.showImageForEmptyUri(R.drawable.iv_setting_about)
			.showImageOnFail(R.drawable.iv_setting_about)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(-1, 5))
			.build();

	public APPUpdatePage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}

		// The install listener is set through a static setter, so the newest page's resetList is
		// the one refreshed after an install.
		new BootReceiver();
		BootReceiver.setListener(new BootReceiver.InstallListener() {

			@Override
			public void onInstalled() {
				resetList();
			}
		});
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		lv_update = (MListView) view.findViewById(R.id.lv_update);
		pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		pagename.setText(R.string.label_app_update);
		ll_noupdate = (LinearLayout) view.findViewById(R.id.ll_noupdate);
		ll_hasupdate = (LinearLayout) view.findViewById(R.id.ll_hasupdate);

		btn_updateAll = (Button) view.findViewById(R.id.btn_updateAll);
		btn_updateAll.setOnClickListener(this);
		rl_setting_update_all = (RelativeLayout) view.findViewById(R.id.rl_setting_update_all);

		resetList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_homepage:
			aif.showJumpPrevious(5, PageManager.PAGE_MAIN_INDEX, null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
		case R.id.btn_updateAll:
			// the launcher itself is skipped here and handled after the others
			if (appUpdateList.get(0).getPackage_name().equalsIgnoreCase("com.meldeza.welink.gw.launcher")) {
				count = 1;
				allDownload(launcherListener);
			} else {
				count = 0;
				allDownload(normalListener);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same path formula as hasApk and installAPK, and deletes only if a regular file
	 * exists there.
	 */
	public static void deleteAPK(String packagename, int version_no) {
		String filepath = Environment.getExternalStorageDirectory().getPath() + "/" + packagename + version_no + ".apk";
		File file = new File(filepath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Opens the system installer with ACTION_VIEW on a file URI for the APK at the storage root,
	 * named by package plus version.
	 */
	public static void installAPK(Context context, String packagename, int version) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/" + packagename + version + ".apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * An entry that is already stored is installed right away and the method recurses to the next
	 * index, because no download callback would come to advance count. Otherwise one download
	 * starts, and the listener continues the walk.
	 */
	private void allDownload(FileDownload.DownloadListener downloadListener) {
		if (APPUpdateDetailPage.hasApk(appUpdateList.get(count).getPackage_name(), appUpdateList.get(count).getVersion_no(), context)) {
			installAPK(context, appUpdateList.get(count).getPackage_name(), appUpdateList.get(count).getVersion_no());
			count++;
			if (count < appUpdateList.size()) {
				allDownload(downloadListener);
			}

		} else {
			FileDownload fileDownload = new FileDownload();
			fileDownload.setDownloadListener(downloadListener);
			fileDownload.start(appUpdateList.get(count).getApk_path(), context, appUpdateList.get(count).getName(), appUpdateList.get(count)
					.getPackage_name(), appUpdateList.get(count).getVersion_no());
		}
	}

	private FileDownload.DownloadListener normalListener = new FileDownload.DownloadListener() {
		@Override
		public void onStatus(int percent) {
			// count goes up before the status is checked, so any callback moves the index, and
			// only a status of 1 starts the next entry.
			count++;
			if (percent == 1) {
				if (count < appUpdateList.size()) {
					allDownload(normalListener);
				}
			}
		}
	};

	private FileDownload.DownloadListener launcherListener = new FileDownload.DownloadListener() {

		@Override
		public void onStatus(int percent) {
			// Same stepping as normalListener, except that once the index passes the end, the
			// launcher at index 0 is installed if it is stored, or downloaded without a listener.
			count++;
			if (percent == 1) {
				if (count < appUpdateList.size()) {
					allDownload(launcherListener);
				} else {
					if (APPUpdateDetailPage.hasApk(appUpdateList.get(0).getPackage_name(), appUpdateList.get(0).getVersion_no(), context)) {
						installAPK(context, appUpdateList.get(0).getPackage_name(), appUpdateList.get(0).getVersion_no());
					} else {
						FileDownload fileDownload = new FileDownload();
						fileDownload.start(appUpdateList.get(0).getApk_path(), context, appUpdateList.get(0).getName(), appUpdateList.get(0)
								.getPackage_name(), appUpdateList.get(0).getVersion_no());

					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		aif.showPrevious(null);
		return true;
	}

	/**
	 * Reads the same preferences key that hasApk checks. A missing list becomes an empty one, so
	 * the adapter's count is 0 instead of failing.
	 */
	private void resetList() {
		ArrayList<APPVersionUpdateBean> updateList = (ArrayList<APPVersionUpdateBean>) sharedPreferencesUtil.readObject("shared_app_update_list",
				null);
		if (updateList != null) {

			appUpdateList = updateList;

		} else {
			appUpdateList = new ArrayList<APPVersionUpdateBean>();
		}
		// The check on every view guards the call from the install listener in case the views are
		// not set up yet.
		if (ll_noupdate != null && ll_hasupdate != null && rl_setting_update_all != null && lv_update != null) {
			if (appUpdateList != null && appUpdateList.size() != 0) {
				ll_noupdate.setVisibility(View.GONE);
				ll_hasupdate.setVisibility(View.VISIBLE);
				// Update-all is shown only when there are two or more entries.
				if (appUpdateList.size() > 1) {
					rl_setting_update_all.setVisibility(View.VISIBLE);
				} else {
					rl_setting_update_all.setVisibility(View.GONE);
				}

			} else {
				ll_noupdate.setVisibility(View.VISIBLE);
				ll_hasupdate.setVisibility(View.GONE);
			}
			listAdapter = new ListAdapter(context);
			lv_update.setAdapter(listAdapter);
		}

	}

	public class ListAdapter extends MListViewAdapter {

		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appUpdateList != null ? appUpdateList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as the item, and getView reads the bean directly from
			// appUpdateList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Views are recycled through ViewHolder tags, and the icon, name, captions and listeners
		 * are set again on every call, so a reused row never keeps an earlier entry's data.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final APPVersionUpdateBean appVersionUpdateBean = appUpdateList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_setting_update_item, null);
				holder.iv_update_appicon = (ImageView) convertView.findViewById(R.id.iv_update_appicon);
				holder.tv_update_appname = (TextView) convertView.findViewById(R.id.tv_update_appname);
				holder.btn_update = (Button) convertView.findViewById(R.id.btn_update);
				holder.btn_update_detail = (Button) convertView.findViewById(R.id.btn_update_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(appVersionUpdateBean.getIcon_path(), holder.iv_update_appicon, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(loadedImage);
							}
						}
					});
			holder.tv_update_appname.setText(appVersionUpdateBean.getName());
			// The caption is picked from hasApk when the row is drawn; the click handler runs the
			// check again because the file may have changed since then.
			if (APPUpdateDetailPage.hasApk(appVersionUpdateBean.getPackage_name(), appVersionUpdateBean.getVersion_no(), context)) {
				holder.btn_update.setText("立即安装");
			} else {
				holder.btn_update.setText("更新");
			}
			holder.btn_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (APPUpdateDetailPage.hasApk(appVersionUpdateBean.getPackage_name(), appVersionUpdateBean.getVersion_no(), context)) {
						installAPK(context, appVersionUpdateBean.getPackage_name(), appVersionUpdateBean.getVersion_no());
					} else {
						FileDownload fileDownload = new FileDownload();
						fileDownload.start(appVersionUpdateBean.getApk_path(), context, appVersionUpdateBean.getName(), appVersionUpdateBean
								.getPackage_name(), appVersionUpdateBean.getVersion_no());
					}
				}
			});
			holder.btn_update_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FilterObj filter = new FilterObj();
					// Action 4 with the bean as a single tag makes
					// APPUpdateDetailPage.setFilterObj show this entry alone, with the notice
					// hidden unless the filter flag is 1.
					filter.setAction(4); // 二级页面
					filter.setTag(appVersionUpdateBean);
					aif.showPage(5, PageManager.PAGE_UPDATE_DETAIL_INDEX, filter);

				}
			});

			// The row's view id is set to its list position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_update_appicon;
			TextView tv_update_appname;
			Button btn_update, btn_update_detail;
		}
	}
}
