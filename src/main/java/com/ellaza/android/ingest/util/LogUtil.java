/*
 * Writes info lines to the Android log under a fixed tag and shows short toasts by posting a
 * message to a shared Handler, whose handleMessage reads the "msg" bundle string and displays it.
 * init must run before a toast message is handled, because the toast uses the stored application
 * context.
 */
package com.ellaza.android.ingest.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
	private static final String TAG = "MOBSTAT";
	private static boolean debug = false;
	private static Context mContext;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that first
	 * loads this class.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msg_content = msg.getData().getString("msg");
			Toast.makeText(mContext, msg_content, Toast.LENGTH_SHORT).show();
		}
	};

	public static void i(String msg) {
		Log.println(Log.INFO, TAG, msg);
	}

	public static void init(Context ctx) {
		mContext = ctx.getApplicationContext();

	}

	public static void toastShow(String str_msg) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("msg", str_msg);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * 设置调试日志输出开关
	 */
	public static void setDebug(boolean isDebug) {
		LogUtil.debug = isDebug;
	}
}
