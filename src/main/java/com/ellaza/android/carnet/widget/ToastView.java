/*
 * Builds a custom-styled Toast from a layout resource, from either a string resource id or a plain
 * string, and reuses one static Toast across calls. Each makeText call inflates a fresh layout,
 * colours its text and installs it on the shared Toast, so a Toast returned by an earlier call now
 * shows the latest text. The instance show() method shows whichever Toast was built last.
 */
package com.ellaza.android.carnet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeza.welink.gw.launcher.R;

/**
 * Toast信息提示，自定义显示信息和时间
 */
@SuppressLint("ResourceAsColor")
public class ToastView {
	/**
	 * Created on the first makeText call and kept for the process; later calls only change its
	 * gravity, duration and view.
	 */
	public static Toast toast = null;
	public static Context context;

	public static Toast makeText(Context context, int tvStringId, int duration) {
		// Overwritten on every call; nothing in this class reads it back.
		ToastView.context=context;
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(context);
 
		// 由layout文件创建一个View对象
		View layout = inflater.inflate(R.layout.layout_view_toast,null);
 
		// 实例化TextView对象
		TextView tv = (TextView) layout.findViewById(R.id.text);
 
		tv.setText(tvStringId); 
		// The resource-id variant uses the text_color colour, while the string variant below uses
		// blank.
		tv.setTextColor(context.getResources().getColor(R.color.text_color));
 
		if (toast == null)
			toast = new Toast(context);
 
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
 
		return toast;
	}
	
	public static Toast makeText(Context context, String tvString, int duration) {
		ToastView.context=context;
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(context);
 
		// 由layout文件创建一个View对象
		View layout = inflater.inflate(R.layout.layout_view_toast,null);
 
		// 实例化TextView对象
		TextView tv = (TextView) layout.findViewById(R.id.text);
		
		tv.setText(tvString); 
		tv.setTextColor(context.getResources().getColor(R.color.blank));
		
		if (toast == null)
			toast = new Toast(context);
 
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		
		return toast;
	}
	
	public void show()
	{
		// Requires an earlier makeText call, because toast stays null until then.
		toast.show();
	}

}
