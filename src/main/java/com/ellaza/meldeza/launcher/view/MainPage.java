/*
 * Runs the launcher's home page. The constructor wires click, touch and key handlers, and a fixed
 * list of four app entries in appBeanArrs is shown through MyAdapter. A single selection index,
 * clickPosition, covers both the list rows and the toolbar buttons, which sit past the app count,
 * so touch clicks and key-driven presses reach the same start and show actions. Weather,
 * driving-restriction digits, navigation guidance and OBD readings arrive through onReceiveData
 * and onCommandReceive and fill widget views owned by MainActivity. Weather is spoken only after
 * weather data, restriction data and connection checks all agree. Leaving the launcher takes two
 * back presses within DenyTime, tracked by bEndProcess and a reset task posted on return_handler.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.aitalk.AppBean;
import com.ellaza.android.aitalk.MessageAppUpdateToast;
import com.ellaza.android.aitalk.MessageDialog;
import com.ellaza.android.aitalk.MessageToast;
import com.ellaza.android.aitalk.NearSearchTypeView;
import com.ellaza.im.NewsRemind;
import com.ellaza.android.carnet.widget.MColImageView;
import com.ellaza.android.carnet.widget.MNumTextView;
import com.ellaza.android.carnet.widget.TopViewPager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.pushservice.mapbarpush.utils.StringUtils;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.control.AppUpdateController;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.model.Forecast;
import com.ellaza.meldeza.launcher.model.Indices;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;
import com.ellaza.meldeza.launcher.model.NewsListener;
import com.ellaza.meldeza.launcher.model.Weather;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.util.Tools;
import com.meldeza.welink.gw.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BasePage that handles its own button clicks, list item clicks and new-message callbacks. It is
 * driven by the lifecycle hooks of the page manager and by data pushed through onReceiveData.
 */
public class MainPage extends BasePage implements View.OnClickListener, AdapterView.OnItemClickListener, NewsListener{


	/**
	 * Read by goToPlayWeather. Once this many hours have passed since lastWeatherPlayTime,
	 * bPlayWeather is cleared so the weather can be spoken again.
	 */
	private static final int WEATHER_PLAY_INTERVAL = 8;	//天气播报的时间间隔（小时）

	/**
	 * Read by startDianping. When it is non-null, latitude, longitude and a derived city are added
	 * to the launch intent; when it is null those extras are left out.
	 */
	public static Location lastLocation = null;

	/**
	 * One of the gates in goToPlayWeather. Speech happens only while this is true, together with
	 * the other conditions there.
	 */
	public static boolean bGetWeatherData = false;
	/**
	 * Set true after montageTTSStr has spoken, so the weather is not repeated. goToPlayWeather
	 * clears it once WEATHER_PLAY_INTERVAL hours have passed.
	 */
	public static boolean bPlayWeather = false;

	private Context mContext;
	private ActivityInterface mAif;
	private static List<View> keyControlBtn = new ArrayList<View>();

	// 定义一个 boolean 作为信息提示框是否可以移除的控制条件
	public static boolean messageDialogCanDismiss = true;
	public static boolean isShowRed = false;

	private MessageToast mMessageToast = null;

	private MessageAppUpdateToast appUpdateToast = null;

	/**
	 * These three arrays are parallel and updateApp reads them at the same index. Their order sets
	 * the row order, and listViewItemStart compares row names against appNameArrs by index, so an
	 * entry must be changed in all three arrays together.
	 */
	private String[] appPackageName = { "com.meldeza.welink.gw.navigation",
			"cn.zenrevik.kwmusiccar", "com.meldeza.welink.gw.dianping",
			"com.meldeza.welink.gw.news" };
	private String[] appNameArrs = { "导航", "音乐", "点评", "新闻" };
	private int[] appIconArrs = { R.drawable.ic_03, R.drawable.ic_01,
			R.drawable.bt_comment, R.drawable.ic_02 };
	ArrayList<AppBean> appBeanArrs = new ArrayList<AppBean>();
	/**
	 * The shared selection index. Values 0..count-1 are list rows, and count plus one of the BTN
	 * offsets below means a toolbar button. For example, with four apps the value 4 + BTNSETID = 6
	 * selects the settings button.
	 */
	public int clickPosition = 0;
	/**
	 * A one-shot flag read by MyAdapter.getView. The row at clickPosition is drawn pressed once,
	 * the flag is cleared there, and later rebinds draw that row as selected.
	 */
	private boolean bPressed = false;
	/**
	 * Offsets added to the app count to form clickPosition values for the six toolbar buttons.
	 * listViewItemSelected and listViewItemPressed subtract the count again to find the button.
	 */
	private int BTNMESSAGEID = 0;
	private int BTNARROUNDID = 1;
	private int BTNSETID = 2;
	private int BTNSETBACK = 3;
	private int BTNSETUSER = 4;
	private int BTNSETLOGO = 5;
	/**
	 * Set true when the navigation widget is tapped or when setIsOpenNavi passes true.
	 */
	public boolean bHadOpenNavi = false;
	/**
	 * Never reassigned in this class. While it is true, weather code 0 maps to the sun icons in
	 * getCurrentWeatherIcon and getWeatherIcon.
	 */
	private boolean isNight = true;

	private View mView;
	private TopViewPager viewPager;
	private TextView footer_toolbar;
	private MListView app_list;
	private TextView btn_message;
	private ImageButton main_return;
	private MyAdapter myAdapter;

	/**
	 * The two heights below are measured in updateApp. listViewScrollToSelectedItem subtracts them
	 * from the screen height to find how much room the app list has.
	 */
	private int viewPagerHeight;
	private int viewPagerWidth;
	private int footerToolBarHeight;
	private int footerToolBarWidth;

	// 侧边弹出框
	public MessageDialog mNoticeDialog = null;
	private MessageDialog mCollectDialog = null;
	public NearSearchTypeView nearSearchTypeView;

	private ImageView iv_bg_img;
	/**
	 * Holds three widget pages, weather (0), navigation (1) and traffic (2). nowWidgetId mirrors
	 * the page that is showing.
	 */
	private CustomViewPager widgetViewPager;
	/**
	 * The last start/stop state broadcast by sendOBDCommand. A request for the same state again is
	 * dropped without sending anything.
	 */
	private boolean isOBDRunning = false;
	/**
	 * Indexed by resIndex in onNaviGuidUpdate: 0 straight, 1 left, 2 right, 3 turnaround icon.
	 */
	private int[] mGuidIcons = { R.drawable.ic_navi_former, R.drawable.ic_navi_left,
			R.drawable.ic_navi_right, R.drawable.ic_navi_turnaround };

	// Widget相关
	private ImageView navi_cur_icon;
	private TextView navi_curroad_name;
	private TextView navi_action_dis;
	private TextView navi_remain_dis;
	private TextView navi_nextroad_name;
	private TextView navi_remain_time;
	private TextView navi_curr_speed;
	private ImageView iv_limit_speed;
	private TextView navi_camera_dis;
	private ProgressBar navi_currpoint_dis;
	String carno;
	private TextView tv_carno_error;
	String limtNumStr;
	private ImageView img_weather;
	private ImageView img_navi;
	private ImageView img_tmc;
	String limtToSound = "";
	private View mOBDWidgetContainer;
	private boolean isFirstPlay = true;

	/**
	 * The current widget page, 0..2. Logo presses advance it and wrap from 2 back to 0.
	 */
	private int nowWidgetId = 0;
	// 是否第一次进入主页面
	private Boolean bFirstTme = true;
	private Toast toast = null;
	// 标志，是否需要结束整个流程
	private Boolean bEndProcess = false;
	// 定义退出休眠时间
	private long DenyTime = 3000;
	// 用于重置退出状态的Handler
	private Handler return_handler;
	/**
	 * The inflated exit-hint view, created on first use by getReturnToast and reused by every
	 * later closeLauncher toast.
	 */
	private View return_toast;
	// 是否已获取限行尾号
	private boolean bGetLimtNum = false;
	// 屏幕宽高
	private int screenWidth;
	/**
	 * Captured once in the constructor from the default display and used only in the list scroll
	 * calculation.
	 */
	private int screenHeight;
	private View ll_return;

	/**
	 * mView must be assigned before updateUserLogin runs, because that method looks up views
	 * through it. Likewise viewPager and footer_toolbar must be found before updateApp, which
	 * measures them.
	 */
	public MainPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		// mContext是activity的上下文及.this
		this.mContext = context;
		this.mAif = aif;
		// Every button shares this page's onClick, so each tap passes through ClickFilter and
		// updates the selection index.
		view.findViewById(R.id.btn_change_widget).setOnClickListener(this);
		view.findViewById(R.id.btn_message).setOnClickListener(this);
		view.findViewById(R.id.tv_user_layout).setOnClickListener(this);
		view.findViewById(R.id.tv_user_name).setOnClickListener(this);
		view.findViewById(R.id.iv_user_icon).setOnClickListener(this);
		mView = view;
		iv_user_icon = (ImageView)mView.findViewById(R.id.iv_user_icon);
		updateUserLogin();
		mOBDWidgetContainer = view.findViewById(R.id.obd_container);

		view.findViewById(R.id.btn_set).setOnClickListener(this);
		footer_toolbar = (TextView) view.findViewById(R.id.btn_message);
		// The top pager shows MainActivity's clock and music views, in that order.
		viewPager = (TopViewPager) view
				.findViewById(R.id.top_toolbar_viewpager);
		viewPager.setVisibility(View.VISIBLE);
		ArrayList<View> list = new ArrayList<View>();
		list.add(((MainActivity) mContext).viewClock);
		list.add(((MainActivity) mContext).viewMusic);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// Page 0 (the clock) passes true to changeFm and any other page passes false.
			@Override
			public void onPageSelected(int position) {
				((MainActivity) mContext).changeFm(position == 0 ? true : false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		app_list = (MListView) view.findViewById(R.id.app_list);
		// ClickFilter.filter() is called here only for its effect on touch down and move. The
		// value is discarded and false is returned, so the list still receives the touch and
		// performs its own click handling.
		app_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ClickFilter.filter();
					break;
				case MotionEvent.ACTION_MOVE:
					ClickFilter.filter();
					break;
				}
				return false;
			}
		});
		// The adapter has to exist before updateApp, which attaches it to app_list and measures
		// its first row.
		myAdapter = new MyAdapter(mContext);

		updateApp();

		btn_message = (TextView) view.findViewById(R.id.btn_message);
		btn_message.setOnClickListener(this);

		widgetViewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
		// A limit of 2 on either side keeps all three widget pages attached while any one of them
		// is visible.
		widgetViewPager.setOffscreenPageLimit(2);
		ArrayList<View> widgetviewlist = new ArrayList<View>();
		widgetviewlist.add(((MainActivity) mContext).layout_weather_info);// 获取界面
		widgetviewlist.add(((MainActivity) mContext).layout_navi_info);// 获取界面
		widgetviewlist.add(((MainActivity) mContext).layout_tmc_info);// 获取界面

		MyWidgetViewPagerAdapter widgetadapter = new MyWidgetViewPagerAdapter(
				widgetviewlist);
		widgetViewPager.setAdapter(widgetadapter);
		widgetViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					// On each page change, any OBD simulation is stopped first; this sends nothing
					// if it is already stopped. A toast appears when there is no active or
					// available network. The new index is then stored and the background and the
					// three indicator images are swapped to match.
					@Override
					public void onPageSelected(int arg0) {// 设置新页面选中时的事件
						sendOBDCommand(false);

						ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mNetworkInfo = mConnectivityManager
								.getActiveNetworkInfo();
						if (mNetworkInfo == null
								|| (!mNetworkInfo.isAvailable())) {
							Toast.makeText(mContext, "网络不给力，请稍后再试",
									Toast.LENGTH_LONG).show();
						}

						nowWidgetId = arg0;
						if (arg0 == 1) {
							iv_bg_img
									.setBackgroundResource(R.drawable.bg_widget_navi);
							img_weather
									.setBackgroundResource(R.drawable.ic_switch_nor);
							img_navi.setBackgroundResource(R.drawable.ic_switch_sel);
							img_tmc.setBackgroundResource(R.drawable.ic_switch_nor);
						} else if (arg0 == 2) {
							iv_bg_img.setBackgroundResource(R.drawable.bg_widget_tmc);
							img_weather.setBackgroundResource(R.drawable.ic_switch_nor);
							img_navi.setBackgroundResource(R.drawable.ic_switch_nor);
							img_tmc.setBackgroundResource(R.drawable.ic_switch_sel);
						} else {// 0
							iv_bg_img.setBackgroundResource(getWeatherBackground());
							img_weather.setBackgroundResource(R.drawable.ic_switch_sel);
							img_navi.setBackgroundResource(R.drawable.ic_switch_nor);
							img_tmc.setBackgroundResource(R.drawable.ic_switch_nor);
						}

					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				
		((MainActivity) mContext).layout_navi_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ClickFilter.filter() returning false means the tap is allowed, so navigation
				// starts only for taps the filter lets through.
				if(!ClickFilter.filter()){
					bHadOpenNavi = true;
					startNavi();
				}
			}
		});

		// The background and indicator views are looked up here, after the page listener above
		// that uses them. The initial indicators mark page 0 (weather) as selected.
		this.iv_bg_img = (ImageView) mView.findViewById(R.id.iv_bg_img);
		this.img_weather = (ImageView) mView.findViewById(R.id.img_weather);
		this.img_navi = (ImageView) mView.findViewById(R.id.img_navi);
		this.img_tmc = (ImageView) mView.findViewById(R.id.img_tmc);
		this.img_weather.setBackgroundResource(R.drawable.ic_switch_sel);
		this.img_navi.setBackgroundResource(R.drawable.ic_switch_nor);
		this.img_tmc.setBackgroundResource(R.drawable.ic_switch_nor);

		this.iv_bg_img.setBackgroundResource(getWeatherBackground());

		mView.findViewById(R.id.btn_arround).setOnClickListener(this);
		
		this.main_return = (ImageButton) mView.findViewById(R.id.btn_return);
		this.main_return.setOnClickListener(this);

		// A single Toast is reused for the exit hint, so closeLauncher can cancel the same toast
		// when the second press arrives.
		toast = new Toast(mContext);

		// Bound to the main looper, so sleepWindowTask resets bEndProcess on the UI thread, the
		// same thread where closeLauncher reads it.
		return_handler = new Handler(Looper.getMainLooper());
		
		WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = wm.getDefaultDisplay().getWidth();  
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		ll_return = mView.findViewById(R.id.ll_return);
	}

	public void setIsOpenNavi(Boolean openOrNo) {
		this.bHadOpenNavi = openOrNo;
	}

	/**
	 * Only 0, 1 and 2 move the pager; any other value is ignored. Changing the current item fires
	 * the page listener above, which updates the background and indicators.
	 */
	private void widgetChangeImage(int position) {
		if (position == 1) {
			widgetViewPager.setCurrentItem(1);
		} else if (position == 2) {
			widgetViewPager.setCurrentItem(2);
		} else if (position == 0) {
			widgetViewPager.setCurrentItem(0);
		}
	}

	/**
	 * The plate string is the stored head and body joined together. When it is empty the prompt
	 * label stays and no lookup runs. When a plate exists, the error label is either hidden, if
	 * SettingVehicalPage.onlySave is set, or filled later by an asynchronous count of violations.
	 */
	private void updateUserLogin() {
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
				mContext);
		carno = sharedPreferencesUtil.read(
				"shared_setting_carno_head", "")
				+ ""
				+ sharedPreferencesUtil.read(
						"shared_setting_carno_body", "");
		mView.findViewById(R.id.tv_user_layout);
		TextView tv_user_name = (TextView) mView
				.findViewById(R.id.tv_user_name);
		String loginStr = "输入车牌，查违章"; 
		String level = sharedPreferencesUtil.read("shared_setting_car_select", "0");
		// Level "1" swaps the user icon to the user drawable and resizes it to 48 dp square
		// through Tools.dip2px.
		if ("1".equalsIgnoreCase(level)) {
			ImageView iv_user_icon = (ImageView) mView
					.findViewById(R.id.iv_user_icon);
			iv_user_icon.setImageResource(R.drawable.user);
			iv_user_icon.getLayoutParams().height = Tools.dip2px(mContext, 48);
			iv_user_icon.getLayoutParams().width = Tools.dip2px(mContext, 48);
		}
		if (!carno.equals("")) {
			loginStr  = carno;
			tv_carno_error = (TextView) mView.findViewById(R.id.tv_carno_error);
			if(SettingVehicalPage.onlySave){
				tv_carno_error.setVisibility(View.GONE);
			}else{
				SettingVehicalPage.getPeccanyNum(mContext, new SettingVehicalPage.GetNumListener() {
					@Override
					public void onGetNum(int num,boolean showRed) {
						// Every result clears onlySave. A count above 0 shows the violation label,
						// which opens a query; -3 shows the plate-error label, which opens vehicle
						// settings; any other count hides the label.
						SettingVehicalPage.onlySave = false;
						if (num > 0) {
							tv_carno_error.setVisibility(View.VISIBLE);
							tv_carno_error.setText("有违章");
							tv_carno_error.setOnClickListener(new View.OnClickListener() {		
								@Override
								public void onClick(View v) {
									PeccancyProvider provider = new PeccancyProvider(mContext);
									SettingVehicalPage.setQueryProvider(provider, mAif, 1, mContext);
									SettingVehicalPage.doSearch(provider, mAif);
								}
							});
						}else if(num == -3){
							tv_carno_error.setVisibility(View.VISIBLE);
							tv_carno_error.setText(R.string.label_carno_error);
							tv_carno_error.setOnClickListener(new View.OnClickListener() {		
								@Override
								public void onClick(View v) {
									mAif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
								}
							});
						} else {
							tv_carno_error.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		tv_user_name.setText(loginStr);
	}

	/**
	 * Refreshes the plate area and reapplies the last restriction string, so its colour follows a
	 * plate that may have changed while the page was hidden.
	 */
	@Override
	public void viewWillAppear(int flag) {
		super.viewWillAppear(flag);
		updateUserLogin();
		if (limtNumStr != null && !"".equals(limtNumStr)) {
			onWeatherDataLimtNumChange(limtNumStr);
		}
		// Kept true only between viewWillAppear and viewWillDisappear of this page.
		MainActivity.tureBtnAvailable = true;
		// Comes back after the system-update entry was pressed. An existing notice dialog is shown
		// again, while a null one is only constructed here.
		if (!messageDialogCanDismiss) {
			if (this.mNoticeDialog == null) {
				this.mNoticeDialog = new MessageDialog(mContext, 0);
			} else {
				mNoticeDialog.show();
			}
			messageDialogCanDismiss = true;
		}
	}

	/**
	 * Runs its body once, on the first appearance. If no code-3 weather has reached weatherData by
	 * then, the weather saved by MainActivity is displayed instead.
	 */
	@Override
	public void viewDidAppear(int flag) {
		super.viewDidAppear(flag);
		// 首次显示时，若尚未收到天气数据，则使用已保存的天气
		if (!isFinishedInit) {
			isFinishedInit = true;
			if(weatherData == null) {
				Weather weatherSP = ((MainActivity)mContext).getWeather();
				if(weatherSP != null) {
					onWeatherDataChange(weatherSP);
				}
			}
		}
	}

	/**
	 * Dismisses every popup this page owns, so none of them stays over the next page.
	 */
	@Override
	public void viewWillDisappear(int flag) {
		super.viewWillDisappear(flag);
		dismissNearSearchView();
		messageAppUpdateToastDismiss();
		messageToastDismiss();
		messageNoticeDialogDismiss();
		MainActivity.tureBtnAvailable = false;
	}

	@Override
	public void viewDidDisappear(int flag) {
		super.viewDidDisappear(flag);
	}

	public void messageNoticeDialogDismiss(){
		if (mNoticeDialog != null) {
			if (this.mNoticeDialog.isShowing()) {
				mNoticeDialog.dismiss();
			}
		}
	}
	
	@Override
	public int getMyViewPosition() {
		return PageManager.PAGE_MAIN_INDEX;
	}

	/**
	 * Only the first KEYCODE_BACK event of a press, with repeat count 0, is consumed and passed to
	 * closeLauncher. Repeats and all other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeLauncher();
                handled = true;
			}
		}
		return handled;
	}

	/**
	 * Rebuilds the list and, if the nearby-search view was open, dismisses and shows it again so
	 * it is laid out afresh after resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateApp();
		if(nearSearchTypeView!=null && nearSearchTypeView.getNearSearchTypeViewStatus()){
			nearSearchTypeView.dismiss();
			nearSearchTypeView.showView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The toast is created lazily and then reused. Position and alpha are written on its window's
	 * attribute object, and the play length is set before show(); the text is filled only after
	 * show().
	 */
	public void messageToastShow(String name, String date, String time,
								 int length, String iconHead) {
		if (mMessageToast == null) {
			mMessageToast = new MessageToast(mContext);
		}
		Window dialogWindow = mMessageToast.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 120; // 新位置Y坐标
		lp.alpha = 0.9f;

		mMessageToast.setplaylength(length);

		mMessageToast.show();
		mMessageToast.updateMessage(name, date, time, iconHead);
	}

	public void messageToastDismiss() {
		if (mMessageToast != null) {
			mMessageToast.dismiss();
		}
	}

	/**
	 * Follows the same lazy, reuse-and-position pattern as messageToastShow, without a play
	 * length.
	 */
	public void messageAppUpdateToastShow() {

		if (appUpdateToast == null) {
			appUpdateToast = new MessageAppUpdateToast(mContext);
		}
		Window dialogWindow = appUpdateToast.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 120; // 新位置Y坐标
		lp.alpha = 0.9f;
		appUpdateToast.show();
		appUpdateToast.updateMessage();
	}

	public void messageAppUpdateToastDismiss() {
		if (appUpdateToast != null) {
			appUpdateToast.dismiss();
		}
	}

	/**
	 * Every branch first sends the button's index (BTN offset plus app count) to
	 * listViewItemSelected, so the highlight follows a touch the same way it follows key
	 * navigation.
	 */
	@Override
	public void onClick(View v) {
		if(!ClickFilter.filter()){
			int viewId = v.getId();
			switch (viewId) {
			case R.id.btn_return:
				listViewItemSelected(BTNSETBACK + myAdapter.getCount());
				closeLauncher();
				break;
			case R.id.tv_user_layout:
			case R.id.iv_user_icon:
			case R.id.tv_user_name:
				MapbarMobStat.onEvent(mContext, "launcher_main_click_usr", "车牌信息区");
				listViewItemSelected(BTNSETUSER + myAdapter.getCount());
				mAif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
				break;
			// Marks messages read, interrupts clockThreads, toggles the notice dialog and stops
			// the button animation if one was set.
			case R.id.btn_message:
				// 将新消息数量归零
				((MainActivity) mAif).setNewMessageReaded();
				clockThreads.interrupt();
				showNoticeDialog();
				if (friend_anim != null) {
					friend_anim.stop();
				}

				updateApp();

				listViewItemSelected(BTNMESSAGEID + getListViewCount());
				break;
			case R.id.btn_arround:
				MapbarMobStat.onEvent(mContext, "launcher_main_click_arround", "周边");
				nearSearchTypeView = new NearSearchTypeView(mContext, this, v);
				
				updateApp();
				
				listViewItemSelected(BTNARROUNDID + getListViewCount());
				break;
			case R.id.btn_set:
				MapbarMobStat.onEvent(mContext, "launcher_main_click_setting", "系统");
				// Opens the external settings app through its URI scheme when that package is
				// installed; otherwise it shows the built-in settings page.
				if (isAppInstalled("com.ellaza.meldeza.settings")) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("meldeza.settings:"));
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
				} else {
					mAif.showPage(1, PageManager.PAGE_SETTING_INDEX, null);
				}
				updateApp();
				listViewItemSelected(BTNSETID + getListViewCount());
				break;
			// Cycles the widget page 0 → 1 → 2 → 0. For example, with nowWidgetId at 2, one press
			// makes it 3, it wraps to 0, and the weather page is shown.
			case R.id.btn_change_widget:
				MapbarMobStat.onEvent(mContext, "launcher_main_click_logo", "welink_logo");
				// 切换widget和bg图
				listViewItemSelected(BTNSETLOGO + myAdapter.getCount());

				nowWidgetId++;
				if (3 == nowWidgetId) {
					nowWidgetId = 0;

				}
				widgetChangeImage(nowWidgetId);
				break;
			}
		}
	}

	/**
	 * Exit takes two presses. The first shows the hint toast, sets bEndProcess and posts a reset
	 * DenyTime (3000 ms) later. A second press before the reset cancels the toast, starts the home
	 * screen, finishes the activity and calls onDestroyTemp. A press after the reset starts the
	 * cycle again.
	 */
	public void closeLauncher(){
		if (!bEndProcess) {
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(getReturnToast());
			toast.show();
			bEndProcess = true;
			startSleepTask();
		}

		else {
			// 规定时间内再次点击，退回桌面并结束
			toast.cancel();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			mContext.startActivity(home);
			mAif.finish();
			((MainActivity) mContext).onDestroyTemp();
		}
	}

	private View getReturnToast(){
		if(return_toast == null){
			return_toast = LayoutInflater.from(mContext).inflate(
					R.layout.layout_return_toast, null);
		}
		return return_toast;
	}
	// 启动计时任务，在规定时间内，如果再次点击关闭
	private void startSleepTask() {
		// 到达DenyTime时间后重置退出状态
		return_handler.removeCallbacks(sleepWindowTask);
		// The earlier pending reset was removed just above, so only one reset is ever queued and
		// the 3000 ms window restarts from the latest first press.
		return_handler.postDelayed(sleepWindowTask, DenyTime);
	}

	// 定一个TASK，如果DenyTime 时间内没有再次点击关闭，将bEndProcess归位
	Runnable sleepWindowTask = new Runnable() {
		@Override
		public void run() {
			// Runs when the window expires without a second press, so the next back press shows
			// the hint again.
			bEndProcess = false;
		}
	};

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Returns true while the nearby-search view or the notice dialog is showing. The collect
	 * dialog is not checked.
	 */
	public boolean getMainPageSpecialStatus() {
		boolean dialogShowing = false;
		if (nearSearchTypeView != null && nearSearchTypeView.isShowing())
			dialogShowing = true;
		if (mNoticeDialog != null && mNoticeDialog.isShowing()){
			dialogShowing = true;
		}
		return dialogShowing;
	}

	public int getListViewCount() {
		return myAdapter.getCount();

	}

	/**
	 * Handles only rows 0..3. The room left is screenHeight minus the top pager and footer
	 * heights. If four rows do not fit and the selected row's bottom edge falls past that room,
	 * the list scrolls by the overflow. Example: screen 480, pager 200, footer 80 leaves 200; with
	 * 60-pixel rows, four rows need 240. Row 3 needs 240, so the list scrolls 40; row 2 needs 180
	 * and no scroll happens.
	 */
	private void listViewScrollToSelectedItem() {
		if (clickPosition <= 3) {
			int realHeight = screenHeight - (viewPagerHeight + footerToolBarHeight);
			int needHeight = (clickPosition + 1) * LISTVIEWITEMHEIGHT;
			int totalNeedHeight = LISTVIEWITEMHEIGHT * 4;
			if(totalNeedHeight  > realHeight && realHeight > 0 ){
				if (needHeight > realHeight) {
					int listAppCurrentY = needHeight - realHeight;
					app_list.scrollTo(0, listAppCurrentY);
				}
			}
		}
	}

	/**
	 * The height of one list row, measured from row 0 in updateApp. It stays 0 until the list has
	 * at least one entry.
	 */
	private int LISTVIEWITEMHEIGHT;

	/**
	 * updateApp rebinds the rows so getView can mark the row at the new clickPosition. All six
	 * buttons are then cleared, and at most one is selected, from position minus count. Example
	 * with 4 apps: 7 − 4 = 3 = BTNSETBACK, which selects ll_return. Positions below the count
	 * select only a row.
	 */
	public void listViewItemSelected(int position) {
		int count = myAdapter.getCount();

		clickPosition = position;

		updateApp();

		mView.findViewById(R.id.btn_set).setSelected(false);
		mView.findViewById(R.id.btn_arround).setSelected(false);
		mView.findViewById(R.id.btn_message).setSelected(false);
		mView.findViewById(R.id.ll_return).setSelected(false);
		mView.findViewById(R.id.iv_user_icon).setSelected(false);
		mView.findViewById(R.id.btn_change_widget).setSelected(false);

		if (BTNMESSAGEID == position - count) {
			mView.findViewById(R.id.btn_message).setSelected(true);

		} else if (BTNARROUNDID == position - count) {
			mView.findViewById(R.id.btn_arround).setSelected(true);

		} else if (BTNSETID == position - count) {
			mView.findViewById(R.id.btn_set).setSelected(true);
		} else if (BTNSETBACK == position - count) {
			mView.findViewById(R.id.ll_return).setSelected(true);
		} else if (BTNSETUSER == position - count) {
			mView.findViewById(R.id.iv_user_icon).setSelected(true);
		} else if (BTNSETLOGO == position - count) {
			mView.findViewById(R.id.btn_change_widget).setSelected(true);
		}
	}

	/**
	 * Finds the action by comparing the row's name with appNameArrs. The navigation entry also
	 * posts a message that snaps MainActivity to screen 1 a second later. The music entry starts
	 * only when ClickFilter allows it. Any exception thrown while starting is caught and dropped.
	 */
	private void listViewItemStart(int position) {
		String appname = appBeanArrs.get(position).getAppName();
		try {
			if (appNameArrs[0].equals(appname)) {
					mDelayHandle.sendEmptyMessageDelayed(1, 1000);
					MapbarMobStat.onEvent(mContext, "launcher_main_click_navi", "导航");
					startNavi();
			} else if (appNameArrs[1].equals(appname)) {
				if (!ClickFilter.filter()) {
					MapbarMobStat.onEvent(mContext, "launcher_main_click_music", "音乐");
					startMusic();
				}
			} else if (appNameArrs[2].equals(appname)) {
				MapbarMobStat.onEvent(mContext, "launcher_main_click_dianping", "点评");
				startDianping();
			} else if (appNameArrs[3].equals(appname)) {
				MapbarMobStat.onEvent(mContext, "launcher_main_click_news", "新闻");
				startNews();
			} else if (appNameArrs[4].equals(appname)) {
				startAppStore();
			} else {
				if("汽车卫士".endsWith(appname)) {
					mDelayHandle.sendEmptyMessageDelayed(3, 1000);
				}
				startOBD(appBeanArrs.get(position).getAppPackageName());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The open popup takes priority. The nearby-search view sends its checked type, or closes when
	 * nothing is checked. The notice dialog closes when its checked position is below -1, opens
	 * the system-update entry at -1, and plays the checked item from 0 up. With no popup open,
	 * clickPosition either starts a row's app or acts as the matching toolbar button.
	 */
	public void listViewItemPressed() {
		int position = clickPosition;
		int count = myAdapter.getCount();
		if (nearSearchTypeView != null
				&& nearSearchTypeView.getNearSearchTypeViewStatus()) {
			// 选中了相应指令，然后点击触屏确定,触发播报
			if (nearSearchTypeView.getCheckedPosition() < 0) {
				nearSearchTypeView.dismiss();
			} else {
				int checkPosition = nearSearchTypeView.getCheckedPosition();
				sendTypeToNavi(NearSearchTypeView.types[checkPosition]);
			}
		}

		else if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
			if (mNoticeDialog.getCheckedPosition() < -1) {
				mNoticeDialog.dismiss();
			}else{
				int checkPosition = mNoticeDialog.getCheckedPosition();

				if(checkPosition == -1){
					// Set false so that viewWillAppear shows the notice dialog again when the user
					// comes back from the update entry.
					messageDialogCanDismiss = false;
					mNoticeDialog.onClick(mNoticeDialog.ll_message_sys_update);
				}else{
					// 获取dialog中的list
					mNoticeDialog.getListView();
					mNoticeDialog.onClickPlayButton(mNoticeDialog.getCheckedPosition());
				}
			}
		} else {
			if (position < count) {
				// Set before updateApp so the rebinding in getView draws this row as pressed once.
				bPressed = true;

				updateApp();
				// listViewItemStart直接打开应用
				listViewItemStart(position);

			} else if (BTNMESSAGEID == position - count) {
				mView.findViewById(R.id.btn_message).setPressed(true);
				// Same steps as the message-button click in onClick, minus the read marking and
				// the selection update.
				clockThreads.interrupt();
				showNoticeDialog();
				if (friend_anim != null) {
					friend_anim.stop();
				}
			} else if (BTNARROUNDID == position - count) {
				View button_main = mView.findViewById(R.id.btn_arround);
				// A second press closes an open nearby-search view; otherwise a new view is built
				// and anchored to the button.
				if (nearSearchTypeView != null
						&& nearSearchTypeView.isShowing()) {
					if (nearSearchTypeView != null
							&& nearSearchTypeView.isShowing()) {
						nearSearchTypeView.dismiss();
						mView.findViewById(R.id.btn_arround).setPressed(false);
					}
				} else {
					MapbarMobStat.onEvent(mContext, "launcher_main_click_arround", "周边");
					nearSearchTypeView = new NearSearchTypeView(mContext, this,
							button_main);

					mView.findViewById(R.id.btn_arround).setPressed(true);
				}
			} else if (BTNSETID == position - count) {
				if (isAppInstalled("com.ellaza.meldeza.settings")) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("meldeza.settings:"));
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
				} else {
					MapbarMobStat.onEvent(mContext, "launcher_main_click_setting", "系统");
					mAif.showPage(1, PageManager.PAGE_SETTING_INDEX, null);
				}
			}
			else if(BTNSETBACK == position - count) {
				// 退出启动器
				closeLauncher();
			} else if (BTNSETUSER == position - count) {
				MapbarMobStat.onEvent(mContext, "launcher_main_click_usr", "车牌信息区");
				mAif.showPage(3, PageManager.PAGE_SETTING_VEHICAL_INDEX, null);
			} else if (BTNSETLOGO == position - count) {
				// 切换图
				MapbarMobStat.onEvent(mContext, "launcher_main_click_logo", "welink_logo");
				nowWidgetId++;
				if (3 == nowWidgetId) {
					nowWidgetId = 0;
				}
				widgetChangeImage(nowWidgetId);
			}
		}
	}
	
	/**
	 * Returns true as soon as any network reports the CONNECTED state. It returns false when there
	 * is no connectivity service or when no network is connected.
	 */
	public boolean isNetworkAvailable(AppActivity activity)
	{
	    Context context = activity.getApplicationContext();
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	    ConnectivityManager connectivityManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null)
	    {
	        return false;
	    }
	    else
	    {
	        // 获取网络连接管理的对象
	        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
	        if (info != null&&info.length>0)
	        {
	            for (int i = 0; i < info.length; i++)
	            {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                    return true;
	                }
	            }
	        }
	    }

	    return false;
	}

	// 周边搜索中选中类型后，交给导航进行搜索
	public void sendTypeToNavi(String typeName) {
		// The view is dismissed before the checks run, so it closes even when the search cannot
		// start. The network must be up and the navigation package installed. The type name then
		// goes to that package through an explicit component intent, and the page snaps to screen
		// 1 a second later.
		if (nearSearchTypeView != null) {
			nearSearchTypeView.dismiss();
		}
		if (!isNetworkAvailable((MainActivity)mContext)) {
			Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// 判断是否有导航软件
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager()
						.getPackageInfo("com.meldeza.welink.gw.navigation", 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			// 本地未安装导航程序，给出提示
			if (packageInfo == null) {
				((MainActivity)mContext).showAlert("导航软件未安装 ，请安装");
				return;
			}
			((MainActivity)mContext).bOpenOtherApp = true;
			Intent intent = new Intent("com.meldeza.action.COMMAND_SEND");
			intent.setClassName("com.meldeza.welink.gw.navigation",
					"com.ellaza.android.carnavi.activity.OutCallActivity");
			intent.putExtra("typeName", typeName);
			mContext.startActivity(intent);
			mDelayHandle.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		listViewItemSelected(position);
		listViewItemStart(position);
	}

	// 信息收件箱
	private void showNoticeDialog() {
		// Toggles the notice dialog. The click is logged only when opening it, and an open collect
		// dialog is closed first so the two never overlap.
		View btn_message = mView.findViewById(R.id.btn_message);

		if (!(mNoticeDialog != null && mNoticeDialog.isShowing())) {
			MapbarMobStat.onEvent(mContext, "launcher_main_click_message", "消息");
		}
		if (this.mNoticeDialog == null) {
			this.mNoticeDialog = new MessageDialog(mContext, 0);
		}

		// 切换状态
		if (this.mNoticeDialog.isShowing()) {
			mNoticeDialog.dismiss();
			btn_message.setPressed(false);
		} else {
			if (mCollectDialog != null && mCollectDialog.isShowing()) {
				mCollectDialog.dismiss();
			}
			mNoticeDialog.show();
		}
	}

	// 收藏对话框
	private void showCollectDialog() {
		// Opens the collect dialog, closing the notice dialog first. Unlike the notice dialog, a
		// second call leaves an open collect dialog in place rather than closing it.
		if (this.mCollectDialog == null) {
			this.mCollectDialog = new MessageDialog(mContext, 1);
		}
		if (!this.mCollectDialog.isShowing()) {
			if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
				mNoticeDialog.dismiss();
			}
			mCollectDialog.show();
		}
	}

	/**
	 * When the package is installed it is launched through its URI scheme and bOpenOtherApp is
	 * set. Otherwise the update-detail flow for that package starts with flag 0.
	 */
	private void startNavi() {
		if (isAppInstalled("com.meldeza.welink.gw.navigation")) {
			((MainActivity)mAif).bOpenOtherApp = true;
			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("gw.navigation:"));
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent1);
		} else {
			goUpdateApp(
					"com.meldeza.welink.gw.navigation",0);

		}
	}

	private AppUpdateController appUpdateController;

	private SharedPreferencesUtil sharedPreferencesUtil;

	/**
	 * With no network only a toast appears. Otherwise the cached update list is read. Flag 0 opens
	 * update details for the first entry whose package name matches, ignoring case. Any other flag
	 * gathers two fixed packages into a list and opens details for that list. If no single entry
	 * was chosen, including when the cache is empty, a failure toast is shown and a version check
	 * is requested again.
	 */
	private void goUpdateApp(String packagename,int flag) {
		if (Tools.getNetworkType(mContext) == 0) {
			((MainActivity)mContext).showToast("请打开网络，以获取安装包信息",Toast.LENGTH_SHORT);
		} else {
			if (sharedPreferencesUtil == null) {
				sharedPreferencesUtil = new SharedPreferencesUtil(mContext);
			}
			APPVersionUpdateBean appVersionUpdateBean = null;
			@SuppressWarnings("unchecked")
			ArrayList<APPVersionUpdateBean> list = (ArrayList<APPVersionUpdateBean>) sharedPreferencesUtil
					.readObject(
							"shared_app_update_all_list",
							null);
			if(list!=null){
				if(flag==0){
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPackage_name()
								.equalsIgnoreCase(packagename)) {
							appVersionUpdateBean = list.get(i);
							FilterObj filter = new FilterObj();
							filter.setAction(4);
							filter.setTag(appVersionUpdateBean);
							filter.setFlag(flag);
							mAif.showPage(1, PageManager.PAGE_UPDATE_DETAIL_INDEX, filter);
							break;
						}
					}
				}else{
					List<APPVersionUpdateBean> updateList = new ArrayList<APPVersionUpdateBean>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPackage_name()
								.equalsIgnoreCase("com.meldeza.welink.gw.music")) {
							updateList.add(list.get(i));
						}
					}
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPackage_name()
								.equalsIgnoreCase("com.tencent.qqmusic")) {
							updateList.add(list.get(i));
						}
					}
					// The first collected entry becomes appVersionUpdateBean, so the failure path
					// below is skipped whenever at least one of the two packages was found.
					if(updateList!=null && updateList.size()>0){
						appVersionUpdateBean = updateList.get(0);
					}
					FilterObj filter = new FilterObj();
					filter.setAction(4);
					filter.setTag(updateList);
					filter.setFlag(flag);
					mAif.showPage(1, PageManager.PAGE_UPDATE_DETAIL_INDEX, filter);
				}
			}
			if (appVersionUpdateBean == null) {
				((MainActivity)mContext).showToast("访问失败，请检查网络或稍后再尝试",Toast.LENGTH_SHORT);
				// 访问失败时重新检查应用版本
				if(appUpdateController==null){
					appUpdateController = new AppUpdateController();
				}
				appUpdateController.checkAppVersion(mContext,
						((MainActivity)mContext).mMainController);
			}
		}
	}

	private void startDianping() {
		if (isAppInstalled("com.meldeza.welink.gw.dianping")) {
			((MainActivity)mAif).bOpenOtherApp = true;
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("gw.dianping:"));
			// Location extras are added only when a fix is known; the app is launched without them
			// otherwise.
			if(lastLocation!=null){
				intent.putExtra("lat", lastLocation.getLatitude());
				intent.putExtra("lon", lastLocation.getLongitude());
				intent.putExtra("city", MainActivity.getLocCityFromLocation(lastLocation, null));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			goUpdateApp(
					"com.meldeza.welink.gw.dianping",0);
		}
	}

	private void startAppStore() {
		// 启动应用市场的界面
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("meldeza.appstore:"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void startMusic() {
		// When the app is installed, launching goes through MainActivity's music controller and
		// happens only if that controller exists.
		if (!isAppInstalled("cn.zenrevik.kwmusiccar")) {
			goUpdateApp("cn.zenrevik.kwmusiccar",0);
		} else {
			((MainActivity)mAif).bOpenOtherApp = true;
			if(((MainActivity)mContext).mKuwoMusicController!=null){
				((MainActivity)mContext).mKuwoMusicController.startKUWOAPP();
			}
		}
	}

	private void startNews() {
		if (isAppInstalled("com.meldeza.welink.gw.news")) {
			((MainActivity)mAif).bOpenOtherApp = true;
			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("gw.news:"));
			MainApplication.getInstance();
			String playNews;
			// The extra tells the news app one of two marker strings, chosen by
			// MainApplication.isSendBroadToNews.
			if(MainApplication.isSendBroadToNews) {
				playNews = "naviPlaySoundBegin";
			}else {
				playNews = "naviPlaySoundEnd";
			}
			intent1.putExtra("isSendBroadToNews", playNews);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent1);
		} else {
			goUpdateApp(
					"com.meldeza.welink.gw.news",0);
		}
	}
	
	/**
	 * Launches whatever activity the package manager lists as the launch entry for the given
	 * package.
	 */
	private void startOBD(String packagename) {
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packagename);
		mContext.startActivity(intent);
	}
	
	/**
	 * Dispatches on the command's method name: recognition results go to resolveDiscernResult and
	 * OBD data to resolveOBDResult. Other methods and a null command are ignored here.
	 */
	@Override
	public void onCommandReceive(CommandInfo ci) {
		super.onCommandReceive(ci);
		if (ci != null) {
			if (ci.getMethod().equals("onDiscernResult")) {
				resolveDiscernResult(ci);
			}else if(ci.getMethod().equals("notifyOBDInfo")) {
				resolveOBDResult(ci);
			}
		}

	}

	/**
	 * Each key is optional and updates only its own views. Because the body sits in one try block,
	 * a bad value stops the updates after it but keeps those already made. Speed is drawn against
	 * a maximum of 180 and rpm against 8000.
	 */
	private void resolveOBDResult(CommandInfo ci) {
		try {
			final JSONObject obj = (JSONObject) ci.getExtData();
			if(obj.has("speed")) {
				int speed = obj.getInt("speed");
				final MNumTextView tv_speed = (MNumTextView)mOBDWidgetContainer.findViewById(R.id.tv_speed);
				tv_speed.setNumber(speed, 0);

				final MColImageView iv_cover_speed = (MColImageView)mOBDWidgetContainer.findViewById(R.id.iv_cover_speed);
				iv_cover_speed.setNumber(speed, 180, true);
			}

			if(obj.has("rpm")) {
				int rpm = obj.getInt("rpm");
				final MNumTextView tv_rmp = (MNumTextView)mOBDWidgetContainer.findViewById(R.id.tv_rmp);
				tv_rmp.setNumber(rpm, 0);

				final MColImageView iv_cover_rmp = (MColImageView)mOBDWidgetContainer.findViewById(R.id.iv_cover_rmp);
				iv_cover_rmp.setNumber(rpm, 8000, true);
			}

			if(obj.has("driveCost")) {
				float driveCost = (float)obj.getDouble("driveCost");
				final MNumTextView tv_drive_cost = (MNumTextView)mOBDWidgetContainer.findViewById(R.id.tv_drive_cost);
				tv_drive_cost.setNumber((int)driveCost, 0);

				final MColImageView iv_cover_drive_cost = (MColImageView)mOBDWidgetContainer.findViewById(R.id.iv_cover_drive_cost);
				iv_cover_drive_cost.setDrawArc(true);
				// The arc takes the fractional part of driveCost when it is above 1. For example
				// 3.75 % 3 gives 0.75, while 0.6 is used as is. The number shown is the integer
				// part, 3.
				float cost = driveCost;
				if(driveCost > 1) {
					cost = driveCost % (int)driveCost;
				}
				iv_cover_drive_cost.setNumber(cost, 1, true);
			}

			if(obj.has("gasConsum")) {
				float gasConsum = (float)obj.getDouble("gasConsum");
				final MNumTextView tv_gas_consumption = (MNumTextView)mOBDWidgetContainer.findViewById(R.id.tv_gas_consumption);
				tv_gas_consumption.setNumber(gasConsum, 2);
			}

			if(obj.has("countOfBadDriving")) {
				int countOfBadDriving = obj.getInt("countOfBadDriving");
				final TextView tv_countofbad = (TextView)mOBDWidgetContainer.findViewById(R.id.tv_countofbad);
				tv_countofbad.setText("" + countOfBadDriving);
			}

			if(obj.has("tripLength") && obj.has("tripTime")) {
				int tripLength = obj.getInt("tripLength");
				long tripTime = obj.getLong("tripTime");
				// Rounds tripLength/100 to an integer, then divides by 10 to leave one decimal.
				// Example: 12345 → 123.45 + 0.5 → 123 → 12.3. tripTime is divided by 1000 and then
				// by 60, so 125000 becomes 2.
				float tripLen = (float)((int)(tripLength / 100F + 0.5));
				tripLen = tripLen/10;
				int time = (int)((tripTime/1000)/60);

				final TextView tv_trip_info = (TextView)mOBDWidgetContainer.findViewById(R.id.tv_trip_info);
				tv_trip_info.setText("您行驶了" + tripLen + "公里，历行" + time + "分钟");
			}

		} catch (Exception e) {

		}
	}

	
	/**
	 * Maps a recognised voice index to an action. A missing index stays -1 and does nothing, as do
	 * values without a case. Index 17 opens the news URI only while the notice dialog is showing,
	 * dismissing the dialog first.
	 */
	private void resolveDiscernResult(CommandInfo ci) {
		try {
			JSONObject obj = (JSONObject) ci.getExtData();
			
			int index = -1;
			if (obj.has("index")) {
				index = obj.getInt("index");
			}
			
			switch (index) {
			case 4:
				startNavi();
				break;
			case 5:
				startDianping();
				break;
			case 6:
				startMusic();
				break;
			case 7:
				startNews();
				break;
			case 8:
				((MainActivity)mAif).sendMusicBroadcast(1);
				break;
			case 9:
				showNoticeDialog();
				break;
			case 10:
				showCollectDialog();
				break;
			case 17:
				// 关闭消息框并打开新闻
				if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
					mNoticeDialog.dismiss();
					Intent intent1 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("gw.news:"));
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
				}
				break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A filter whose action is 0 makes the user icon visible and replaces the name with the
	 * temporary-user label.
	 */
	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		if (filter != null) {
			if (filter.getAction() == 0) {
				mView.findViewById(R.id.iv_user_icon).setVisibility(View.VISIBLE);
				((TextView) mView.findViewById(R.id.tv_user_name)).setText(mContext.getString(R.string.label_temp_username));
			}
		}
	}

	/**
	 * Rebuilds all entries from the three parallel arrays, then sets the adapter again so every
	 * row is rebound with the current clickPosition and bPressed. When the list has entries it
	 * measures one row, the top pager and the footer with UNSPECIFIED specs, and then adjusts the
	 * scroll. Many handlers call it only to refresh the highlight.
	 */
	public void updateApp() {
		if (appBeanArrs != null) {
			appBeanArrs.clear();
		}
		for (int i = 0; i < appPackageName.length; i++) {
			AppBean appbean = new AppBean();
			appbean.setAppPackageName(appPackageName[i]);
			appbean.setAppName(appNameArrs[i]);
			appbean.setAppIcon(appIconArrs[i]);
			appBeanArrs.add(appbean);
		}

		app_list.setAdapter(myAdapter);
		app_list.setOnItemClickListener(this);
		if(getListViewCount() != 0){
			View temp = myAdapter.getView(0, null, app_list);
			temp.measure(0, 0);
			LISTVIEWITEMHEIGHT = temp.getMeasuredHeight();
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			viewPager.measure(w, h);
			viewPagerHeight = viewPager.getMeasuredHeight();
			footer_toolbar.measure(w, h);
			footerToolBarHeight = footer_toolbar.getMeasuredHeight();
		}
		listViewScrollToSelectedItem();
	}

	/**
	 * A NameNotFoundException from the package manager means the app is not installed, and false
	 * is returned.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Lists the entries in appBeanArrs; the count is 0 when that list is null. Each item and item
	 * id is simply the position.
	 */
	private class MyAdapter extends MListViewAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of apps.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return MainPage.this.appBeanArrs != null ? MainPage.this.appBeanArrs
					.size() : 0;
		}

		/**
		 * Returns the index as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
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

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need to re-inflate it.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.layout_app_list_item, null);

				holder.app_icon = (ImageView) convertView
						.findViewById(R.id.app_icon);

				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the views.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.app_icon
					.setBackgroundResource(MainPage.this.appBeanArrs.get(
							position).getAppIcon());
			holder.app_name.setText(MainPage.this.appBeanArrs.get(position)
					.getAppName());
			// Each row's view id is set to its position.
			convertView.setId(position);

			// Only the row at clickPosition is marked, pressed once when bPressed is set and
			// selected otherwise.
			if (clickPosition == position) {
				if (bPressed) {
					convertView.setPressed(true);
					bPressed = false;
				} else {
					convertView.setSelected(true);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView app_icon;
			TextView app_name;
		}
	}

	private AnimationDrawable friend_anim;

	/**
	 * Created without a looper, so it runs on the thread that built the page. Message 1 snaps
	 * MainActivity to screen 1 and message 3 to screen 3. Senders post these with a one-second
	 * delay after launching an app.
	 */
	Handler mDelayHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((MainActivity) mContext).snapToScreen(1);
				break;
			case 3:
				((MainActivity) mContext).snapToScreen(3);
				break;
			}
		}
	};
	public List<NewsRemind> newslist = new ArrayList<NewsRemind>();
	/**
	 * Messages 1 to 3 set an animated background for the message source and hand it to
	 * clockThreads on a new thread. Message 4 stops the animation and hides the button. onResult
	 * shows the button again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 微信消息
			case 1:
				btn_message.setBackgroundResource(R.drawable.iv_news_wechat);
				friend_anim = (AnimationDrawable) btn_message.getBackground();
				
				new Thread(clockThreads).start();

				break;
			// QQ消息
			case 2:
				btn_message.setBackgroundResource(R.drawable.iv_news_qq);
				friend_anim = (AnimationDrawable) btn_message.getBackground();
				new Thread(clockThreads).start();
				break;
			// 短信
			case 3:
				btn_message.setBackgroundResource(R.drawable.iv_news_sms);
				friend_anim = (AnimationDrawable) btn_message.getBackground();

				new Thread(clockThreads).start();

				break;
			case 4:
				// friend_anim must have been set by one of cases 1 to 3 before message 4 arrives;
				// clockThreads sends 4 only after starting it.
				friend_anim.stop();
				btn_message.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Starts the message animation, waits three seconds and then sends message 4. An
	 * InterruptedException during the wait is only printed and message 4 is not sent.
	 */
	Thread clockThreads = new Thread(new Runnable() {
		public void run() {
			try {
				friend_anim.start();
				Thread.currentThread().sleep(3000);
				handler.sendEmptyMessage(4);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Pages over a fixed list of views. Each view is added at index 0 of the container, made
	 * visible, and used as its own page key, which isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mListViews.get(position), 0);
			mListViews.get(position).setVisibility(View.VISIBLE);

			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
	}

	/**
	 * Has the same behaviour as MyViewPagerAdapter and serves the three widget views.
	 */
	public class MyWidgetViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyWidgetViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mListViews.get(position), 0);
			mListViews.get(position).setVisibility(View.VISIBLE);

			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
	}

	private void registerRecever() {
		newsRecevice = new NewsRecevice();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ellaza.meldeza.Action.COMMAND_SEND");
		mContext.registerReceiver(newsRecevice, filter);
	}

	public class NewsRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ellaza.meldeza.Extra.COMMAND_DATA")) {

			}
		}

	}

	private NewsRecevice newsRecevice;

	/**
	 * Stores the list and makes the message button visible. Types 1, 2 and 3 start that source's
	 * animation through handler; any other type only shows the button.
	 */
	@Override
	public void onResult(List<NewsRemind> resultlist, int type, int state) {
		newslist = resultlist;
		btn_message.setVisibility(View.VISIBLE);
		switch (type) {
		// 微信消息
		case 1:
			handler.sendEmptyMessage(1);
			break;
		// QQ消息
		case 2:
			handler.sendEmptyMessage(2);
			break;
		// 短信
		case 3:
			handler.sendEmptyMessage(3);
			break;
		}
	}

	/**
	 * Forwards to the notice dialog when it has been created and does nothing otherwise.
	 */
	public void updateMessageDialog() {
		if(mNoticeDialog != null) {
			mNoticeDialog.updateMessageDialog();
		}

	}
	private static final String SHARED_BNOTICEWILLSHOW = "bWillShowed";

	/**
	 * Defaults to true when the key is absent.
	 */
	private Boolean getBNoticeWillShow() {
		return mContext.getSharedPreferences(
				"noticeWillShowSetting", Context.MODE_PRIVATE).getBoolean(SHARED_BNOTICEWILLSHOW,
				true);
	}
	private static final String SHARED_BNOTICEWILLSHOWVERSION = "version";

	/**
	 * Defaults to the literal "default" when no version has been stored.
	 */
	private String getBNoticeWillShowVersion() {
		return mContext.getSharedPreferences(
				"noticeWillShowSetting", Context.MODE_PRIVATE).getString(SHARED_BNOTICEWILLSHOWVERSION,
				"default");
	}
	/**
	 * If the notice was marked as already shown but the stored version differs from
	 * NoticeWarnPage's current version, the flag is reset so the notice returns. The notice page
	 * is then shown unless it or the Bluetooth page is already up; otherwise the Bluetooth page is
	 * shown unless it is already up.
	 */
	public void showBluetoothSetting(){
		// 重置免责是否已经显示
		if (!getBNoticeWillShow() && 
				getBNoticeWillShowVersion().compareTo(NoticeWarnPage.getVersion(mContext))!=0) {
			NoticeWarnPage.setBNoticeWillShow(mContext, true);
		}
		// 检查是否已经显示
		if (getBNoticeWillShow()) {
			if(!NoticeWarnPage.isShowed && !BluetoothWarnPage.isShowed)
				mAif.showPage(1, PageManager.PAGE_NOTICE_WARN, null);
		}else{
			if(!BluetoothWarnPage.isShowed)
				mAif.showPage(1, PageManager.PAGE_BT_WARN, null);
		}

	}

	/**
	 * Calendar.MONTH counts from 0. So 1–3 (February to April) is spring, 4–6 (May to July)
	 * summer, 7–9 (August to October) autumn, and 0, 10 and 11 winter.
	 */
	private static int getWeatherBackground() {
		int weather_bg;

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		switch(month) {
			case 3:
			case 2:
			case 1:
				weather_bg = R.drawable.bg_spring;//春季
				break;
			case 6:
			case 5:
			case 4:
				weather_bg = R.drawable.bg_summe;	//夏季
				break;
			case 9:
			case 8:
			case 7:
				weather_bg = R.drawable.bg_autumn;//秋季
				break;
			default:
				weather_bg = R.drawable.bg_winter;//冬季
		}
		return weather_bg;
	}

	/**
	 * Builds the MeldeZaOBD command as JSON, for example
	 * {"moduleName":"MeldeZaOBD","version":0,"command":{"method":"stopSimulation","extData":{}}}.
	 * It is sent as a string extra on the OBD_COMMAND_SEND broadcast.
	 */
	private void sendOBDCommand(boolean run) {
		// A request for the current state is dropped without sending, so repeated stop calls from
		// page changes send one broadcast at most.
		if(isOBDRunning == run) return;
		isOBDRunning = run;

		String method = "stopSimulation";
		if(isOBDRunning) {
			method = "startSimulation";
		}

		Intent intent = new Intent();

		// Stays empty if building the JSON throws, and the broadcast is then sent with an empty
		// payload.
		String commandData = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("moduleName", "MeldeZaOBD");
			jsonObject.put("version", 0);

			JSONObject command = new JSONObject();
			command.put("method", method);

			JSONObject extData = new JSONObject();
			command.put("extData", extData);

			jsonObject.put("command", command);

			commandData = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		intent.setAction("com.meldeza.action.OBD_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in packages that
		// are in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		mContext.sendBroadcast(intent);
	}

	/**
	 * Looks up each guidance view once and caches it. onNaviGuidUpdate calls this before touching
	 * any of them.
	 */
	private void initNaviView() {
		if (navi_curroad_name == null) {
			navi_curroad_name = (TextView) mView
					.findViewById(R.id.navi_curroad_name);
		}
		if (navi_cur_icon == null) {
			navi_cur_icon = (ImageView) mView.findViewById(R.id.navi_cur_icon);
		}
		if (navi_action_dis == null) {
			navi_action_dis = (TextView) mView
					.findViewById(R.id.navi_action_dis);
		}
		if (navi_remain_dis == null) {
			navi_remain_dis = (TextView) mView
					.findViewById(R.id.navi_remain_dis);
		}
		if (navi_remain_time == null) {
			navi_remain_time = (TextView) mView
					.findViewById(R.id.navi_remain_time);
		}
		if (navi_nextroad_name == null) {
			navi_nextroad_name = (TextView) mView
					.findViewById(R.id.navi_nextroad_name);
		}
		if (navi_curr_speed == null) {
			navi_curr_speed = (TextView) mView
					.findViewById(R.id.navi_curr_speed);
		}
		if (iv_limit_speed == null) {
			iv_limit_speed = (ImageView) mView
					.findViewById(R.id.iv_limit_speed);
		}
		if (navi_camera_dis == null) {
			navi_camera_dis = (TextView) mView
					.findViewById(R.id.navi_camera_dis);
		}
		if (navi_currpoint_dis == null) {
			navi_currpoint_dis = (ProgressBar) mView
					.findViewById(R.id.navi_currpoint_dis);
		}
	}

	/**
	 * Requires initNaviView to have run first, since the fields are null until then. Restores
	 * placeholder texts, the right-turn icon, the default limit image and zero progress.
	 */
	public void resetNaviLayout() {
		navi_curroad_name.setText("");
		navi_cur_icon.setImageResource(R.drawable.ic_navi_right);
		navi_action_dis.setText("0m");
		navi_remain_dis.setText("0.0km");
		navi_nextroad_name.setText("");
		navi_remain_time.setText("00:00:00");
		navi_curr_speed.setText("0km/h");

		iv_limit_speed.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_navi_02));
		iv_limit_speed.setVisibility(View.VISIBLE);
		navi_camera_dis.setText("0m");
		navi_currpoint_dis.setProgress(0);
	}

	/**
	 * A null info resets the widget. Otherwise the icon code picks one of four arrows, and codes
	 * not listed keep resIndex 0, the straight icon. For example, code 7 gives 1, the left icon,
	 * and code 24 gives 2, the right icon.
	 */
	private void onNaviGuidUpdate(NaviGuidInfo ngi) {
		int resIndex = 0;
		initNaviView();
		if (ngi == null) {
			resetNaviLayout();
		} else {
			switch (ngi.getIcon()) {
			case 3:// 左前方
				resIndex = 1;
				break;
			case 7:// 左转弯
				resIndex = 1;
				break;
			case 8:// 左后方
				resIndex = 1;
				break;
			case 24:// 右前方
				resIndex = 2;
				break;
			case 6:// 右转弯
				resIndex = 2;
				break;
			case 9:// 右后方
				resIndex = 2;
				break;
			case 23:// 向左转弯掉头
				resIndex = 1;
				break;
			case 11:// 向右转弯掉头
				resIndex = 2;
				break;
			case 2:// 直行途经点/终点
				resIndex = 3;
				break;
			case 4:// 出入口
				resIndex = 2;
				break;
			case 10:// 继续转弯
				resIndex = 1;
				break;
			}

			navi_curroad_name.setText(ngi.getName());
			navi_cur_icon.setImageResource(mGuidIcons[resIndex]);
			navi_action_dis.setText(ngi.getDistanceToCurrPoint());
			navi_remain_dis.setText(ngi.getRemainDistance());
			navi_nextroad_name.setText(ngi.getNextName());
			navi_remain_time.setText(ngi.getRemainTime());
			navi_curr_speed.setText(ngi.getCurrSpeed());

			// 限速
			if (TextUtils.isEmpty(ngi.getLimitSpeed())) {
				iv_limit_speed.setVisibility(View.GONE);
			} else {
				// The drawable is found by name, "ic_limit_" plus the limit text; a limit of "60"
				// looks up ic_limit_60 in the launcher package.
				String limitSpeed = ngi.getLimitSpeed();
				int resID = mContext.getResources().getIdentifier("ic_limit_"+limitSpeed,
		                "drawable", "com.meldeza.welink.gw.launcher");
				Drawable image = mContext.getResources().getDrawable(resID);
				iv_limit_speed.setImageDrawable(image);
				iv_limit_speed.setVisibility(View.VISIBLE);
			}

			navi_camera_dis.setText(ngi.getCameraDistance());
			navi_currpoint_dis.setProgress(ngi.getPercentToCurrPoint());
		}
	}
	
	/**
	 * Set by the first viewDidAppear, so the saved-weather fallback there runs only once.
	 */
	private boolean isFinishedInit = false;
	/**
	 * 语音播报天气
	 */
	public void montageTTSStr(Weather wi) {
		// Builds the spoken text in a fixed order: city, today's date and weekday in the default
		// locale, the restriction (or a no-restriction phrase), current weather, today's high and
		// low, wind, and the advice text of any type-9 index. It is spoken only when
		// MainActivity.needPlayVoice(false) allows, and bPlayWeather is set only then.
		StringBuilder stringBuilder = new StringBuilder();
		// 城市
		stringBuilder.append(wi.getLocation().getAdminname() + "，");

		// 日期
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日，EEEE");
		String sDateTime = sdf.format(today);
		stringBuilder.append(sDateTime + "，");

		// 限行
		if (StringUtils.isEmpty(limtToSound)) {
			stringBuilder.append("无限行   ");
		} else {
			stringBuilder.append(limtToSound);
		}

		// 天气
		stringBuilder.append("，");
		Map<Integer, String> weatherDir = Configs.weatherMap;
		// The current weather text is looked up in Configs.weatherMap by the integer before the
		// first comma. A missing entry leaves only the lead-in phrase.
		String weatherStr = weatherDir.get(Integer.parseInt(wi
				.getCurrentWeather().getWeather().split(",")[0]));
		if (StringUtils.isEmpty(weatherStr)) {
			stringBuilder.append("今日天气 ");
		} else {
			stringBuilder.append("今日天气 " + weatherStr + "，");
		}

		// 最高，最低温度
		Forecast todayForecast = null;
		if (wi.getForecast() != null && !wi.getForecast().isEmpty()) {
			todayForecast = wi.getForecast().get(0);
			stringBuilder.append("最高气温"
					+ temperatureToRead(todayForecast.getDayTemperature())
					+ "度，最低气温"
					+ temperatureToRead(todayForecast.getNightTemperature()) + "度，");
		}

		// 风向
		stringBuilder.append(formatWindAndIndex(wi.getCurrentWeather()
				.getWindDirection(), wi.getCurrentWeather().getWindPower()));
		// 提醒
		List<Indices> indices = wi.getIndex().getIndices();
		for (Indices index : indices) {
			if ("9".equals(index.getType())) {
				stringBuilder.append(index.getDesc() + "洗车");
			}
		}
		if(MainActivity.getInstance().needPlayVoice(false)) {
   		 	((MainActivity)mContext).playtext(stringBuilder.toString(),null, 1,null);
   		 	bPlayWeather = true;
		}
	}

	/**
	 * Uses the integer before the first comma as the weather code. 0 gives sun or night, 1 and 2
	 * fixed icons, 3–6 lightning, 7–12 and 21–25 rain, 13–17 and 26–28 snow, 18–20 and 29–58 haze.
	 * Any other number keeps the sun default, e.g. "8,3" → 8 → rain. A non-numeric first part
	 * throws NumberFormatException to the caller.
	 */
	private int getCurrentWeatherIcon(String weatherIcon) {
		int icon = R.drawable.sun;
		String[] split = weatherIcon.split(",");
		int iconNumDay = Integer.parseInt(split[0]);
		if(iconNumDay==0){
			if(isNight){
				icon = R.drawable.sun;
			}else{
				icon = R.drawable.night_big;
			}
		}else if(iconNumDay==1){
			icon = R.drawable.qingzhuanyin_d;
		}else if(iconNumDay==2){
			icon = R.drawable.cloud;
		}else if(iconNumDay<=6 & iconNumDay>=3){
			icon = R.drawable.lightning;
		}else if((iconNumDay<=12 & iconNumDay>=7)  || (iconNumDay<=25 & iconNumDay>=21)){
			icon = R.drawable.rain;
		}else if((iconNumDay<=17 & iconNumDay>=13)  || (iconNumDay<=28 & iconNumDay>=26)){
			icon = R.drawable.snow;
		}else if((iconNumDay<=20 & iconNumDay>=18) || (iconNumDay<=58 & iconNumDay>=29)){
			icon = R.drawable.wumai;
		}
		return icon;
	}

	/**
	 * Uses the same code ranges as getCurrentWeatherIcon, mapped to the small icon set, for the
	 * forecast rows.
	 */
	private int getWeatherIcon(String weatherIcon) {
		int icon = R.drawable.sun_small;
		String[] split = weatherIcon.split(",");
		int iconNumDay = Integer.parseInt(split[0]);
		if(iconNumDay==0){
			if(isNight){
				icon = R.drawable.sun_small;
			}else{
				icon = R.drawable.night_small;
			}
		}else if(iconNumDay==1){
			icon = R.drawable.qingzhuanyin_d_small;
		}else if(iconNumDay==2){
			icon = R.drawable.cloud_small;
		}else if(iconNumDay<=6 & iconNumDay>=3){
			icon = R.drawable.lightning_small;
		}else if((iconNumDay<=12 & iconNumDay>=7)  || (iconNumDay<=25 & iconNumDay>=21)){
			icon = R.drawable.rain_small;
		}else if((iconNumDay<=17 & iconNumDay>=13)  || (iconNumDay<=28 & iconNumDay>=26)){
			icon = R.drawable.snow_small;
		}else if((iconNumDay<=20 & iconNumDay>=18) || (iconNumDay<=58 & iconNumDay>=29)){
			icon = R.drawable.wumai_small;
		}
		return icon;
	}

	/**
	 * Replaces every minus sign with the spoken word for below zero, so "-5" reads as that word
	 * followed by 5. Strings without a minus are returned unchanged.
	 */
	private String temperatureToRead(String mTemperature) {
		String mTempTTS = mTemperature;
		if (mTemperature.contains("-")) {
			mTempTTS = mTemperature.replaceAll("-", "零下");
		}
		return mTempTTS;
	}

	/**
	 * Sets the air icon as a side effect, so weather_air_index_icon must already be found;
	 * onWeatherDataChange does that first. It returns the number followed by its level label. For
	 * example, 120 falls in 101–150, giving the second icon and the third label. A negative index
	 * returns "" and leaves the icon unchanged.
	 */
	private String airIndexJudge(int mAirIndex) {
		String result = "";
		String[] airIndexArr = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };
		if (mAirIndex >= 0 && mAirIndex <= 50) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_01);
			result = mAirIndex + airIndexArr[0];
		} else if (mAirIndex >= 51 && mAirIndex <= 100) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_01);
			result = mAirIndex + airIndexArr[1];
		} else if (mAirIndex >= 101 && mAirIndex <= 150) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_02);
			result = mAirIndex + airIndexArr[2];
		} else if (mAirIndex >= 151 && mAirIndex <= 200) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_02);
			result = mAirIndex + airIndexArr[3];
		}else if (mAirIndex >= 201 && mAirIndex <= 300) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_03);
			result = mAirIndex + airIndexArr[4];
		}else if (mAirIndex >= 300) {
			weather_air_index_icon.setImageResource(R.drawable.ic_air_03);
			result = mAirIndex + airIndexArr[5];
		}
		return result;
	}

	/**
	 * Both branches take characters 11–15, the HH:mm part of a timestamp laid out as date,
	 * separator, then time. A string shorter than 16 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatTimeHour(String timeHour){
		if (timeHour.contains("T")) {
			return timeHour.substring(11, 16);
		} else {
			return timeHour.substring(11, 16);
		}
	}
	/**
	 * 0 returns the "today" label. Otherwise Calendar.DAY_OF_WEEK (Sunday = 1) plus num minus 1,
	 * modulo 7, indexes weekArr. For example Tuesday (3) with num 1 gives index 3, Wednesday.
	 */
	private String formatTimeWeek(int num) {
		String[] weekArr = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		String today = "今    天";
		if (num != 0) {
			Calendar c = Calendar.getInstance();
			//获取周几
			int weekDay = c.get(Calendar.DAY_OF_WEEK);
			int result = (weekDay + num - 1) % 7;
			today = weekArr[result];
		}
		return today;
	}

	/**
	 * Accepts direction codes 1 to 10 and returns "" for others. The name is looked up in
	 * Configs.windDirection with the original code, and the power and unit are appended. For
	 * example "3" and "4" give the name for 3 followed by "4级" and three spaces.
	 */
	private String formatWindAndIndex(String windDirect, String windPower) {
		String result = "";
		int windDirectInt = Integer.parseInt(windDirect) - 1;
		if (windDirectInt >= 0 && windDirectInt < 10) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(Configs.windDirection.get(Integer
					.parseInt(windDirect)));
			stringBuffer.append(windPower + "级" + "   ");
			result = stringBuffer.toString();
		}
		return result;
	}
	
	private ImageView weather_air_index_icon;
	private ImageView iv_user_icon;
	
	/**
	 * Fills MainActivity's weather layout from one Weather object and hides its loading text. The
	 * air-quality icon field is looked up before airIndexJudge uses it. When the forecast list is
	 * null or empty the method returns after the current conditions, leaving the forecast rows as
	 * they were; the tomorrow row is written only when at least two entries exist.
	 */
	private void onWeatherDataChange(Weather wi) {
		if(wi!=null) {
			View view = ((MainActivity) mContext).layout_weather_info;
			TextView weather_loading = (TextView) view.findViewById(R.id.weather_loading);
			TextView weather_cur_title = (TextView) view.findViewById(R.id.weather_cur_title);
			ImageView weather_cur_icon = (ImageView) view.findViewById(R.id.weather_cur_icon);
			TextView weather_cur_temp = (TextView) view.findViewById(R.id.weather_cur_temp);
			TextView weather_temp_unit = (TextView) view.findViewById(R.id.weather_temp_unit);

			TextView weather_feature1_title = (TextView) view.findViewById(R.id.weather_feature1_title);
			ImageView weather_feature1_icon = (ImageView) view.findViewById(R.id.weather_feature1_icon);
			TextView weather_feature1_temp = (TextView) view.findViewById(R.id.weather_feature1_temp);

			TextView weather_feature2_title = (TextView) view.findViewById(R.id.weather_feature2_title);
			ImageView weather_feature2_icon = (ImageView) view.findViewById(R.id.weather_feature2_icon);
			TextView weather_feature2_temp = (TextView) view.findViewById(R.id.weather_feature2_temp);

			TextView weather_winpower_index = (TextView) view.findViewById(R.id.weather_winpower_index);

			TextView weather_publish_data = (TextView) view.findViewById(R.id.weather_publish_data);
			TextView weather_air_index = (TextView) view.findViewById(R.id.weather_air_index);
			weather_air_index_icon = (ImageView) view.findViewById(R.id.weather_air_index_icon);
			LinearLayout ll_weather_air_index = (LinearLayout) view.findViewById(R.id.ll_weather_air_index);
			// 当有数据的时候将loading隐藏掉
			weather_loading.setVisibility(View.GONE);

			// 风向风力，根据type为9的指数显示
			List<Indices> indices = wi.getIndex().getIndices();
			// The wind text is written only when a type-9 index is present, and it is rewritten
			// once for each such index.
			for (Indices index : indices) {
				if ("9".equals(index.getType())) {
					weather_winpower_index.setText(Html
							.fromHtml(formatWindAndIndex(wi.getCurrentWeather()
									.getWindDirection(), wi.getCurrentWeather()
									.getWindPower())));
				}
			}

			// 发布时间
			weather_publish_data.setText(formatTimeHour(wi.getPublishDate()) + " 发布");
			
			// 空气指数
			String weatherAir = airIndexJudge(Integer.parseInt(wi.getWeatherAir().getPm25()));
			weather_air_index.setText(weatherAir);
			ll_weather_air_index.setVisibility(View.VISIBLE);

			// 当前城市
			weather_cur_title.setText(wi.getLocation().getAdminname());

			// 当前天气
			weather_cur_icon.setImageResource(getCurrentWeatherIcon(wi.getCurrentWeather().getWeather()));
			weather_cur_temp.setText(wi.getCurrentWeather().getTemperature());
			weather_temp_unit.setVisibility(View.VISIBLE);

			// 预计天气
			List<Forecast> list = wi.getForecast();
			if (list == null || list.isEmpty()) {
				return;
			}
			int size = list.size();

			// 今日天气
			Forecast first = list.get(0);
			weather_feature1_title.setText("今   天");
			weather_feature1_icon.setImageResource(getWeatherIcon(first.getDayWeather()));
			weather_feature1_temp.setText(first.getNightTemperature() + " / " + first.getDayTemperature() + "℃");

			// 明日天气
			if (size > 1) {
				first = list.get(1);
				weather_feature2_title.setText("明   天");
				weather_feature2_icon.setImageResource(getWeatherIcon(first.getDayWeather()));
				weather_feature2_temp.setText(first.getNightTemperature() + " / " + first.getDayTemperature() + "℃");
			}
		}
	}

	/**
	 * First clears bPlayWeather if more than WEATHER_PLAY_INTERVAL hours have passed since the
	 * last play; for example, a play at 09:00 allows another after 17:00. Speech then needs stored
	 * weather, a connection, both data flags, a Bluetooth status of 1 and no play yet. Code 3 data
	 * and restriction updates both call this, so whichever arrives last triggers it.
	 */
	private void goToPlayWeather() {
		// 语音播报天气
		Date playTime = lastWeatherPlayTime;

		if(playTime != null) {
			Date now = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(playTime);
			calendar.add(Calendar.HOUR_OF_DAY, WEATHER_PLAY_INTERVAL);

			Date afterLastPlay8H = calendar.getTime();
			if(now.after(afterLastPlay8H)) {
				//是否需要播报天气,如果上次播报之后超过了8小时就播报
				bPlayWeather = false;
			}
		}

		// 有天气和限行数据、已连接且尚未播报时，播报天气
		if(weatherData != null && MainApplication.getInstance().isConnect && bGetWeatherData && bGetLimtNum
				&& !bPlayWeather && MainActivity.BT_CONNECTED_STATUS == 1) {
		   montageTTSStr(weatherData);
		   lastWeatherPlayTime = new Date();
		}
	}

	private Weather weatherData = null;
	private Date lastWeatherPlayTime = null;

	/**
	 * 显示限行尾号
	 */
	public String onWeatherDataLimtNumChange(String limtNumStr) {
		// The string is kept so viewWillAppear can reapply it. The plate's last character is
		// compared with the restriction, and a non-digit ending counts as "0", so a letter ending
		// matches the even-number rule. An empty plate matches nothing. A match turns the text
		// red; otherwise only the digits are highlighted.
		this.limtNumStr = limtNumStr;
		TextView weather_limt_num = (TextView) mView.findViewById(R.id.weather_limt_num);
		if(weather_limt_num == null) return null;
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		String carno = sharedPreferencesUtil.read("shared_setting_carno_head","") + "" + sharedPreferencesUtil.read("shared_setting_carno_body","");
		String lastLetter = "";
		if(carno!=null && !"".equals(carno)) {
			lastLetter = carno.substring(carno.length()-1);
			if(lastLetter.matches("[0-9]")) {
			} else {
				lastLetter = "0";
			}
		}
		// Accepts exactly two single digits around the joining character, e.g. "3和8"; a plate
		// ending in 8 is then shown in red. Strings that are none of the three formats leave the
		// text and the spoken part as they were, but still count as received.
		if(limtNumStr.matches("\\d和\\d")) {
			String limitNum1 = String.valueOf(limtNumStr.charAt(0)); 
			String limitNum2 = String.valueOf(limtNumStr.charAt(2));
			if(lastLetter.equals(limitNum1) || lastLetter.equals(limitNum2)) {
				weather_limt_num.setTextColor(Color.rgb(0xff, 0x00, 0x00));
				weather_limt_num.setText(Html.fromHtml("今日限行: " + limitNum1+"&nbsp;和&nbsp;"+limitNum2));
			}
			else {
				weather_limt_num.setTextColor(Color.WHITE);
				weather_limt_num.setText(Html.fromHtml("今日限行: <font color=#ffdd00>"+ limitNum1 + "</font>&nbsp;和&nbsp;<font color=#ffdd00>" + limitNum2 + "</font>"));
			}
			limtToSound = "今日限行"+limitNum1+"和"+limitNum2 + " ";
		} else if("双".equals(limtNumStr)) {
			if(lastLetter.matches("[0-9]") && Integer.parseInt(lastLetter)%2 == 0) {
				weather_limt_num.setTextColor(Color.rgb(0xff, 0x00, 0x00));
				weather_limt_num.setText(Html.fromHtml("今日限行: 双号"));
			} else {
				weather_limt_num.setTextColor(Color.WHITE);
				weather_limt_num.setText(Html.fromHtml("今日限行: <font color=#ffdd00>双号</font>"));
			}
			limtToSound = "今日限行双号  ";
		} else if("单".equals(limtNumStr)) {
			if(lastLetter.matches("[0-9]") && Integer.parseInt(lastLetter)%2 == 1) {
				weather_limt_num.setTextColor(Color.rgb(0xff, 0x00, 0x00));
				weather_limt_num.setText(Html.fromHtml("今日限行: 单号"));			
			} else {
				weather_limt_num.setTextColor(Color.WHITE);
				weather_limt_num.setText(Html.fromHtml("今日限行: <font color=#ffdd00>单号</font>"));
			}
			limtToSound = "今日限行单号  ";
		}
		weather_limt_num.setVisibility(View.VISIBLE);
		// Marks restriction data as received. This is one of the conditions goToPlayWeather needs
		// before it speaks.
		bGetLimtNum = true;

		// 获取限行也需要播报天气
		goToPlayWeather();
		return limtToSound;
	}
	
	/**
	 * Acts only on data addressed to this page's position. Code 1 updates the weather display
	 * only. Code 2 is the restriction string. Code 3 stores the weather for speech and tries to
	 * play it. Code 4 is navigation guidance, and code 5 snaps to screen 1 after a second.
	 */
	@Override
	public void onReceiveData(int position, int code, Object data) {
		super.onReceiveData(position, code, data);
		if (position == getMyViewPosition()) {
			if (code == 1) {
				onWeatherDataChange((Weather) data);
			} else if (code == 2) {
				onWeatherDataLimtNumChange((String) data);
			} else if (code == 3) {
				weatherData = (Weather)data;
				goToPlayWeather();
			} else if (code == 4) {
				onNaviGuidUpdate((NaviGuidInfo) data);
			} else if (code == 5) {
				mDelayHandle.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	/**
	 * Dismisses the nearby-search view only when it reports itself open; a null or closed view is
	 * left alone.
	 */
	public void dismissNearSearchView() {
		if (nearSearchTypeView != null && nearSearchTypeView.getNearSearchTypeViewStatus()) {
			nearSearchTypeView.dismiss();
		}
	}
}
