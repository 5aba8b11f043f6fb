/*
 * Shows five message-notification switches, each backed by one SharedPreferences key holding "0"
 * or "1". The constructor reads every key and draws its button. Each tap flips the stored value
 * through saveStatus and redraws only that button. Unset keys count as "0", except
 * shared_setting_message_duanxiaoxi_zhijie_yuyin_bofang, which counts as "1". The back and home
 * buttons leave the page, and any key press returns to the previous page.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

public class SettingMessagePage extends BasePage implements View.OnClickListener {
	private Context context;
	private View view;
	private ActivityInterface aif;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private TextView pagename;
	private Button btn_yunxu_weixin_tongzhi, btn_weixin_zhijie_yuyin_bofang,btn_yunxu_duanxin_tongzhi,
	btn_duanxiaoxi_zhijie_yuyin_bofang,btn_yunxu_xitong_xiaoxi_tongzhi;

	public SettingMessagePage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);

		pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		btn_yunxu_weixin_tongzhi = (Button) view
				.findViewById(R.id.btn_yunxu_weixin_tongzhi);
		btn_weixin_zhijie_yuyin_bofang = (Button) view
				.findViewById(R.id.btn_weixin_zhijie_yuyin_bofang);
		btn_yunxu_duanxin_tongzhi = (Button) view
				.findViewById(R.id.btn_yunxu_duanxin_tongzhi);
		btn_duanxiaoxi_zhijie_yuyin_bofang = (Button) view
				.findViewById(R.id.btn_duanxiaoxi_zhijie_yuyin_bofang);
		btn_yunxu_xitong_xiaoxi_tongzhi = (Button) view.findViewById(R.id.btn_yunxu_xitong_xiaoxi_tongzhi);
		btn_yunxu_weixin_tongzhi.setOnClickListener(this);
		btn_weixin_zhijie_yuyin_bofang.setOnClickListener(this);
		btn_yunxu_duanxin_tongzhi.setOnClickListener(this);
		btn_duanxiaoxi_zhijie_yuyin_bofang.setOnClickListener(this);
		btn_yunxu_xitong_xiaoxi_tongzhi.setOnClickListener(this);
		
		
		// 按shared中保存的设置显示各开关状态
		resetButtonBR(
				sharedPreferencesUtil.read(
						"shared_setting_message_yunxu_weixin_tongzhi",
						"0"), btn_yunxu_weixin_tongzhi);

		resetButtonBR(
				sharedPreferencesUtil.read(
						"shared_setting_message_weixin_zhijie_yuyin_bofang",
						"0"), btn_weixin_zhijie_yuyin_bofang);
		
		resetButtonBR(
				sharedPreferencesUtil.read(
						"shared_setting_message_yunxu_duanxin_tongzhi",
						"0"), btn_yunxu_duanxin_tongzhi);
		// This is the only key read with default "1", so its switch shows on until first changed;
		// if saveStatus used a different default here, the first tap would write the value already
		// shown.
		resetButtonBR(
				sharedPreferencesUtil.read("shared_setting_message_duanxiaoxi_zhijie_yuyin_bofang", "1"), btn_duanxiaoxi_zhijie_yuyin_bofang);
		
		resetButtonBR(
				sharedPreferencesUtil.read(
						"shared_setting_message_yunxu_xitong_xiaoxi_tongzhi",
						"0"), btn_yunxu_xitong_xiaoxi_tongzhi);
		pagename.setText(R.string.label_setting_message);
	}

	/**
	 * 更新button状态
	 */
	private void resetButtonBR(String status, Button button) {
		// Only "0", compared case-insensitively, draws the off image; "1", null or any unexpected
		// string draws the on image.
		if ("0".equalsIgnoreCase(status)) {
			button.setBackgroundResource(R.drawable.bt_setting_off);
		} else {
			button.setBackgroundResource(R.drawable.bt_setting_on);
		}
	}

	/**
	 * 保存button设置状态并更改button状态
	 */
	private void saveStatus(String buttonFlag, Button button) {
		// 获得当前状态并切换
		// A key never saved reads with the default it is shown with. The button is redrawn from
		// the value just written, not re-read.
		if ("0".equalsIgnoreCase(sharedPreferencesUtil.read(buttonFlag,
				"shared_setting_message_duanxiaoxi_zhijie_yuyin_bofang".equals(buttonFlag) ? "1" : "0"))) {
			// Example: a stored "0" becomes "1" and shows on; a stored "1" or any other value
			// becomes "0" and shows off.
			sharedPreferencesUtil.save(buttonFlag, "1");
			resetButtonBR("1", button);
		} else {
			sharedPreferencesUtil.save(buttonFlag, "0");
			resetButtonBR("0", button);
		}
	}

	@Override
	public void onClick(View v) {

		// Each switch case passes the same key the constructor read for that button, so a renamed
		// key must be changed in both places to keep reads and writes paired.
		switch (v.getId()) {
		case R.id.btn_duanxiaoxi_zhijie_yuyin_bofang:
			saveStatus("shared_setting_message_duanxiaoxi_zhijie_yuyin_bofang", btn_duanxiaoxi_zhijie_yuyin_bofang);
			
			break;
		case R.id.btn_yunxu_xitong_xiaoxi_tongzhi:
			saveStatus("shared_setting_message_yunxu_xitong_xiaoxi_tongzhi",
					btn_yunxu_xitong_xiaoxi_tongzhi);

			break;
		case R.id.btn_yunxu_weixin_tongzhi:
			saveStatus("shared_setting_message_yunxu_weixin_tongzhi",
					btn_yunxu_weixin_tongzhi);

			break;
		case R.id.btn_weixin_zhijie_yuyin_bofang:
			saveStatus("shared_setting_message_weixin_zhijie_yuyin_bofang",
					btn_weixin_zhijie_yuyin_bofang);
			break;
		case R.id.btn_yunxu_duanxin_tongzhi:
			saveStatus("shared_setting_message_yunxu_duanxin_tongzhi",
					btn_yunxu_duanxin_tongzhi);

			break;
		case R.id.iv_setting_homepage:
			// Code 32 goes to the main index page rather than stepping back one page.
			aif.showJumpPrevious(32, PageManager.PAGE_MAIN_INDEX, null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, whatever its code, sends the page back and is consumed by returning true.
		aif.showPrevious(null);
		return true;
	}
}
