/*
 * Builds launcher pages by id. For each id, createPage inflates a fresh layout with no parent and
 * wraps it, together with the matching page object, in a PageObject tagged with that id. Callers
 * reach it through MainController.createPage.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.view.APPUpdateDetailPage;
import com.ellaza.meldeza.launcher.view.APPUpdatePage;
import com.ellaza.meldeza.launcher.view.BluetoothWarnPage;
import com.ellaza.meldeza.launcher.view.CallPage;
import com.ellaza.meldeza.launcher.view.LoginPage;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.ellaza.meldeza.launcher.view.NoticeWarnPage;
import com.ellaza.meldeza.launcher.view.SettingAboutPage;
import com.ellaza.meldeza.launcher.view.SettingCarSelectPage;
import com.ellaza.meldeza.launcher.view.SettingCitySelPage;
import com.ellaza.meldeza.launcher.view.SettingMessagePage;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.ellaza.meldeza.launcher.view.SettingPeccancyResultPage;
import com.ellaza.meldeza.launcher.view.SettingVehicalPage;
import com.meldeza.welink.gw.launcher.R;

/**
 * 页面管理
 */
public class PageManager {
	/**
	 * Setting sub-pages use ids 31 to 36 and the update detail page 51, next to their top-level
	 * pages 3 and 5; 60 and 61 are warning pages. Ids must stay distinct, because each one is a
	 * switch label.
	 */
	public static final int PAGE_MAIN_INDEX = 1;
	public static final int PAGE_LOGIN_INDEX = 2;
	public static final int PAGE_SETTING_INDEX = 3;
	public static final int PAGE_CALL_INDEX = 4;

	public static final int PAGE_UPDATE_INDEX = 5;
	public static final int PAGE_UPDATE_DETAIL_INDEX = 51;

	public static final int PAGE_SETTING_VEHICAL_INDEX = 31;
	public static final int PAGE_SETTING_MESSAGE_INDEX = 32;
	public static final int PAGE_SETTING_CITYSEL_INDEX = 33;
	public static final int PAGE_SETTING_PECCANCY_RESULT_INDEX = 34;
	public static final int PAGE_SETTING_ABOUT_INDEX= 35;
	public static final int PAGE_SETTING_CAR_SELECT= 36;
	public static final int PAGE_BT_WARN = 60;
	public static final int PAGE_NOTICE_WARN =61;

	private Context mContext;
	private LayoutInflater mInflater;
	private ActivityInterface mActivityInterface;

	public PageManager(Context context, ActivityInterface activityInterface) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mActivityInterface = activityInterface;
	}

	/**
	 * Each call creates a new view and page; nothing is cached. The main page built here is a
	 * separate instance from the one MainController keeps in mMainPage.
	 */
	public PageObject createPage(int index) {
		BasePage page = null;
		View pageView = null;
		switch (index) {
			case PAGE_MAIN_INDEX:// 首页
				pageView = mInflater.inflate(R.layout.layout_main, null);
				page = new MainPage(mContext, pageView, mActivityInterface);
				break;
			case PAGE_LOGIN_INDEX:// 登录页面
				pageView = mInflater.inflate(R.layout.layout_login_view, null);
				page = new LoginPage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_SETTING_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_view, null);
				page = new SettingPage(mContext, pageView, mActivityInterface);
				
				break;
			case PAGE_SETTING_VEHICAL_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_vehical, null);
				page = new SettingVehicalPage(mContext, pageView, mActivityInterface);
				
				break;
			case PAGE_SETTING_MESSAGE_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_message, null);
				page = new SettingMessagePage(mContext, pageView, mActivityInterface);
				
				break;
			case PAGE_SETTING_CITYSEL_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_citysel, null);
				page = new SettingCitySelPage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_SETTING_PECCANCY_RESULT_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_peccancy_result, null);
				page = new SettingPeccancyResultPage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_SETTING_ABOUT_INDEX:// 设置页面
				pageView = mInflater.inflate(R.layout.layout_setting_about, null);
				page = new SettingAboutPage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_SETTING_CAR_SELECT:
				pageView = mInflater.inflate(R.layout.layout_setting_car_select, null);
				page = new SettingCarSelectPage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_UPDATE_INDEX:
				pageView = mInflater.inflate(R.layout.layout_setting_update, null);
				page = new APPUpdatePage(mContext, pageView, mActivityInterface);

				break;
			case PAGE_CALL_INDEX:
				pageView = mInflater.inflate(R.layout.layout_call_view, null);
				page = new CallPage(mContext, pageView, mActivityInterface);
				
				break;
			case PAGE_UPDATE_DETAIL_INDEX:
				pageView = mInflater.inflate(R.layout.layout_setting_update_detail, null);
				page = new APPUpdateDetailPage(mContext, pageView, mActivityInterface);
				
				break;
			case PAGE_BT_WARN:
				pageView = mInflater.inflate(R.layout.layout_bluetooth_warn, null);
				page = new BluetoothWarnPage(mContext,pageView,mActivityInterface);
				break;
			case PAGE_NOTICE_WARN:
				pageView = mInflater.inflate(R.layout.layout_notice,null);
				page = new NoticeWarnPage(mContext,pageView,mActivityInterface);
				break;
		}

		// An id with no case leaves both values null, so any unknown index throws
		// IllegalArgumentException instead of returning an empty page.
		if ((page == null) || (pageView == null)) {
			throw new IllegalArgumentException("the Page is null or the View is null.");
		}
		return new PageObject(index, pageView, page);
	}
}
