/*
 * Lets the user pick the city used for violation queries. The list is read once, in the
 * constructor, from the peccancy_city table and grouped in PROVINCES order. makeCityData refreshes
 * that table from the service at start-up, so a page built before the answer arrives shows the
 * older list. A pick stores the city in static fields, passes it to SettingVehicalPage and returns
 * to the previous page. setCurrentCity may be called at any time and reaches an open page through
 * currentPage.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.provider.Provider;
import com.ellaza.meldeza.launcher.bean.PeccancyCityBean;
import com.ellaza.meldeza.launcher.bean.PeccancyCityResult;
import com.ellaza.meldeza.launcher.bean.PeccancyProvinceBean;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.provider.PeccancyDao;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章查询城市选择。城市列表来自违章服务（PeccancyProvider.searchCity），存于 peccancy_city 表。
 */
public class SettingCitySelPage extends BasePage implements View.OnClickListener {

	/**
	 * 省份，与 PeccancyCityResult 的字段同序。
	 */
	private static final String[] PROVINCES = { "广东", "北京", "内蒙古", "吉林", "陕西", "海南",
			"黑龙江", "宁夏", "新疆", "辽宁", "湖南", "江苏", "浙江", "山西", "福建", "山东", "四川",
			"青海", "上海", "河北", "西藏", "贵州", "河南", "云南", "甘肃", "安徽", "重庆", "湖北" };

	public static List<PeccancyCityBean> savedPeccancyCity = new ArrayList<PeccancyCityBean>();// 已选的违章城市
	public static String locationCity = "";// 定位城市
	/**
	 * Static, so they outlive page instances and the last pick stays readable after the page is
	 * closed.
	 */
	private static String cityNameSel = "";
	private static String cityPinyinSel = "";
	private static SettingCitySelPage currentPage;

	private ActivityInterface aif;
	private TextView tv_loc_name;
	private ExpandableListView lv_citylist;
	/**
	 * Parallel to the list's groups: provinces without cities are skipped in both, so a group
	 * position indexes this list directly.
	 */
	private List<List<PeccancyCityBean>> cityList = new ArrayList<List<PeccancyCityBean>>();

	public SettingCitySelPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.aif = aif;
		((TextView) view.findViewById(R.id.tv_setting_pagename)).setText(R.string.label_setting_citysel);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		view.findViewById(R.id.ll_loc_name).setOnClickListener(this);
		tv_loc_name = (TextView) view.findViewById(R.id.tv_loc_name);
		lv_citylist = (ExpandableListView) view.findViewById(R.id.lv_citylist);
		lv_citylist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				selectCity(cityList.get(groupPosition).get(childPosition));
				return true;
			}
		});
		// Loading runs before showLocation, and currentPage is set last, so setCurrentCity reaches
		// the page only once it is fully built.
		loadCity(context);
		showLocation();
		currentPage = this;
	}

	/**
	 * 从 peccancy_city 表按省份读出城市
	 */
	private void loadCity(Context context) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		PeccancyDao dao = PeccancyDao.getInstance(context);
		for (int i = 0; i < PROVINCES.length; i++) {
			ArrayList<PeccancyCityBean> citys = dao.queryByProvince(PROVINCES[i]);
			// A province with no stored city gets no group, so an empty table gives an empty list.
			if (citys.isEmpty()) {
				continue;
			}
			Map<String, String> group = new HashMap<String, String>();
			group.put("name", PROVINCES[i]);
			groupData.add(group);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (PeccancyCityBean city : citys) {
				Map<String, String> child = new HashMap<String, String>();
				child.put("name", city.getCity_name());
				children.add(child);
			}
			childData.add(children);
			cityList.add(citys);
		}
		String[] from = { "name" };
		// The "name" key of each map fills the province and city text views.
		lv_citylist.setAdapter(new SimpleExpandableListAdapter(context,
				groupData, R.layout.layout_setting_citylist_parent, from, new int[] { R.id.tv_province_item_name },
				childData, R.layout.layout_setting_citylist_child, from, new int[] { R.id.tv_city_item_name }));
	}

	private void showLocation() {
		// Null or empty shows the loading label instead of a city.
		if (locationCity == null || "".equals(locationCity)) {
			tv_loc_name.setText(R.string.label_location_loading);
		} else {
			tv_loc_name.setText("定位城市：" + locationCity);
		}
	}

	/**
	 * 找到城市所在的位置并展开其省份
	 */
	private boolean findCity(String name, boolean select) {
		for (int g = 0; g < cityList.size(); g++) {
			for (int c = 0; c < cityList.get(g).size(); c++) {
				// Exact name match, first hit wins; a name with any difference, such as an added
				// suffix, finds nothing, and the method returns false with no change.
				if (cityList.get(g).get(c).getCity_name().equals(name)) {
					if (select) {
						selectCity(cityList.get(g).get(c));
					} else {
						// Without selecting, the province is expanded and the city is scrolled
						// into view and highlighted, and the page stays open.
						lv_citylist.expandGroup(g);
						lv_citylist.setSelectedChild(g, c, true);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 选定城市，带着它的查询规则回到车辆设置页
	 */
	private void selectCity(PeccancyCityBean city) {
		cityNameSel = city.getCity_name();
		// cityPinyinSel receives the city code field.
		cityPinyinSel = city.getCity_code();
		SettingVehicalPage.resetSaved(city);
		FilterObj filterObj = new FilterObj();
		filterObj.setAction(1);
		// Returns with a filter whose action is 1, unlike the back button, which passes null.
		aif.showPrevious(filterObj);
	}

	@Override
	public void setFilterObj(int action, FilterObj filter) {
		super.setFilterObj(action, filter);
		// A filter with action 3 that carries a tag expands to the city named by the tag's text,
		// without selecting it.
		if (filter != null && filter.getAction() == 3 && filter.getTag() != null) {
			findCity(filter.getTag().toString(), false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loc_name:
			// Does nothing until a location is known, and nothing if the located city is not in
			// the list.
			if (locationCity != null && !"".equals(locationCity)) {
				findCity(locationCity, true);
			}
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
		case R.id.iv_setting_homepage:
			aif.showJumpPrevious(33, PageManager.PAGE_MAIN_INDEX, null);
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the field only when this page is the current one, so destroying an older page
		// leaves a newer one reachable.
		if (currentPage == this) {
			currentPage = null;
		}
	}

	/**
	 * 天气定位到的城市（不带“市”）
	 */
	public static void setCurrentCity(String city) {
		// Stored even when no page is open; a page built later shows it from its constructor.
		locationCity = city;
		if (currentPage != null) {
			currentPage.showLocation();
		}
	}

	public static String getCityNameSel() {
		return cityNameSel;
	}

	public static String getCityPinyinSel() {
		return cityPinyinSel;
	}

	/**
	 * 启动时调用：按已保存的设置恢复查询城市，并从违章服务更新城市列表
	 */
	public static void makeCityData(final Context context) {
		// Runs before the request, so the saved settings are applied whatever the network answer.
		SettingVehicalPage.resetQuery(new SharedPreferencesUtil(context));

		PeccancyProvider provider = new PeccancyProvider(context);
		provider.setOnProviderListener(new OnProviderListener() {
			@Override
			public void onProviderResponse(int requestId, int resultCode, ProviderResult result) {
				// Only an OK result with a body is saved; the JSON text travels in
				// result.getReason().
				if (resultCode == Provider.RESULT_OK && result != null) {
					saveCityList(context, result.getReason());
				}
			}

			@Override
			public void onReadResponse(int requestId, int count) {
			}
		});
		provider.searchCity();
	}

	/**
	 * 用服务返回的城市列表替换 peccancy_city 表
	 */
	private static void saveCityList(Context context, String json) {
		PeccancyCityResult r;
		try {
			// Malformed JSON leaves the stored table untouched.
			r = new Gson().fromJson(json, PeccancyCityResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (r == null) {
			return;
		}
		// Must stay in PROVINCES order: index i is stored with PROVINCES[i]. For example,
		// r.getCQ() at index 26 is saved as "重庆", and loadCity finds cities by that name.
		PeccancyProvinceBean[] provinces = { r.getGD(), r.getBJ(), r.getNMG(), r.getJL(), r.getSAX(),
				r.getHN(), r.getHLJ(), r.getNX(), r.getXJ(), r.getLN(), r.getHUN(), r.getJS(), r.getZJ(),
				r.getSX(), r.getFJ(), r.getSD(), r.getSC(), r.getQH(), r.getSH(), r.getHB(), r.getXZ(),
				r.getGZ(), r.getHAN(), r.getYN(), r.getGS(), r.getAH(), r.getCQ(), r.getHUB() };
		boolean hasCity = false;
		for (PeccancyProvinceBean province : provinces) {
			if (province != null && province.getCitys() != null && !province.getCitys().isEmpty()) {
				hasCity = true;
			}
		}
		// An answer with no city at all keeps the old table instead of emptying it.
		if (!hasCity) {
			return;
		}
		PeccancyDao dao = PeccancyDao.getInstance(context);
		// The table is emptied and refilled city by city, so it is replaced as a whole, not
		// merged.
		dao.deletePeccancyCity();
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i] == null || provinces[i].getCitys() == null) {
				continue;
			}
			for (PeccancyCityBean c : provinces[i].getCitys()) {
				dao.insertPeccancyCity(c.getCity_name(), c.getCity_code(), c.getAbbr(), c.getClassno(),
						c.getEngine(), c.getEngineno(), c.getIsclass(), c.getStatus(), PROVINCES[i]);
			}
		}
	}
}
