/*
 * Shows a notice with a do-not-remind checkbox and an OK button. Each checkbox tap writes the new
 * choice, together with the app's version name, to the noticeWillShowSetting preferences. OK
 * stores the version in the static field, then opens the Bluetooth warning page when
 * MainActivity.BT_CONNECTED_STATUS is anything but 1, or jumps back to the main index page when it
 * is 1. The static isShowed tracks whether the page is currently visible.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.meldeza.welink.gw.launcher.R;

public class NoticeWarnPage extends BasePage implements View.OnClickListener {
	/**
	 * Starts true and changes only on checkbox taps; pressing OK without touching the checkbox
	 * writes nothing to preferences.
	 */
	private boolean bWillShowed = true;// 是否再次显示本提示页
	private Context context;
	private View view;
	private ActivityInterface aif;
	private CheckBox bt_miss;
	private Button bt_ok;
	public static boolean isShowed=false;
	public static String version;

	public NoticeWarnPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		bt_miss = (CheckBox) view.findViewById(R.id.bt_miss);
		bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_miss.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_miss:// 不再提醒
			// A checked box means the notice should not show again, so the stored flag is the
			// inverse of the checkbox state.
			if (bt_miss.isChecked()) {
				bWillShowed = false;
			} else {
				bWillShowed = true;
			}
			setBNoticeWillShow(context, bWillShowed);
			break;
		case R.id.bt_ok:
			version=getVersion(context);
			if(MainActivity.BT_CONNECTED_STATUS!=1){
				aif.showPage(61,PageManager.PAGE_BT_WARN, null);
			}else{
				aif.showJumpPrevious(61,PageManager.PAGE_MAIN_INDEX, null);
			}
			break;
		}
	}
	
	/**
	 * 获取当前版本号，失败时返回null
	 */
	public static String getVersion(Context context) {
		// Stays null when the package lookup throws, so callers, including the static version
		// field, may receive null.
		String version = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * 保存是否再次显示本提示页及当前版本号
	 */
	static void setBNoticeWillShow(Context context, boolean bWillShowed) {
		SharedPreferences prefs = context.getSharedPreferences(
				"noticeWillShowSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bWillShowed", bWillShowed);
		editor.commit();
		// The version is written with the flag on every checkbox tap, so the preferences always
		// record the version under which the latest choice was made.
		editor.putString("version", getVersion(context));
		editor.commit();
	}
	@Override
	public void viewDidDisappear(int n) {
		isShowed=false;
		super.viewDidDisappear(n);
	}
	
	@Override
	public void viewDidAppear(int n) {
		isShowed=true;
		super.viewDidAppear(n);
	}
}
