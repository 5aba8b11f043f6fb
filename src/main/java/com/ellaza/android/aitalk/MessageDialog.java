/*
 * Lists pushed chat and SMS messages from WechatEngine in a full-screen dialog, with an optional
 * system-update row above them. Each show, selection change, play or delete goes through initView,
 * which rebinds the views and starts a background reload whose result replaces the adapter on the
 * main thread. The static checkedPosition carries the selected row across reloads and instances,
 * with -1 meaning the update row. Playing a message speaks it through MainActivity and blocks
 * further playback for an estimated speaking time. dismiss cancels that timer, drops the list view
 * so a late reload is ignored, and stops AitalkManager.
 */
package com.ellaza.android.aitalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.ScreenLightChange;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.bean.PushMessageBean;
import com.ellaza.meldeza.launcher.model.PlayTextListener;
import com.ellaza.meldeza.launcher.provider.WechatEngine;
import com.ellaza.meldeza.launcher.service.AitalkManager;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.meldeza.welink.gw.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDialog extends AlertDialog implements View.OnClickListener {
	private MListView lv_message;
	private List<PushMessageBean> messageList = null;
	private ScreenLightChange mScreenLightChange = null;
	private Handler handler;
	private static MessageDialog mMessageDialog;
	private Context context;
	WechatEngine mWechat;
	private ImageButton msg_return = null;
	private boolean mVoicePlaying = false;
	private LinearLayout ll_message_default = null;
	private MessageAdapter messageAdapter;
	private SharedPreferencesUtil sharedPreferencesUtil;

	public LinearLayout ll_message_sys_update;
	
	/**
	 * -2, the starting value, matches neither the update row nor any list index, so nothing is
	 * selected. Being static, the value outlives dismiss and is shared by every instance.
	 */
	public static int checkedPosition = -2; //-1-system;other-wechat
	public  int getCheckedPosition() {
		return checkedPosition;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	/**
	 * The context must be the MainActivity, since it is cast to read its screen-light helper and
	 * later to speak and change pages; the style is fixed to dialog_aitalk whatever theme is
	 * passed.
	 */
	public MessageDialog(Context context, int theme) {
		super(context, R.style.dialog_aitalk);
		this.context = context;
		mWechat = WechatEngine.getInstance(context);
		mScreenLightChange = ((MainActivity) context).mScreenLightChange;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_message_view);
		initView();
		findViewById(R.id.ll_main).setOnClickListener(this);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Runs on every refresh, not just once: each call looks the views up again, starts a fresh
	 * load, and reapplies the update row's visibility from the shared preference and its selection
	 * from checkedPosition.
	 */
	protected void initView() {
		lv_message = (MListView) findViewById(R.id.lv_message);
		fillData();
		lv_message.setOnClickListener(this);
		mMessageDialog=this;
		msg_return=(ImageButton)findViewById(R.id.msg_return);
		msg_return.setOnClickListener(this);
		ll_message_sys_update = (LinearLayout)findViewById(R.id.ll_message_sys_update);
		if(sharedPreferencesUtil==null) sharedPreferencesUtil = new SharedPreferencesUtil(context);
		// The row shows only when the stored flag reads "1"; a missing key defaults to "0", which
		// hides it.
		if("1".equalsIgnoreCase(sharedPreferencesUtil.read("shared_app_update_exits", "0"))){
			ll_message_sys_update.setVisibility(View.VISIBLE);
		}else{
			ll_message_sys_update.setVisibility(View.GONE);
		}		
		ll_message_sys_update.setOnClickListener(this);
		if(checkedPosition == -1){
			ll_message_sys_update.setSelected(true);
		}else{
			ll_message_sys_update.setSelected(false);
		}
	}

	/**
	 * Wraps the index around the list, treating the update row as the slot before index 0: with
	 * three messages, 3 becomes -1 and -2 becomes 2. It reads messageAdapter, which exists only
	 * after a first background load has finished.
	 */
	public void setMessageItemSelected(int index){
		if(index >= messageAdapter.getCount()){
			index = -1;
		}else if(index < -1){
			index = messageAdapter.getCount() - 1;
		}
		checkedPosition = index;
		initView();
	}
	
	/**
	 * The shown list stays until the background load finishes; the new list and adapter are then
	 * set on the main thread, unless the dialog was dismissed meanwhile. The list is a copy, since
	 * the engine empties the list it returned on its next load.
	 */
	private void fillData() {
		new AsyncTask<String, Integer, List<PushMessageBean>>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}
			protected List<PushMessageBean> doInBackground(String... params) {
				return new ArrayList<PushMessageBean>(mWechat.getAllMessage());
			}
			protected void onPostExecute(List<PushMessageBean> messageList) {
				if (lv_message == null) {
					return;
				}
				MessageDialog.this.messageList = messageList;
				updateList();
			}
		}.execute("");
	}

	/**
	 * Runs after the new list is stored. The adapter reads messageList live rather than holding
	 * its own copy, and showDefaultText relies on initView having already set the update row's
	 * visibility.
	 */
	private void updateList() {
		showDefaultText();
		messageAdapter = new MessageAdapter(context);
		lv_message.setAdapter(messageAdapter);
	}

	/**
	 * A cached voice text for the message id is spoken in preference to its plain content. The
	 * message is then marked read, and the spoken sentence's length drives the playback lock.
	 */
	public void onClickPlayButton(int position) {
		PushMessageBean message = messageList.get(position);		
		String customName = message.getTitle();//微信显示的名称
		String content=WechatEngine.getInstance(context).getOneVoiceFromCache(message.getMessageId());
		if(content==null)
			content = message.getContent();
		((MainActivity) context).playtext("好友"+customName+"说:"+content, null, 2, new PlayTextListener() {
			@Override
			public void onPlayOver() {
			}
		});
		mWechat.setAlreadyRead(message); //标记为已读
		messageAdapter.notifyDataSetChanged();
		
		voicePlayingBegin(("好友"+customName+"说:"+content).length());
	}

	private void voicePlayingBegin(int msgLength) {
		// Integer division: a 30-character sentence gives 30/4 = 7, plus 5, so 12000 ms pass
		// before playback is allowed again.
		int delay = Math.round((msgLength/4+5))*1000;//按每秒约4个字估算，另加5秒
		// Clearing the previous callback keeps a single pending end, so only the latest play's
		// timer releases the lock.
		handler.removeCallbacks(voicePlayingEnd);
		handler.postDelayed(voicePlayingEnd, delay);
		mVoicePlaying = true;
	}

	Runnable voicePlayingEnd = new Runnable() {
		@Override
		public void run() {
			mVoicePlaying = false;
		}
	};
	/**
	 * The message and its voice cache are removed from the engine, then the whole list is reloaded
	 * rather than the row being dropped locally; checkedPosition is left as it was.
	 */
	private void onClickDelButton(View view, int position) {
		PushMessageBean currentMessageObj = messageList.get(position);
		mWechat.deleteMessage(currentMessageObj);
		mWechat.deleteVoiceCache(currentMessageObj.getMessageId());
		initView();
	}

	public class MessageAdapter extends MListViewAdapter {
		private LayoutInflater mInflater;
		public MessageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
		    return messageList != null ? messageList.size() : 0;
		}
		@Override
		public PushMessageBean getItem(int position) {
			return messageList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_message_item, null);
			    holder.message_item = (LinearLayout) convertView.findViewById(R.id.message_item);
				holder.wx_icon = (ImageView) convertView.findViewById(R.id.wx_icon);
				holder.friend_icon = (ImageView) convertView.findViewById(R.id.friend_icon);
				holder.msg_weixin_name = (TextView) convertView.findViewById(R.id.msg_weixin_name);
				holder.msg_weixin_str = (TextView) convertView.findViewById(R.id.msg_weixin_str);
				holder.msg_weixin_time = (TextView) convertView.findViewById(R.id.msg_weixin_time);
				holder.msg_weixin_date = (TextView) convertView.findViewById(R.id.msg_weixin_date);
				holder.msg_play_btn = (Button) convertView.findViewById(R.id.msg_play_btn);
				holder.msg_del_btn = (Button) convertView.findViewById(R.id.msg_del_btn);
				convertView.setTag(holder);
				holder.msg_play_btn.setTag(holder.msg_weixin_str);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PushMessageBean messageObj = messageList.get(position);
			// The stored time is taken as epoch milliseconds and shown as a date and an
			// hour:minute pair.
			String date = longToDateTime(messageObj.getCustomContentBean().getTime(), "yyyy/MM/dd");
			String time = longToDateTime(messageObj.getCustomContentBean().getTime(), "HH:mm");
			String url  = messageObj.getIcon();		// 消息icon
			if(checkedPosition == position){
				holder.message_item.setSelected(true);
			}
			// Type 0 gets the WeChat icon and type 1 the SMS icon; any other type leaves the icon
			// view unchanged.
			switch (messageObj.getMessageType()) {
			case 0: {
				Drawable drawable;
				drawable = context.getResources().getDrawable(R.drawable.news_wechat_3);//这里调了一张图片
				holder.wx_icon.setImageDrawable(drawable);
				break;
			}
			case 1: {
				Drawable drawable = context.getResources().getDrawable(R.drawable.news_sms2_3);//这里调了一张图片
				holder.wx_icon.setImageDrawable(drawable);
				break;
			}
			default:
				break;
			}
			String msg_weixin_name = messageObj.getTitle();//消息标题
			// Titles over 11 characters are cut to the first 11 plus an ellipsis, so a
			// 15-character name shows 11 characters and "...". A null title is passed through as
			// is.
			if(msg_weixin_name!=null&&msg_weixin_name.length()>11)
			{
				msg_weixin_name = msg_weixin_name.substring(0, 11);
				msg_weixin_name=msg_weixin_name+"...";
			}
			holder.msg_weixin_name.setText(msg_weixin_name);
			holder.msg_weixin_date.setText(date);
			holder.msg_weixin_time.setText(time);
			Drawable drawable = mWechat.loadIconFromLocal(url);//消息的icon，微信头像
			holder.friend_icon.setImageDrawable(drawable);//控件加载
			// The number of cached voice entries for this message is shown as its unread count;
			// zero or less shows no text.
			int msgsize=WechatEngine.getInstance(context).getVoiceCacheSize(messageObj.getMessageId());
			if(msgsize>0){
					holder.msg_weixin_str.setText(msgsize+"条未读消息");
			}else{
				holder.msg_weixin_str.setText("");
			}
			holder.msg_play_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the lock is on, a tap only selects the row without speaking again.
					if (!mVoicePlaying)
						onClickPlayButton(position);
					checkedPosition = position;
					initView();
				}
			});
			holder.msg_del_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDelButton(v, position);
				}
			});
			convertView.setId(position);
			return convertView;
		}
		class ViewHolder {
			LinearLayout message_item;
			ImageView wx_icon, friend_icon;
			TextView msg_weixin_name, msg_weixin_str, msg_weixin_time, msg_weixin_date;
			Button msg_play_btn, msg_del_btn;
		}
	}

	/**
	 * Builds a new formatter on each call, using the device's default locale and time zone.
	 */
	public String longToDateTime(long longDateTime, String formatStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date dt = new Date(longDateTime);
		return sdf.format(dt);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing lv_message makes a background load that finishes after dismissal return without
		// touching the views.
		mMessageDialog=null;
		lv_message = null;
		handler.removeCallbacks(voicePlayingEnd);
		mVoicePlaying = false;
		// Unless a new app is flagged, the activity's message footer button is reset to its normal
		// icon. Its bounds are set from the drawable's own minimum size, as setCompoundDrawables
		// requires.
		if (!MainActivity.mShowNewApp) {
			Drawable footer_ic_nor = context.getResources().getDrawable(R.drawable.footer_ic_nor);
			footer_ic_nor.setBounds(0, 0, footer_ic_nor.getMinimumWidth(), footer_ic_nor.getMinimumHeight());
			TextView tvBtnMessage = (TextView)((Activity) context).getWindow().findViewById(R.id.btn_message);
			if(tvBtnMessage != null)tvBtnMessage.setCompoundDrawables(null, footer_ic_nor, null, null);
		}
		AitalkManager.getAitalkManager().stop();
	}
	
	@Override
	public void show() {
		super.show();
		initView();
	}

	public static void onNewsUpdate(ArrayList<NewsObj> updatelistBeans) {
	}

	@Override
	public void onClick(View v) {
		// Only the return button and the update row act here; clicks on ll_main or on the list
		// view reach default and are ignored.
		switch (v.getId()) {
		case R.id.msg_return:
			dismiss();
			break;
		case R.id.ll_message_sys_update:
			((MainActivity)context).showPage(1, PageManager.PAGE_UPDATE_INDEX, null);
			MainPage.messageDialogCanDismiss = false;
			checkedPosition = -1;
			initView();
			break;
		default:
			break;
		}
	}
	public void updateMessageDialog() {
		initView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The empty placeholder shows only when there are no messages and the update row is hidden.
	 * Its view is looked up lazily and left alone if the layout lacks it.
	 */
	private void showDefaultText(){
		if((messageList != null && messageList.size() > 0)||(ll_message_sys_update.getVisibility() == View.VISIBLE)){
			if(ll_message_default != null){
				ll_message_default.setVisibility(View.GONE);
			}
		}else{
			if(ll_message_default == null){
				ll_message_default = (LinearLayout)findViewById(R.id.ll_message_default);
			}
			if(ll_message_default != null){
				ll_message_default.setVisibility(View.VISIBLE);
			}
		}
	}
}
