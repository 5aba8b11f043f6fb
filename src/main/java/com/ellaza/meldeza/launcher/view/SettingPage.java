/*
 * Drives the settings menu, where five rows can be chosen by touch or by a rotary knob whose key
 * events arrive as JSON inside an Intent. Both paths share the static currentPosition index into
 * rlList. onClick sets it from the touched row. onKeyReceve moves it with setViewSelected and
 * fires setViewPressed, which repeats onClick's navigation for the highlighted row. Choosing the
 * violation query checks the stored plate parts, then either offers to open the vehicle page or
 * hands a PeccancyProvider to SettingVehicalPage for the search. Static references to the last
 * built page and its badge icons let other code refresh the update and violation badges.
 */
package com.ellaza.meldeza.launcher.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingPage extends BasePage implements View.OnClickListener {
	private View view;
	/**
	 * Static, like instance, rlList and the badge views, so the static badge and position helpers
	 * act on whichever page was constructed last.
	 */
	private static Context context;
	private static SettingPage instance;

	private static List<View> rlList;
	/**
	 * Index into rlList of the highlighted row; -1 means no row, which is the state before any
	 * click or knob turn and after the page disappears.
	 */
	private static int currentPosition = -1;
	private static ImageView iv_app_new;
	private static ImageView iv_app_query_new;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private View rl_setting_vehical;
	private View rl_setting_query;
	private View rl_setting_message;
	private View rl_setting_about;
	private View rl_setting_update;
	private TextView pagename;
	private PeccancyProvider provider;
	/**
	 * Knob codes compared with the keycode parsed from the command JSON in onKeyReceve.
	 */
	public static final int CMD_WELINK_KNOB_LEFT = 0x15;// 左
	public static final int CMD_WELINK_KNOB_RIGHT = 0x16;// 右
	public static final int CMD_WELINK_KNOB_PRESS = 23;// 中
	private ActivityInterface aif;

	public SettingPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		SettingPage.context = context;
		this.view = view;
		this.aif = aif;
		instance = SettingPage.this;
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		rl_setting_vehical = view.findViewById(R.id.rl_setting_vehical);
		rl_setting_query = view.findViewById(R.id.rl_setting_query);
		rl_setting_message = view.findViewById(R.id.rl_setting_message);
		rl_setting_about = view.findViewById(R.id.rl_setting_about);
		rl_setting_update = view.findViewById(R.id.rl_setting_update);
		// This order defines knob order: position 0 is the vehicle row and 4 the about row, so
		// update comes before about even though listeners below are attached in a different order.
		rlList = new ArrayList<View>() {
			{
				add(rl_setting_vehical);
				add(rl_setting_query);
				add(rl_setting_message);
				add(rl_setting_update);
				add(rl_setting_about);
			}
		};
		rl_setting_vehical.setOnClickListener(this);
		rl_setting_query.setOnClickListener(this);
		rl_setting_message.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);
		rl_setting_update.setOnClickListener(this);
		iv_app_new = (ImageView) view.findViewById(R.id.iv_app_new);
		iv_app_query_new = (ImageView) view.findViewById(R.id.iv_app_query_new);
		// The field is always null here in a freshly built object, so one utility is created per
		// page.
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		pagename.setText(R.string.label_system);
		// Badges are refreshed once at construction; later changes to the stored flags need
		// another call to these static methods.
		resetAppNew(context);
		resetPeccNew(context);
	}

	public static SettingPage getInstance() {
		return instance;
	}

	public static int getCurrentPosition() {
		return currentPosition;
	}

	public static void setCurrentPosition(int currentPosition) {
		SettingPage.currentPosition = currentPosition;
	}

	/**
	 * Any stored value other than "0" (ignoring case) shows the badge, and a missing key reads as
	 * "0" and hides it; nothing happens until a page has looked up the badge view.
	 */
	public static void resetAppNew(Context context) {
		if (iv_app_new != null) {
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
					context);
			String updateState = sharedPreferencesUtil.read(
					"shared_app_update_exits", "0");
			if ("0".equalsIgnoreCase(updateState)) {
				iv_app_new.setVisibility(View.GONE);
			} else {
				iv_app_new.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unlike resetAppNew, only the value "1" (ignoring case) shows the badge; any other value,
	 * including the default "0", hides it.
	 */
	public static void resetPeccNew(Context context) {
		if (context != null && iv_app_query_new != null) {
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
					context);
			String updateState = sharedPreferencesUtil.read(
					"shared_setting_peccancy_new", "0");
			if ("1".equalsIgnoreCase(updateState) && iv_app_query_new != null) {
				iv_app_query_new.setVisibility(View.VISIBLE);
			} else {
				iv_app_query_new.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Selection moves to the touched view first so a later knob turn continues from it; the
		// back and home buttons are not in rlList and leave currentPosition unchanged.
		clearSelected();
		v.setSelected(true);
		setCurrentPostionValue(v);
		switch (v.getId()) {
		case R.id.iv_setting_homepage:
			aif.showPrevious(null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
		case R.id.rl_setting_vehical:
			aif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
			break;
		case R.id.rl_setting_query:
			// When ClickFilter.filter() returns true the tap is ignored.
			if (!ClickFilter.filter()) {
				// Both plate parts must be non-empty; an empty or missing value for either one
				// opens the dialog instead of querying.
				if ("".equalsIgnoreCase(sharedPreferencesUtil.read(
						"shared_setting_carno_head", ""))
						|| "".equalsIgnoreCase(sharedPreferencesUtil.read(
								"shared_setting_carno_body",
								""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("您需要先输入车辆信息，才可以查询违章。现在输入？");
					builder.setPositiveButton("现在输入",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									aif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
								}
							});
					builder.setNeutralButton("以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				} else {
					// Built on first use and reused by later queries from this page.
					if (provider == null) {
						provider = new PeccancyProvider(context);
					}
					// setQueryProvider is called before doSearch on every query, with the same
					// provider and aif passed to both.
					SettingVehicalPage.setQueryProvider(provider, aif, 3,
							context);
					SettingVehicalPage.doSearch(provider, aif);
				}
			}
			break;
		case R.id.rl_setting_message:
			aif.showPage(3, PageManager.PAGE_SETTING_MESSAGE_INDEX, null);
			break;
		case R.id.rl_setting_update:
			aif.showPage(3, PageManager.PAGE_UPDATE_INDEX, null);
			break;
		case R.id.rl_setting_about:
			aif.showPage(3, PageManager.PAGE_SETTING_ABOUT_INDEX, null);
			break;
		}
	}

	/**
	 * Linear search of rlList by view id; a view not in the list, such as the back button, leaves
	 * the position as it was.
	 */
	private void setCurrentPostionValue(View v) {
		for (int i = 0; i < rlList.size(); i++) {
			View rl_i = rlList.get(i);
			if (rl_i.getId() == v.getId()) {
				setCurrentPosition(i);
			}
		}
	}

	/**
	 * Wraps around the five rows: from row 0 a left turn gives n = -1, which becomes 4, and from
	 * row 4 a right turn gives 5, which becomes 0; from -1 a left turn gives -2, also 4.
	 */
	public void setViewSelected(int n) {
		if (n < 0) {
			n = rlList.size() - 1;
		} else if (n >= rlList.size()) {
			n = 0;
		}
		clearSelected();
		currentPosition = n;
		rlList.get(currentPosition).setSelected(true);
	}

	private void clearSelected() {
		for (View v : rlList) {
			v.setSelected(false);
		}
	}

	/**
	 * Expects currentPosition to index a row, as set by an earlier click or knob turn; it acts
	 * like the matching branch of onClick but leaves the selection unchanged.
	 */
	public void setViewPressed() {
		View view = rlList.get(currentPosition);
		switch (view.getId()) {
		case R.id.rl_setting_vehical:
			aif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
			break;
		case R.id.rl_setting_query:
			if (!ClickFilter.filter()) {
				if ("".equalsIgnoreCase(sharedPreferencesUtil.read(
						"shared_setting_carno_head", ""))
						|| "".equalsIgnoreCase(sharedPreferencesUtil.read(
								"shared_setting_carno_body",
								""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("您需要先输入车辆信息，才可以查询违章。现在输入？");
					builder.setPositiveButton("现在输入",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									aif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
								}
							});
					builder.setNeutralButton("以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				} else {
					if (provider == null) {
						provider = new PeccancyProvider(context);
					}
					SettingVehicalPage.setQueryProvider(provider, aif, 3,
							context);
					SettingVehicalPage.doSearch(provider, aif);
				}
			}
			break;
		case R.id.rl_setting_message:
			aif.showPage(3, PageManager.PAGE_SETTING_MESSAGE_INDEX, null);
			break;
		case R.id.rl_setting_update:
			aif.showPage(3, PageManager.PAGE_UPDATE_INDEX, null);
			break;
		case R.id.rl_setting_about:
			aif.showPage(3, PageManager.PAGE_SETTING_ABOUT_INDEX, null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, whatever its code, returns to the previous page and is reported as handled.
		aif.showPrevious(null);
		return true;
	}

	/**
	 * Gates onKeyReceve so knob commands only act while this page is on screen.
	 */
	public static boolean isShowed = false;

	@Override
	public void viewDidAppear(int arg0) {
		isShowed = true;
		super.viewDidAppear(arg0);
	}

	@Override
	public void viewDidDisappear(int arg0) {
		isShowed = false;
		// Reset so the next appearance starts with no row highlighted.
		currentPosition = -1;
		clearSelected();
		super.viewDidDisappear(arg0);
	}

	/**
	 * Expects JSON such as {"command":{"method":"onKeyDown","extData":{"keycode":"21"}}}, where 21
	 * equals 0x15 and moves one row left; blank data is skipped, and malformed JSON or a
	 * non-numeric keycode throws and is only logged.
	 */
	public void onKeyReceve(Intent i) {
		if (isShowed) {
			String result = i
					.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			if (result != null) {
				try {
					if (!"".equals(result.trim())) {
						JSONObject resultObj = new JSONObject(result);
						JSONObject obj = resultObj.getJSONObject("command");
						if (obj.getString("method").equals("onKeyDown")) {
							JSONObject extObj = obj.getJSONObject("extData");
							if (extObj.has("keycode")) {
								int keycode = Integer.parseInt(extObj.getString("keycode"));
								switch (keycode) {
								case CMD_WELINK_KNOB_LEFT:
									setViewSelected(currentPosition - 1);
									break;
								case CMD_WELINK_KNOB_RIGHT:
									setViewSelected(currentPosition + 1);
									break;
								case CMD_WELINK_KNOB_PRESS:
									setViewPressed();
									break;
								default:
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("err", e.getMessage(), e);
				}
			}
		}
	}
}
