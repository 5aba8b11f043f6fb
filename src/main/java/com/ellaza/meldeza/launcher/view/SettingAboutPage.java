/*
 * Fills a settings about page with the app's version name and, when one is reported, the engine
 * version from WLMuManager. The back button and any key return to the previous page, and the home
 * button jumps to the main index page.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.gw.launcher.R;

public class SettingAboutPage extends BasePage implements View.OnClickListener{
	private Context context;
	private View view;
	private ActivityInterface aif;
	private TextView versionName,engineVersionName,pagename;
	public SettingAboutPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		versionName=(TextView)view.findViewById(R.id.text_version);
		engineVersionName = (TextView)view.findViewById(R.id.text_engineVersion);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		
		pagename=(TextView) view.findViewById(R.id.tv_setting_pagename);
		pagename.setText(R.string.label_setting_about);
		// This class's getVersion returns an empty string on failure, so the label then ends in a
		// bare v.
		versionName.setText("版本号：v"+getVersion(context));
		
		String EngineVersion = WLMuManager.getInstance(context).getEngineVersion();
		// A null or blank engine version leaves the label as the layout defines it.
		if(EngineVersion!=null && !"".equals(EngineVersion.trim())){
			engineVersionName.setText("引擎号："+EngineVersion);
		}
		
	}
	/**
	 * 获取当前版本号
	 */
	public static String getVersion(Context context)
	{
		// Unlike NoticeWarnPage.getVersion, the fallback is an empty string, so a failed lookup
		// does not put the word null into the label.
		String version="";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version= pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_homepage:
			// Jumps with code 35 to the main index page instead of stepping back one page.
			aif.showJumpPrevious(35, PageManager.PAGE_MAIN_INDEX, null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		aif.showPrevious(null);
		return true;
	}
}
