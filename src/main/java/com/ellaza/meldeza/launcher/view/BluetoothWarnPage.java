/*
 * Shows a Bluetooth warning page with an animated GIF and two status icons, one for the A2DP link
 * and one for the headset link, both drawn from static flags on MainActivity. The icons are
 * refreshed each time the page is about to appear and when a matching data event arrives through
 * onReceiveData. Tapping the settings row notifies the connected side through WLMuManager, sets
 * MainActivity.isToSetBluetooth and opens the system Bluetooth settings. The static isShowed is
 * true only between viewDidAppear and viewDidDisappear.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.gw.launcher.R;

public class BluetoothWarnPage extends BasePage implements View.OnClickListener {
	private Context context;
	private View view;
	private ActivityInterface aif;
	private ImageView iv_a2dp_status;
	private ImageView iv_headset_status;
	private WebView runWebView;
	/**
	 * Static, so it is one flag for the whole class and can be read without a page reference; it
	 * is cleared before the base class handles disappearance and set before the base class handles
	 * appearance.
	 */
	public static boolean isShowed=false;
	private LinearLayout ll_bt_set;

	public BluetoothWarnPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		
		ll_bt_set =(LinearLayout) view.findViewById(R.id.ll_bt_set);
		ll_bt_set.setOnClickListener(this);
		
		 iv_a2dp_status =(ImageView) view.findViewById(R.id.iv_a2dp_status);
		 iv_headset_status =(ImageView) view.findViewById(R.id.iv_headset_status);
		 
		 runWebView = (WebView)view.findViewById(R.id.runWebView);
			runWebView.loadDataWithBaseURL(null, "<HTML><body bgcolor='#fcfcfc' style='padding:0px; margin:0'><div align='center' style='padding:0px; margin:0'><IMG  border='0' src='file:///android_asset/bt.gif'/></div></body></HTML>",
					"text/html", "UTF-8", null);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bt_set:
			
			WLMuManager.getInstance(
					context).sendData(MainApplication.getInstance().toTipsOnMobile());
			// The flag is set before the settings activity starts, so it is already true when
			// control leaves this activity.
			MainActivity.isToSetBluetooth = true;
			
			Intent intent = new Intent( android.provider.Settings.ACTION_BLUETOOTH_SETTINGS );  
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public void onReceiveData(int type, int typeFrom, Object obj) {
		super.onReceiveData(type, typeFrom, obj);
		// Events addressed to other pages are ignored, and among this page's events only typeFrom
		// 7 triggers a refresh.
		if (type == getMyViewPosition()) {
			switch (typeFrom) {
			case 7:
				//蓝牙状态改变时被调用
				setBluetoothStatus();
			}
		}
	}

	@Override
	public int getMyViewPosition() {
		return PageManager.PAGE_BT_WARN;
	}
	/**
	 * 设置蓝牙状态
	 */
	public void setBluetoothStatus(){
		// Both drawables are loaded on each call, and the two links are checked independently, so
		// one icon can show connected while the other shows disconnected.
		Drawable ic_connect= context.getResources().getDrawable(R.drawable.ic_connect);
		Drawable ic_disconnect= context.getResources().getDrawable(R.drawable.ic_disconnect);
		if(MainActivity.BluetoothIsConnectA2dp){
			iv_a2dp_status.setImageDrawable(ic_connect);
		}else{
			iv_a2dp_status.setImageDrawable(ic_disconnect);
		}			
		if(MainActivity.BluetoothIsConnectHeadset){
			iv_headset_status.setImageDrawable(ic_connect);
		}else{
			iv_headset_status.setImageDrawable(ic_disconnect);
		}
	}
	
	@Override
	public void viewDidDisappear(int n) {
		isShowed=false;
		super.viewDidDisappear(n);
	}

	@Override
	public void viewWillAppear(int n) {
		super.viewWillAppear(n);
		// Refreshing here, after the base class runs, brings the icons up to date with any change
		// made while the page was hidden.
		setBluetoothStatus();
	}
	@Override
	public void viewDidAppear(int n) {
		isShowed=true;
		super.viewDidAppear(n);
	}

	
	
}
