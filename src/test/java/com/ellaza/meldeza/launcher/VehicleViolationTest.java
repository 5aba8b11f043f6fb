/*
 * Drives MainActivity under Robolectric against a local ViolationServer and checks the vehicle
 * settings page: the order of its validation toasts, what it writes to the "launcher_setting"
 * preferences, the city picker, and the record list or no-record view after a query. setUp points
 * PeccancyProvider and AppUpdateProvider at the server and resets the pages' statics before each
 * test. start() must run before any view is touched; it launches the activity and returns once
 * PeccancyDao holds rows for 江苏. The helpers read views from the current page only, tap past
 * ClickFilter and poll the main looper, so each wait is bounded.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.provider.AppUpdateProvider;
import com.ellaza.meldeza.launcher.provider.PeccancyDao;
import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.provider.ViolationServer;
import com.ellaza.meldeza.launcher.view.SettingCitySelPage;
import com.ellaza.meldeza.launcher.view.SettingVehicalPage;
import com.meldeza.welink.gw.launcher.R;


import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Vehicle settings and the violation query, against the violation service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleViolationTest {
	/**
	 * One server per test, built in setUp and stopped in tearDown; its url() feeds both providers.
	 */
	private ViolationServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new ViolationServer(0);
		// Assigned before the activity is started, so the activity built by start() already sees
		// these URLs.
		PeccancyProvider.violationUrl = server.url();
		// the start's update check gets an answer (403) rather than a refusal: a refused request shuts the
		// shared HTTP client down under the violation query
		AppUpdateProvider.appStoreUrl = server.url();
		MainActivityTest.freshProcess();
		// the pages' statics outlive an activity in this JVM: each test starts as a fresh process
		ReflectionHelpers.setStaticField(SettingVehicalPage.class, "mProviderListener", null);
		ReflectionHelpers.setStaticField(SettingVehicalPage.class, "sharedPreferencesUtil", null);
		// With both city statics empty the vehicle page opens on the default city, which
		// vehiclePageChecksSavesAndQueries expects to read 北京.
		ReflectionHelpers.setStaticField(SettingCitySelPage.class, "cityNameSel", "");
		ReflectionHelpers.setStaticField(SettingCitySelPage.class, "cityPinyinSel", "");
		SettingVehicalPage.onlySave = false;
		// Emptied so that no query answer from an earlier test remains in the static collection.
		SettingVehicalPage.savedPeccancyQuery.clear();
		// Mode 0 is MODE_PRIVATE; the assertions read the keys the app writes here, and storePlate
		// writes into this file before start().
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("launcher_setting", 0);
		MainActivityTest.grantManifestPermissions();
	}

	@After
	public void tearDown() {
		// activity stays null when a test fails before start(); after a restart it is the newest
		// activity, so only that one is torn down, and only if it is still running.
		if (activity != null && !activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/**
	 * Besides launching, this waits for PeccancyDao rows for the province 江苏, so city rules and
	 * queries have data when the test begins.
	 */
	private void start() throws Exception {
		controller = MainActivityTest.start();
		activity = controller.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !PeccancyDao.getInstance(activity).queryByProvince("江苏").isEmpty();
			}
		});
	}

	/**
	 * Polls done, sleeping 20 ms and draining the main looper between polls so work posted from
	 * background threads runs. The assertion fails with "timed out" once 1000 polls have returned
	 * false, which is roughly 20 s plus looper time.
	 */
	private void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Page switches can arrive through the looper, so checking the position right after a tap
	 * could still see the old page.
	 */
	private void page(final int position) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getCurrentPageObj().getPosition() == position;
			}
		});
	}

	private View view(int id) {
		// Looks up ids only in the current page's view, so after navigating away an id from the
		// previous page returns null.
		return activity.getCurrentPageObj().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps a view, past the pages' double-tap filter. */
	private void tap(int id) {
		// Zeroing the filter's timestamp makes each tap count as the first in a long while, so
		// consecutive taps are never dropped as double taps. idle() then runs whatever the click
		// posted.
		ClickFilter.lastClickTime = 0;
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Taps a view and waits for the toast it leads to. */
	private String toastAfter(int id) throws Exception {
		// The count is taken before tapping, so the wait ends on a new toast rather than on one
		// left by an earlier step.
		final int count = ShadowToast.shownToastCount();
		tap(id);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > count;
			}
		});
		// Reads the text from R.id.text inside the toast's own view, so this works only with
		// toasts built on a layout that has that id.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * commit() writes synchronously, so the values are already stored when start() creates the
	 * activity.
	 */
	private void storePlate(String head, String body, String engine) {
		prefs.edit().putString("shared_setting_carno_head", head).putString("shared_setting_carno_body", body)
				.putString("shared_setting_engineno", engine).commit();
	}

	/**
	 * Returns -1 when the field has no input filters; otherwise it casts the first filter to
	 * LengthFilter, so a different filter in first place would throw ClassCastException.
	 */
	private int maxLength(int id) {
		return ((EditText) view(id)).getFilters().length == 0 ? -1
				: ((android.text.InputFilter.LengthFilter) ((EditText) view(id)).getFilters()[0]).getMax();
	}

	@Test
	public void vehiclePageChecksSavesAndQueries() throws Exception {
		start();
		tap(R.id.tv_user_layout);
		page(31);
		assertEquals("北京", text(R.id.tv_citySel));
		assertEquals(View.GONE, view(R.id.ll_vehical_hisno).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_vehical_engier).getVisibility());
		assertEquals(12, maxLength(R.id.et_carEngier));
		tap(R.id.btn_ID_citySel);
		GridView provinces = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		// Picks grid item 2 with a null view; the assertion that follows shows that the position
		// alone is enough to set the province button.
		provinces.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("沪", text(R.id.btn_ID_citySel));

		assertEquals(activity.getString(R.string.toast_setting_carID_null), toastAfter(R.id.btn_setting_save));
		type(R.id.et_carID, "123456");
		assertEquals(activity.getString(R.string.toast_setting_carID_errorformat), toastAfter(R.id.btn_setting_save));
		type(R.id.et_carID, "A12345");
		assertEquals("请完整输入发动机号", toastAfter(R.id.btn_setting_save));
		// Still empty after three rejected saves, because nothing is written until a save passes
		// every check.
		assertEquals("", prefs.getString("shared_setting_carno_body", ""));
		type(R.id.et_carEngier, "EN20241234");
		assertEquals("保存成功", toastAfter(R.id.btn_setting_save));
		assertEquals("沪", prefs.getString("shared_setting_carno_head", ""));
		assertEquals("A12345", prefs.getString("shared_setting_carno_body", ""));
		assertEquals("EN20241234", prefs.getString("shared_setting_engineno", ""));
		assertEquals("1", prefs.getString("shared_setting_isengine", ""));
		assertEquals("0", prefs.getString("shared_setting_isclass", ""));

		// a plate the service holds no record of (empty result)
		tap(R.id.btn_setting_query);
		// The query opens the result page even when the server holds no record for the plate; the
		// title is the province head followed by the plate body.
		page(34);
		assertEquals("沪A12345违章信息", text(R.id.tv_setting_pagename));
		assertEquals(View.VISIBLE, view(R.id.tv_peccancy_norecord).getVisibility());
		assertEquals(View.GONE, view(R.id.lv_peccancy_list).getVisibility());
	}

	@Test
	public void cityPickerListsTheServiceCitiesLocatedFirstAndHandsTheRulesBack() throws Exception {
		start();
		SettingCitySelPage.setCurrentCity("苏州");
		tap(R.id.tv_user_layout);
		page(31);
		tap(R.id.ll_vehical_city);
		page(33);
		assertEquals("定位城市：苏州", text(R.id.tv_loc_name));
		ExpandableListView list = (ExpandableListView) view(R.id.lv_citylist);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("北京", ((Map<?, ?>) list.getExpandableListAdapter().getGroup(1)).get("name"));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
		assertTrue(list.isGroupExpanded(1));

		tap(R.id.ll_loc_name);
		page(31);
		assertEquals("苏州", text(R.id.tv_citySel));
		assertEquals(View.VISIBLE, view(R.id.ll_vehical_hisno).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_vehical_engier).getVisibility());
		assertEquals("请输入车架号后6位", ((EditText) view(R.id.et_carHisno)).getHint().toString());
		assertEquals(6, maxLength(R.id.et_carHisno));
		type(R.id.et_carID, "E56789");
		// The toast for the missing frame number is the same text as the field's hint.
		assertEquals("请输入车架号后6位", toastAfter(R.id.btn_setting_save));
		type(R.id.et_carHisno, "156789");
		assertEquals("保存成功", toastAfter(R.id.btn_setting_save));
		assertEquals("苏州", prefs.getString("shared_setting_cityname", ""));
		assertEquals("suzhou", prefs.getString("shared_setting_citypinyin", ""));
		assertEquals("1", prefs.getString("shared_setting_isclass", ""));
		assertEquals("6", prefs.getString("shared_setting_classweishu", ""));
		assertEquals("0", prefs.getString("shared_setting_isengine", ""));
	}

	@Test
	public void queryListsTheOpenRecordsNewestFirst() throws Exception {
		storePlate("京", "A12345", "EN20241234");
		start();
		tap(R.id.tv_user_layout);
		page(31);
		tap(R.id.btn_setting_query);
		page(34);
		assertEquals("京A12345违章信息", text(R.id.tv_setting_pagename));
		assertEquals(View.GONE, view(R.id.tv_peccancy_norecord).getVisibility());
		ListView list = (ListView) view(R.id.lv_peccancy_list);
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("机动车违反规定停放", first.get("act"));
		assertEquals("北京市东城区东二环", first.get("area"));
		assertEquals("2026-09-09 07:55", first.get("time"));
		assertEquals("200", first.get("money"));
		assertEquals("0", first.get("fen"));
		assertEquals("机动车违反禁止标线指示的", ((Map<?, ?>) list.getAdapter().getItem(1)).get("act"));

		// the activity made anew gets the answer to its own query
		controller.pause().stop().destroy();
		start();
		tap(R.id.tv_user_layout);
		page(31);
		tap(R.id.btn_setting_query);
		page(34);
		assertEquals(2, ((ListView) view(R.id.lv_peccancy_list)).getAdapter().getCount());
	}

	@Test
	public void queryErrorsShowTheToasts() throws Exception {
		start();
		tap(R.id.tv_user_layout);
		page(31);
		type(R.id.et_carID, "AI2345");
		type(R.id.et_carEngier, "EN20241234");
		assertEquals("查询失败, 号牌号码格式不正确", toastAfter(R.id.btn_setting_query));
		type(R.id.et_carID, "A12345");
		type(R.id.et_carEngier, "EN20240000");
		assertEquals("查询失败, 发动机号不正确", toastAfter(R.id.btn_setting_query));

		// a city whose query service is down answers a server error
		tap(R.id.ll_vehical_city);
		page(33);
		ExpandableListView list = (ExpandableListView) view(R.id.lv_citylist);
		// The group must be expanded first, because getFlatListPosition only counts visible rows
		// and a child of a collapsed group has no flat position.
		list.expandGroup(4);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
		page(31);
		assertEquals("拉萨", text(R.id.tv_citySel));
		assertEquals("网络不给力, 请稍后再试", toastAfter(R.id.btn_setting_query));
		// A failed query leaves the page unchanged instead of opening the result page.
		assertEquals(31, activity.getCurrentPageObj().getPosition());
	}

	@Test
	public void markerAndSettingsRowQueryBeforeTheVehiclePageWasOpened() throws Exception {
		storePlate("京", "A12345", "EN20241234");
		start();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.tv_carno_error).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("有违章", text(R.id.tv_carno_error));
		assertEquals("1", prefs.getString("shared_setting_peccancy_new", ""));

		tap(R.id.btn_set);
		page(3);
		assertEquals(View.VISIBLE, view(R.id.iv_app_query_new).getVisibility());
		tap(R.id.rl_setting_query);
		page(34);
		assertEquals(2, ((ListView) view(R.id.lv_peccancy_list)).getAdapter().getCount());
		assertEquals("0", prefs.getString("shared_setting_peccancy_new", ""));

		tap(R.id.iv_setting_homepage);
		page(1);
		tap(R.id.tv_carno_error);
		page(34);
		assertEquals(2, ((ListView) view(R.id.lv_peccancy_list)).getAdapter().getCount());
	}

	@Test
	public void carModelChoiceShowsOnVehicleAndHomePage() throws Exception {
		start();
		tap(R.id.tv_user_layout);
		page(31);
		tap(R.id.ll_vehical_carmodel);
		page(36);
		tap(R.id.ll_selected_car);
		page(31);
		assertEquals("HAVAL H1", text(R.id.tv_carModel));
		assertEquals("1", prefs.getString("shared_setting_car_select", ""));
		tap(R.id.iv_setting_homepage);
		page(1);
		assertEquals(R.drawable.user, shadowOf(((android.widget.ImageView) view(R.id.iv_user_icon)).getDrawable())
				.getCreatedFromResId());
	}
}
