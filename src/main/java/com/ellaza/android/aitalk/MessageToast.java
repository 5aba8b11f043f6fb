/*
 * Pops up one incoming message as a dialog showing the sender's name, date, time and avatar,
 * closing from its back button or by itself after a time derived from the play length. The layout
 * is inflated in onCreate, so updateMessage can only fill it once the dialog has been created.
 * setplaylength must be called before show, because show reads the length to schedule the dismiss.
 */
package com.ellaza.android.aitalk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.bean.PushMessageBean;
import com.ellaza.meldeza.launcher.provider.WechatEngine;
import com.meldeza.welink.gw.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageToast extends AlertDialog{
	private Context mContext;
	WechatEngine mWechat;
	private List<PushMessageBean> messageList = null;
	private View convertView=null;
	private int LASTNEWS = 0;
	private int mPlayLength = 0;
	private Handler return_handler;
	public MessageToast(Context context) {
		super(context);
		mContext=context;
		mWechat = WechatEngine.getInstance(mContext);
		messageList = null;
		return_handler= new Handler(Looper.getMainLooper());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_message_view_single, null);
		setContentView(convertView);
	}
	/**
	 * Fills the views from the given strings and loads the avatar from local storage through
	 * WechatEngine; the type icon is always the SMS one, whatever kind of message this is.
	 */
	public View updateMessage(String name,String date,String time,String head_url) {			
		ViewHolder holder = new ViewHolder();
		holder.wx_icon = (ImageView) convertView.findViewById(R.id.wx_icon);
		holder.friend_icon = (ImageView) convertView.findViewById(R.id.friend_icon);
		holder.msg_weixin_name = (TextView) convertView.findViewById(R.id.msg_weixin_name);
		holder.msg_weixin_time = (TextView) convertView.findViewById(R.id.msg_weixin_time);
		holder.msg_weixin_date = (TextView) convertView.findViewById(R.id.msg_weixin_date);
		holder.msg_back_btn = (Button) convertView.findViewById(R.id.msg_back_btn);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.news_sms2_3);//这里调了一张图片
		holder.wx_icon.setImageDrawable(drawable);
		holder.msg_weixin_name.setText(name);
		holder.msg_weixin_date.setText(date);
		holder.msg_weixin_time.setText(time);
		drawable = mWechat.loadIconFromLocal(head_url);//消息的icon，微信头像
		holder.friend_icon.setImageDrawable(drawable);//控件加载
		holder.msg_back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();			
			}			
			});
		return convertView;
	}
	/**
	 * Turns epoch milliseconds into text with a new formatter on each call, in the default locale
	 * and time zone.
	 */
	public String longToDateTime(long longDateTime, String formatStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date dt = new Date(longDateTime);
		return sdf.format(dt);
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	/**
	 * Read only when show runs, so a later change does not alter an already scheduled dismiss.
	 */
	public void setplaylength(int playlength){
		mPlayLength = playlength;
	}
	@Override
	public void show() {
		super.show();
		messageDialogStartSleepTask(mPlayLength);
	}	
	private void messageDialogStartSleepTask(int length) {
		// display time rounded to whole tens of seconds
        int delayTime = (int) (Math.round((length/2+5)/10.0)*10L*1000L);			
		// Removing any pending dismiss first means a second show restarts the countdown instead of
		// leaving an earlier timer running.
		return_handler.removeCallbacks(messageDialogSleepWindowTask);				
		return_handler.postDelayed(messageDialogSleepWindowTask, delayTime );		
	}	
	Runnable messageDialogSleepWindowTask = new Runnable() {			
		@Override
		public void run() {
			dismiss();
		}
	};	
	static class ViewHolder {
		ImageView wx_icon, friend_icon;
		TextView msg_weixin_name, msg_weixin_time, msg_weixin_date;
		Button msg_back_btn;
	}
	
}
