/*
 * Shows a car-selection settings page with a semi-transparent selection panel. Tapping the car row
 * saves "1" under shared_setting_car_select and returns to the previous page with a FilterObj
 * whose action is 5. The back and home buttons navigate without saving.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

public class SettingCarSelectPage extends BasePage implements View.OnClickListener{
	private Context context;
	private ActivityInterface aif;
	private TextView pagename;
	private LinearLayout ll_selected,ll_selected_car;
	private SharedPreferencesUtil sharedPreferencesUtil;
	public SettingCarSelectPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.aif = aif;
		
		pagename=(TextView) view.findViewById(R.id.tv_setting_pagename);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		
		ll_selected = (LinearLayout)view.findViewById(R.id.ll_selected);
	      //给布局设置背景的透明度
		ll_selected.getBackground().setAlpha(91);
		ll_selected_car = (LinearLayout)view.findViewById(R.id.ll_selected_car);
		ll_selected_car.setOnClickListener(this);
		
		 if(sharedPreferencesUtil==null){
			 sharedPreferencesUtil=new SharedPreferencesUtil(context);
		 }
		pagename.setText("车辆选择");
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_selected_car://选择
			// The value is saved before showPrevious runs, so it is already stored when the
			// previous page receives the filter.
			sharedPreferencesUtil.save("shared_setting_car_select", "1");
			FilterObj filterObj=new FilterObj();
			filterObj.setAction(5);
			aif.showPrevious(filterObj);
			break;
		case R.id.iv_setting_homepage:
			// Jumps with code 36 to the main index page rather than stepping back one page.
			aif.showJumpPrevious(36, PageManager.PAGE_MAIN_INDEX, null);
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			break;
			
		}
	}
}
