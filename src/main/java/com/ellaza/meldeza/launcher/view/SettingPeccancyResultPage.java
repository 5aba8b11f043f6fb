/*
 * Shows violation query results for the stored plate. The constructor titles the page with the two
 * stored plate parts plus a fixed suffix. When setFilterObj receives action 2, it takes a list of
 * PeccancySearchBean from the filter object's tag. Records whose status reads 未处理 become row maps
 * that a SimpleAdapter binds to the item layout; when none qualify, the no-record text shows
 * instead. Back returns one page, home jumps to the main page.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.bean.PeccancySearchBean;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingPeccancyResultPage extends BasePage implements
		View.OnClickListener {

	private Context context;
	private TextView pagename;
	/**
	 * Static but reassigned by every constructor, so it holds the utility of the last built page.
	 */
	private static SharedPreferencesUtil sharedPreferencesUtil;
	private ListView lv_peccancy_list;
	private TextView tv_peccancy_norecord;
	private ActivityInterface aif;

	private ArrayList<PeccancySearchBean> list;
	private ArrayList<Map<String, String>> data;

	public SettingPeccancyResultPage(Context context, View view,
			ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.aif = aif;
		lv_peccancy_list = (ListView) view.findViewById(R.id.lv_peccancy_list);
		tv_peccancy_norecord = (TextView) view
				.findViewById(R.id.tv_peccancy_norecord);
		pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
		// The title is read once at construction, so a plate changed later appears only on a newly
		// built page.
		pagename.setText(sharedPreferencesUtil.read(
				"shared_setting_carno_head", "")
				+ sharedPreferencesUtil.read(
						"shared_setting_carno_body", "")
				+ "违章信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_homepage:
			// Home jumps to the main page, while the back button and any key press go only one
			// page back.
			aif.showJumpPrevious(34, PageManager.PAGE_MAIN_INDEX, null);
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

	@Override
	public void setFilterObj(int what, FilterObj obj) {
		super.setFilterObj(what, obj);
		if (obj != null) {
			int action = obj.getAction();
			if (action == 2) {
				// For action 2 the tag is expected to hold an ArrayList of PeccancySearchBean;
				// other actions leave the page unchanged.
				list = (ArrayList<PeccancySearchBean>) obj.getTag();
				// A result that is null, empty or without open records shows the no-record text instead of the list.
				if (list == null || list.size() == 0) {
					tv_peccancy_norecord.setVisibility(View.VISIBLE);
					lv_peccancy_list.setVisibility(View.GONE);
				} else {
					tv_peccancy_norecord.setVisibility(View.GONE);
					lv_peccancy_list.setVisibility(View.VISIBLE);
					// One data list is kept and cleared on each result, so rows from an earlier
					// query don't remain.
					if (data == null) {
						data = new ArrayList<Map<String, String>>();
					}
					data.clear();
					// newest records last in the list, shown first; only unprocessed ones
					for (int i = list.size() - 1; i > -1; i--) {
						// Each status is compared with 未处理 ignoring case; records with any other
						// status are dropped.
						if (list.get(i).getChuli().equalsIgnoreCase("未处理")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("act", list.get(i).getAct());
							map.put("chuli", list.get(i).getChuli());
							map.put("area", list.get(i).getArea());
							// Only the first 16 characters of the date are kept, so the date
							// string must be at least that long.
							map.put("time", list.get(i).getDate()
									.substring(0, 16));
							map.put("money", list.get(i).getMoney());
							map.put("fen", list.get(i).getFen());
							data.add(map);
						}
					}
					// When every record was filtered out, the adapter is still set with the empty
					// data, but the list stays hidden behind the no-record text.
					if (data.isEmpty()) {
						tv_peccancy_norecord.setVisibility(View.VISIBLE);
						lv_peccancy_list.setVisibility(View.GONE);
					}
					// Keys and view ids pair up by position, from act filling tv_peccancy_act to
					// fen filling tv_fen.
					SimpleAdapter adapter = new SimpleAdapter(
							context,
							data,
							R.layout.layout_setting_peccancy_item,
							new String[] { "act", "chuli", "area", "time",
									"money", "fen" },
							new int[] { R.id.tv_peccancy_act,
									R.id.tv_peccancy_chuli,
									R.id.tv_peccancy_area,
									R.id.tv_peccancy_time, R.id.tv_money,
									R.id.tv_fen });
					lv_peccancy_list.setAdapter(adapter);
				}
			}
		}
	}
}
