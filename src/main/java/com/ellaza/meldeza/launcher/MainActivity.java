/*
 * Serves as the launcher's full-screen, landscape main container. It takes JSON commands from two
 * sources: local broadcasts, which CommandReceive passes to onCommandReceive, and the WLMuManager
 * link, which calls onDataReceive. It routes those commands to MainController, to the current page
 * or to its own state. Location fixes trigger a single weather request and periodic traffic-board
 * image requests, and their results are pushed to the main page through onSendData with small
 * integer codes. Speech requests go through playtext, which arbitrates by priority using the
 * static playingPriority and a map of completion listeners keyed by request uuid. Bluetooth A2DP
 * and headset profile state is compared with the saved link address to set BT_CONNECTED_STATUS,
 * which in turn drives the warning pages, the raised screen-off timeout and the wake lock.
 * onCreate must run before the first onResume, which starts the link once and replays cached
 * weather and music commands.
 */
package com.ellaza.meldeza.launcher;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellaza.android.aitalk.MessageDialog;
import com.ellaza.android.aitalk.NearSearchTypeView;
import com.ellaza.android.aitalk.NewsObj;
import com.ellaza.android.carnet.widget.ImageCache;
import com.ellaza.android.carnet.widget.MyImageView;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.control.CConfigs;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.weather.TodayLimtNumProvider;
import com.ellaza.android.weather.WeatherProvider;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.pushservice.mapbarpush.MapbarPushInterface;
import com.ellaza.pushservice.mapbarpush.utils.StringUtils;
import com.ellaza.meldeza.launcher.bean.PushMessageBean;
import com.ellaza.meldeza.launcher.control.KuwoMusicController;
import com.ellaza.meldeza.launcher.control.MainController;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.control.RouteTmcSearcher;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;
import com.ellaza.meldeza.launcher.model.PlayTextListener;
import com.ellaza.meldeza.launcher.model.SafeDrivingListener;
import com.ellaza.meldeza.launcher.model.Weather;
import com.ellaza.meldeza.launcher.provider.CommandReceive;
import com.ellaza.meldeza.launcher.provider.ForegroundCheckTask;
import com.ellaza.meldeza.launcher.provider.RoadTMCProvider;
import com.ellaza.meldeza.launcher.provider.SafeDrivingEngine;
import com.ellaza.meldeza.launcher.provider.USBReceiver;
import com.ellaza.meldeza.launcher.provider.WechatEngine;
import com.ellaza.meldeza.launcher.sms.NewSMSListener;
import com.ellaza.meldeza.launcher.sms.SMSBroadcastReceiver;
import com.ellaza.meldeza.launcher.sms.SMSDataBaseObserver;
import com.ellaza.meldeza.launcher.sms.SMSDialog;
import com.ellaza.meldeza.launcher.util.CharacterParser;
import com.ellaza.meldeza.launcher.util.FileDownload;
import com.ellaza.meldeza.launcher.util.LogManager;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.view.BluetoothWarnPage;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.ellaza.meldeza.launcher.view.NoticeWarnPage;
import com.ellaza.meldeza.launcher.view.SettingCitySelPage;
import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.muapi.WLMuHelperListener;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.gw.launcher.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主容器
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener,
        SafeDrivingListener, NewSMSListener {

    /**
     * Priority of the speech request now playing; -1 means idle, so any request with priority 0 or
     * more starts at once. It is reset to -1 when the last pending listener completes and on
     * teardown.
     */
    public static int playingPriority = -1;
    /**
     * uuid of the most recent request that preempted playback in playtext; equal-priority requests
     * that queue behind it do not change it.
     */
    public static String playingUUID = "";
    private Context mContext;
    /**
     * Assigned at the end of onCreate, so getInstance returns null before the first activity is
     * created.
     */
    private static MainActivity instance;
    public MainController mMainController;
    public KuwoMusicController mKuwoMusicController;
    /**
     * Maps each speech request uuid to its listener; only non-null listeners are stored. An entry
     * is removed when a "result" command naming playText with that uuid arrives, or when a
     * higher-priority request clears the whole map.
     */
    public Map<String, PlayTextListener> playTextListenerMap = new HashMap<String, PlayTextListener>();
    /**
     * These five views are inflated unattached in onCreate, so their contents exist before any
     * page places them.
     */
    public View viewMusic;
    public View viewClock;
    public View layout_weather_info;
    public View layout_navi_info;
    public View layout_tmc_info;
    private TextView tv_tmc_info;
    private MyImageView iv_tmc_icon;
    /**
     * Overwritten by every location fix in onLocationChanged.
     */
    private static Location lastLocation;// 缓存上一个Location
    /**
     * After the first fix, the traffic image is refreshed only once more than 50 points are
     * buffered, that is, on the 51st later fix.
     */
    private static final int locationMaxSize = 50;// 阈值
    /**
     * Each point holds longitude and latitude multiplied by 1E7 and truncated to int. Only the
     * list size is used to pace traffic refreshes.
     */
    private List<Point> points = new ArrayList<Point>();// 用来存储经纬度对应的点数

    /**
     * Set when an incoming SMS is not spoken and the footer button could not be found.
     * getOutPosition and onResume then draw the new-message icon, setNewMessageReaded clears the
     * flag, and while it is set resetMsgIcon does nothing.
     */
    private static boolean mShowNewMessage = false;
    public static boolean mShowNewApp = false;
    /**
     * Captured once in onCreate so that the static resetMsgIcon can reach the footer button
     * without an activity reference.
     */
    private static TextView tvBtnMessage;
    public SafeDrivingEngine mSafeDriver = null;
    private SMSBroadcastReceiver mSmsReceiver = null;
    private SMSDataBaseObserver mSmsDatabase = null;
    private SharedPreferencesUtil mSharedPreferencesUtil = null;
    SharedPreferencesUtil sharedPreferencesUtil;
    public ScreenLightChange mScreenLightChange = null;
    private CommandReceive mCommandReceive;

    /**
     * Set by the profile proxy listeners before they call checkBTstatus; both must be true for the
     * matching device to reach status 1.
     */
    public static boolean BluetoothIsConnectHeadset = false;
    public static boolean BluetoothIsConnectA2dp = false;
    public static volatile int BT_CONNECTED_STATUS = 0; // -1不是welink配对蓝牙，-2未配对welink蓝牙,-3A2dp不同,-4Headset不同,0未开启,1welink蓝牙生效
    /**
     * Cached link Bluetooth address; checkBTstatus reloads it from preferences on every call, and
     * the BTAddr command saves a new one there.
     */
    private static String WelinkBTAddr;
    /**
     * Gates the knob left, right and press handling in onDataReceive; the back and home keys
     * ignore it.
     */
    public static boolean tureBtnAvailable = true;
    /**
     * When true, the next onResume calls welinkCancelLimit(0, 2) once and clears the flag.
     */
    public static boolean isToSetBluetooth = false;
    /**
     * Records whether wl is currently held, so that acquire and release in startWakelock and
     * releaseWakelock stay paired. Both fields are static, so they are shared across activity
     * instances.
     */
    private static boolean bWakeLock = false;
    private static PowerManager.WakeLock wl = null;
    private boolean isFirstPlay = true;
    /**
     * 方控协议定义
     */

    public static final int CMD_WELINK_KNOB_PRESS = 100100;// 旋钮按压
    public static final int CMD_WELINK_KNOB_LEFT = 100101;// 旋钮左旋
    public static final int CMD_WELINK_KNOB_RIGHT = 100102;// 旋钮右旋
    public static final int CMD_WELINK_KEY_BACK = 100106;// 退回键
    public static final int CMD_WELINK_KEY_HOME = 100105;// 主菜单键
    public static final int CMD_WELINK_VALUE_VOL = 100120;// 调节车辆音量
    public static final int CMD_WELINK_KEY_MUTE = 100107;// 静音键
    public static final int CMD_WELINK_KEY_LAST = 100110;// 上一曲键
    public static final int CMD_WELINK_KEY_NEXT = 100111;// 下一曲键
    public static final String CMD_EXIT_FROM_WELINK = "onExitWelink";// 从WeLink退出到Android端事件

    /**
     * Translates link key codes into Android KeyEvent codes for the onKeyDown command forwarded in
     * onDataReceive. The volume and mute codes have no entry, so get returns null and org.json's
     * put with a null value leaves "keycode" out of the forwarded object.
     */
    private static final Map<Integer, Integer> keyCodeMap = new HashMap<Integer, Integer>() {

        {
            put(CMD_WELINK_KNOB_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);// 左
            put(CMD_WELINK_KNOB_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);// 右
            put(CMD_WELINK_KNOB_PRESS, KeyEvent.KEYCODE_DPAD_CENTER);// 确定
            put(CMD_WELINK_KEY_BACK, KeyEvent.KEYCODE_BACK);// 返回
            put(CMD_WELINK_KEY_HOME, KeyEvent.KEYCODE_HOME);// home
            put(CMD_WELINK_KEY_LAST, KeyEvent.KEYCODE_MEDIA_PREVIOUS);// 音乐上一首
            put(CMD_WELINK_KEY_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT);// 音乐下一首
        }
    };

    /**
     * True only when the launcher_main view is visible, this package is the top app, welinkTop is
     * set, and, when ShowDialog is true, the main page is not in its special status. For example,
     * needPlayVoice(false) skips the special-status check but still needs the other three
     * conditions.
     */
    public boolean needPlayVoice(boolean ShowDialog) {
        View main = findViewById(R.id.launcher_main);
        return main != null && main.getVisibility() == View.VISIBLE
                && checkCurrentActivity(mContext, mContext.getPackageName())
                && welinkTop
                && ((!ShowDialog) || (ShowDialog && !mMainController
                .getMainPageSpecialStatus()));
    }

    /**
     * Stores each incoming SMS and either speaks it or marks the footer icon. The message is
     * spoken only when the setting (default "1") is on, the sender is a known contact and
     * needPlayVoice(true) passes; needread becomes 0 only in that case. A non-numeric setting
     * value makes parseInt throw.
     */
    @Override
    public void onNewSMSResult(String number, String name, String data,
                               long date, boolean bNameExisted) {
        Integer smsplay = Integer.parseInt(mSharedPreferencesUtil.read("shared_setting_message_duanxiaoxi_zhijie_yuyin_bofang"
                ,"1"));
        Integer needread = 1;
        // A fresh lookup that shadows the static tvBtnMessage, so the icon lands on whatever
        // button the current layout holds.
        TextView tvBtnMessage = (TextView) findViewById(R.id.btn_message);
        boolean bsmsplay = false;
        if (smsplay == 1) {
            if (bNameExisted) {
                if (needPlayVoice(true)) {
                    bsmsplay = true;
                    needread = 0;
                }
            }
        }
        // The contact name is stored only when it is known and non-null; otherwise null is stored
        // with the number.
        if (bNameExisted && name != null) {
            WechatEngine.getInstance(mContext).insertReceiveSMSMsg(number, data,
                    date, name, needread);
        } else {
            WechatEngine.getInstance(mContext).insertReceiveSMSMsg(number, data,
                    date, null, needread);
        }
        if (bsmsplay) {
            playMessageImmediately(name, data);
        } else {
            // If the button is missing, the flag defers the icon change until getOutPosition or
            // onResume finds the button.
            if (tvBtnMessage != null) {
                Drawable newMsgIcon = getResources().getDrawable(
                        R.drawable.footer_ic_news);
                // setCompoundDrawables draws using the drawable's own bounds, so without setBounds
                // the icon would have zero size.
                newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(),
                        newMsgIcon.getMinimumHeight());
                tvBtnMessage.setCompoundDrawables(null, newMsgIcon, null, null);
            } else {
                mShowNewMessage = true;
            }
        }
        // The message dialog is refreshed whether the message was spoken or only flagged.
        if (mMainController != null) {
            mMainController.updateMessageDialog();
        }
    }

    /**
     * type and state are ignored. When voice is allowed, the method shows the short text as a
     * toast and speaks the longer one at priority 1, which an SMS or chat message at priority 2
     * can interrupt. It then restarts the driving check so that a new interval begins.
     */
    @Override
    public void onSafeDrivingResult(int type, int state) {
        if (needPlayVoice(false)) {
            String str1 = "温馨提示:您已驾驶4小时，建议就近休息20分钟，以保证行车安全";
            String str2 = "温馨提示:您已驾驶4小时，建议就近休息20分钟";
            Toast toast = Toast.makeText(mContext, str2, Toast.LENGTH_LONG);
            toast.show();
            ((MainActivity) mContext).playtext(str1, null, 1, new PlayTextListener() {

                @Override
                public void onPlayOver() {

                }
            });
        }
        if (mSafeDriver != null) {
            // Stopping a busy check first ensures that start begins from a fresh state instead of
            // overlapping a running one.
            if (mSafeDriver.isBusying()) {
                mSafeDriver.stopSafeDrivingCheck();
            }
            mSafeDriver.startSafeDrivingCheck();
        }
    }

    // --------------------------------------------------------------------
    // 蓝牙状态接口
    BluetoothAdapter blueadapter;
    private static BluetoothHeadset mBluetoothHeadset;
    private static BluetoothA2dp mBluetoothA2dp;
    private static BluetoothDevice connectedBT;
    /**
     * Called asynchronously after getProfileProxy in onCreate. Only the first connected device is
     * examined, and BluetoothIsConnectA2dp is set before checkBTstatus so that the status
     * calculation sees it.
     */
    private BluetoothProfile.ServiceListener a2dpProxyListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
                List<BluetoothDevice> cd = proxy.getConnectedDevices();
                // With an empty device list, neither the flag nor the status changes.
                if (cd != null) {
                    Iterator<BluetoothDevice> iterator = cd.iterator();
                    if (iterator.hasNext()) {
                        BluetoothDevice device = iterator.next();
                        BluetoothIsConnectA2dp = true;
                        checkBTstatus(device);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
                BluetoothIsConnectA2dp = false;
            }
        }

    };

    /**
     * Mirrors the A2DP listener for the headset profile. The headset flag is set before
     * checkBTstatus, so a device counts as fully connected only after both listeners have reported
     * it.
     */
    private BluetoothProfile.ServiceListener headsetProxyListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                }
                List<BluetoothDevice> cd = proxy.getConnectedDevices();
                if (cd != null) {
                    Iterator<BluetoothDevice> iterator = cd.iterator();
                    if (iterator.hasNext()) {
                        BluetoothDevice device = iterator.next();
                        BluetoothIsConnectHeadset = true;
                        checkBTstatus(device);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                BluetoothIsConnectHeadset = false;
            }
        }

    };

    // --------------------------------------------------------------------
    public static String currentUrl;
    /**
     * Makes the first location fix request traffic at once instead of waiting for 51 buffered
     * points.
     */
    boolean locationFirst = true;
    /**
     * Handles traffic-board responses. An errorCode of -1, or an empty or null response string,
     * shows the fallback text. Otherwise the image cache binds the icon to currentUrl and the text
     * is hidden, so the image replaces the message.
     */
    public OnProviderListener roadListener = new OnProviderListener() {

        @Override
        public void onReadResponse(int requestId, int readLen) {

        }

        @Override
        public void onProviderResponse(int index, int errorCode,
                                       ProviderResult result) {
            if (errorCode == -1) {// 失败
                tv_tmc_info.setVisibility(View.VISIBLE);
                tv_tmc_info.setText("暂时无法获取路况信息");
                return;
            }
            if (result != null) {
                String imageStr = result.getResponseStr();
                if (null == imageStr || "".equals(imageStr)) {
                    tv_tmc_info.setVisibility(View.VISIBLE);
                    tv_tmc_info.setText("暂时无法获取路况信息");
                    return;
                }
                iv_tmc_icon.setImageCache(mImageCache, currentUrl);
                mImageCache.setDrawableCache(currentUrl, iv_tmc_icon);
                tv_tmc_info.setVisibility(View.GONE);
            }

        }

    };
    private RouteTmcSearcher mRouteTmcSearcher;
    private ImageCache mImageCache;

    /**
     * Set when a weather request is sent and reset only when that request fails, so the next
     * location fix retries until one succeeds.
     */
    private boolean hasUpdateWeather = false;
    private Handler mWeatherHandler;

    /**
     * On success, parses the weather (which also pushes it to the main page), marks fresh data on
     * MainPage, schedules the delayed weather push, and saves the raw response so that the first
     * onResume can replay it offline.
     */
    public OnProviderListener weatherListener = new OnProviderListener() {

        @Override
        public void onReadResponse(int requestId, int readLen) {

        }

        @Override
        public void onProviderResponse(int index, int errorCode,
                                       ProviderResult result) {
            if (errorCode == Provider.RESULT_OK && result != null) {

                weather = MainActivity.this.resolveWeatherData(result
                        .getResponseStr());
                MainPage.bGetWeatherData = true;
                startWeatherPlayTimer();
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(MainActivity.this);
                android.content.SharedPreferences.Editor editor = sp.edit();
                editor.putString("com.meldeza.extra.WEATHER",
                        result.getResponseStr());
                // commit writes synchronously, so the cache is on disk before the next onResume
                // reads it.
                editor.commit();
            } else {
                hasUpdateWeather = false;

            }

        }

    };
    private Weather weather = null;
    /**
     * The response is a '|'-separated list, split with an escaped pattern because a bare | is
     * regex alternation. Only when there are more than 10 fields is the tenth one (index 9) sent
     * to the main page with code 2; for example, "a|b|c|d|e|f|g|h|i|j|k" sends "j".
     */
    public OnProviderListener todayLimtNumListener = new OnProviderListener() {

        @Override
        public void onProviderResponse(int requestId, int resultCode, ProviderResult result) {
            if (result != null && result.getResponseStr() != null) {
                String[] strs = result.getResponseStr().split("\\|");
                if (strs.length > 10) {
                    onSendData(PageManager.PAGE_MAIN_INDEX, 2, strs[9]);
                }
            }

        }

        @Override
        public void onReadResponse(int requestId, int readLen) {

        }

    };

    // ------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statistics and push interfaces are initialised before any view work, so events
        // raised later in onCreate can be recorded.
        MobstatInterface.setDebug(true);
        MobstatInterface.init(this);
        MapbarPushInterface.init(this);

        // Forces landscape when the manifest or a caller requested otherwise; onResume repeats the
        // check.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LogManager.registerUncaughtExceptionHandler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        WLMuManager.getInstance(this).disableMM();

        USBReceiver.setActivity(this);
        // 初始化音乐页面
        viewMusic = View.inflate(this, R.layout.layout_music, null);
        // 初始化闹钟页面
        viewClock = View.inflate(this, R.layout.layout_clock, null);
        layout_weather_info = View.inflate(this, R.layout.layout_weather_info, null);
        layout_navi_info = View.inflate(this, R.layout.layout_navi_info, null);
        layout_tmc_info = View.inflate(this, R.layout.layout_tmc_info, null);
        // Looked up inside the inflated traffic layout rather than the activity content, because
        // that layout is not attached yet.
        tv_tmc_info = (TextView) layout_tmc_info.findViewById(R.id.tv_tmc_info);
        iv_tmc_icon = (MyImageView) layout_tmc_info.findViewById(R.id.iv_tmc_icon);

        // mContext is needed right away by the network check, and later by listeners and
        // checkCurrentActivity.
        mContext = this;
        /**
         * 检查网络
         */
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A missing or unavailable network only shows a warning; startup continues, and the
        // weather and traffic requests will fail and retry as described above.
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_LONG).show();
        }

        // The controller must exist before the command receiver is registered and before onResume,
        // since most dispatch paths call into it.
        mMainController = new MainController(this);

        mKuwoMusicController = new KuwoMusicController();
        mKuwoMusicController.initKwApi(this);

        WLMuManager.getInstance(this).getEngineVersion();

        // One receiver covers module command results, screen on, off and user-present events, and
        // Bluetooth adapter and profile changes. It stays registered until onDestroyTemp
        // unregisters it.
        mCommandReceive = new CommandReceive(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meldeza.action.COMMAND_RESULT");
        intentFilter.addAction("com.meldeza.action.NAVI_COMMAND_RESULT");
        intentFilter.addAction("com.meldeza.action.MUSIC_COMMAND_RESULT");
        intentFilter.addAction("com.meldeza.action.OBD_COMMAND_RESULT");
        intentFilter.addAction("com.meldeza.action.NEWS_COMMAND_RESULT");
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction("com.meldeza.action.AITALK_COMMAND_RESULT");
        intentFilter.addAction("com.meldeza.action.OS_COMMAND_SEND");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter
                .addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter
                .addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter
                .addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        intentFilter
                .addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mCommandReceive, intentFilter);
        mImageCache = new ImageCache(this);
        mSharedPreferencesUtil = new SharedPreferencesUtil(this);
        // 启动安全驾驶系统
        mSafeDriver = SafeDrivingEngine.getInstance();
        // Registers this activity so that onSafeDrivingResult receives the engine's callbacks.
        mSafeDriver.setListener(this);
        // Start SMSReceiver
        InitSMSReceiver(mContext);
        SettingCitySelPage.makeCityData(mContext);
        mScreenLightChange = new ScreenLightChange(this);
        tvBtnMessage = (TextView) findViewById(R.id.btn_message);
        // mContentResolver must be set before setLockPatternEnabled, because setBoolean writes
        // through it.
        mContentResolver = getContentResolver();
        setLockPatternEnabled(false);
        // Exposes the activity through getInstance only after controllers, receivers and views are
        // in place.
        instance = this;
        blueadapter = BluetoothAdapter.getDefaultAdapter();
        // Proxy connections arrive asynchronously in the two listeners; nothing here waits for
        // them.
        blueadapter.getProfileProxy(mContext, a2dpProxyListener,
                BluetoothProfile.A2DP);
        blueadapter.getProfileProxy(mContext, headsetProxyListener,
                BluetoothProfile.HEADSET);
        WechatEngine.getInstance(mContext).freeDataBase();
        MapbarMobStat.readyToStatistic(mContext);
        MapbarMobStat.prestrain(mContext);
    }

    /**
     * Parses {"command":{"method":...,"extData":{...}}} and dispatches on method; any JSON or
     * runtime error is caught and printed, so a malformed command is dropped. save is true for
     * live commands and false when onResume replays the cached music command, which prevents
     * rewriting the cache and blocks autoplay.
     */
    public void onCommandReceive(String command, boolean save) {
        if (!TextUtils.isEmpty(command)) {
            android.content.SharedPreferences.Editor editor = null;
            try {
                JSONObject obj = new JSONObject(command);
                if (obj.has("command")) {
                    obj = obj.getJSONObject("command");
                    if (obj.has("method")) {
                        String method = obj.getString("method");
                        if (method.equals("updateWeather")) {
                            // weather updates are not handled here
                        } else if (method
                                .equals("updateMusicList")) {
                            // Only live music lists are cached, as the raw command string, under
                            // the key that onResume replays.
                            if (save) {
                                SharedPreferences sp = PreferenceManager
                                        .getDefaultSharedPreferences(this);
                                editor = sp.edit();
                                editor.putString("com.meldeza.extra.MUSIC",
                                        command);
                                editor.commit();
                            }
                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                if (obj.has("musicList")) {
                                    // Playback starts only for a live command whose state, if
                                    // present, equals 2. For example, a replay with save false
                                    // never plays, and a live command with state 1 only updates
                                    // the display.
                                    boolean isplay = save;
                                    int state = 0;
                                    if (obj.has("state")) {
                                        state = obj.getInt("state");
                                        if (state != 2) {
                                            isplay = false;
                                        }
                                    }
                                    int index = 0;
                                    if (obj.has("currentIndex")) {
                                        index = obj.getInt("currentIndex");
                                    }
                                    JSONArray listObjs = obj
                                            .getJSONArray("musicList");
                                    // currentIndex defaults to 0. An index outside the list throws
                                    // JSONException, which the outer catch drops.
                                    obj = listObjs.getJSONObject(index);

                                    if (obj.has("songName")) {
                                        // The full raw command is passed along with the selected
                                        // song name and index.
                                        mMainController.onMusicDataChange(
                                                obj.getString("songName"),
                                                isplay, index, command);
                                    }
                                }
                            }
                        } else if (method
                                .equals("specifyPlayMusic")) {
                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                if (obj.has("currentIndex")) {
                                    int currentIndex = obj
                                            .getInt("currentIndex");
                                    mMainController
                                            .onMusicIndexChanged(currentIndex);
                                }
                            }
                        } else if (method
                                .endsWith("PlayMusic")) {
                            if (mMainController != null) {
                                mMainController.onMusicActionChanged(method);
                            }

                        } else if (method
                                .equals("updateNewsList")) {
                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                if (obj.has("newsList")) {
                                    JSONArray listObjs = obj
                                            .getJSONArray("newsList");
                                    int len = listObjs.length();
                                    ArrayList<NewsObj> newsList = new ArrayList<NewsObj>();
                                    for (int i = 0; i < len; i++) {
                                        obj = listObjs.getJSONObject(i);
                                        NewsObj nObj = new NewsObj();
                                        nObj.setNewsId(obj.getString("newsId"));
                                        nObj.setTitle(obj.getString("title"));
                                        nObj.setAbstracts(obj
                                                .getString("abstracts"));
                                        nObj.setPubDate(obj.getLong("pubDate"));
                                        nObj.setSource(obj.getString("source"));
                                        nObj.setSmallpicurl(obj
                                                .getString("smallpicurl"));
                                        nObj.setNewsType(obj
                                                .getString("newsType"));
                                        nObj.setAuthor(obj.getString("author"));
                                        nObj.setContent(obj.getString("content"));
                                        newsList.add(nObj);
                                    }
                                }
                            }
                        } else if (method.equals("notifyGuideNodeInfo")) {
                            // Every guide field is optional, and absent ones keep the NaviGuidInfo
                            // defaults. The object goes to the main page with code 4.
                            if (mMainController != null && obj.has("extData")) {
                                NaviGuidInfo ngi = new NaviGuidInfo();
                                obj = obj.getJSONObject("extData");
                                if (obj.has("name"))ngi.setName(obj.getString("name"));
                                if (obj.has("nextName"))ngi.setNextName(obj.getString("nextName"));
                                if (obj.has("distanceToCurrPoint"))ngi.setDistanceToCurrPoint(obj.getString("distanceToCurrPoint"));
                                if (obj.has("direction"))ngi.setDirection(obj.getString("direction"));
                                if (obj.has("icon"))ngi.setIcon(obj.getInt("icon"));
                                if (obj.has("remainDistance"))ngi.setRemainDistance(obj.getString("remainDistance"));
                                if (obj.has("remainTime"))ngi.setRemainTime(obj.getString("remainTime"));
                                if (obj.has("currSpeed"))ngi.setCurrSpeed(obj.getString("currSpeed"));
                                if (obj.has("cameraDistance"))ngi.setCameraDistance(obj.getString("cameraDistance"));
                                if (obj.has("percentToCurrPoint"))ngi.setPercentToCurrPoint(obj.getInt("percentToCurrPoint"));
                                if (obj.has("limitSpeed"))ngi.setLimitSpeed(obj.getString("limitSpeed"));
                                onSendData(PageManager.PAGE_MAIN_INDEX, 4, ngi);
                            }
                        } else if (method.equals("stopNavi") || "routeGuideFinishNotify".equals(method)) {
                            // Code 4 with null data signals the main page that guidance ended.
                            onSendData(PageManager.PAGE_MAIN_INDEX, 4, null);
                        } else if (method.equals("onDiscernResult")) {
                            // The listed index values are handled here and return early, except
                            // 77, which also falls through. Values 26, 27 and 8 send music
                            // broadcasts 2, 0 and 1. Values 65, 66, 67 and 79 snap to pages 0 to
                            // 3, or speak a reminder when that page is already current; for
                            // example, 66 while on page 1 speaks instead of snapping. 68 stops
                            // music.
                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                if (obj.has("index")) {
                                    int index = obj.getInt("index");
                                    if (index == 26) {
                                        mMainController.sendMusicBroadcast(2);
                                        return;
                                    } else if (index == 27) {
                                        mMainController.sendMusicBroadcast(0);
                                        return;
                                    } else if (index == 8) {
                                        mMainController.sendMusicBroadcast(1);
                                        return;
                                    } else if (index == 65) {
                                        if (mMainController.getPageIndex() == 0) {
                                            playtext("天气预报已经打开，请问您是否需要别的服务？",
                                                    null, 1, null);
                                            return;
                                        }
                                        mMainController.snapToScreen(0);
                                        return;
                                    } else if (index == 66) {
                                        if (mMainController.getPageIndex() == 1) {
                                            playtext("轻导航已经打开，请问您是否需要别的服务？",
                                                    null, 1, null);
                                            return;
                                        }
                                        mMainController.snapToScreen(1);
                                        return;
                                    } else if (index == 67) {
                                        if (mMainController.getPageIndex() == 2) {
                                            playtext("路况看板已经打开，请问您是否需要别的服务？",
                                                    null, 1, null);
                                            return;
                                        }
                                        mMainController.snapToScreen(2);
                                        return;
                                    } else if (index == 68) {
                                        mMainController.stopPlayMusic();
                                        return;
                                    } else if (index == 79) {
                                        if (mMainController.getPageIndex() == 3) {
                                            playtext("车况已经打开，请问您是否需要别的服务？", null, 1, null);
                                            return;
                                        }
                                        mMainController.snapToScreen(3);
                                        return;
                                    } else if (index == 77) {
                                        // Unlike the cases above, 77 has no return, so after the
                                        // broadcast the command is also forwarded to the current
                                        // page.
                                        mMainController.sendMusicBroadcast(1);
                                    }
                                }

                                // obj now holds extData, so the page receives only the inner
                                // object along with the method name.
                                CommandInfo ci = new CommandInfo();
                                ci.setMethod(method);
                                ci.setExtData(obj);
                                PageObject page = getCurrentPageObj();
                                if (page != null) {
                                    page.getPage().onCommandReceive(ci);
                                }
                            }
                        } else if (method.equals("notifyOBDInfo")) {
                            // OBD data is forwarded to the current page even when mMainController
                            // is null, because only extData is required.
                            if (obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                CommandInfo ci = new CommandInfo();
                                ci.setMethod(method);
                                ci.setExtData(obj);
                                PageObject page = getCurrentPageObj();
                                if (page != null) {
                                    page.getPage().onCommandReceive(ci);
                                }
                            }
                        }

                        else if (method.equals("onStartSpeek")) {
                            if (mMainController != null) {
                                mMainController.onStartSpeek();
                            }
                        }
                        else if (method.equals("onStartDiscern")) {
                            if (mMainController != null) {
                                mMainController.onStartDiscern();
                            }
                        } else if (method.equals("notifyGpsInfo")) {

                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                Location loc=new Location("gps");
                                loc.setLongitude(obj.getDouble("longitude"));
                                loc.setLatitude(obj.getDouble("latitude"));
                                loc.setTime(obj.getLong("time"));
                                loc.setSpeed((float)obj.getDouble("speed"));
                                loc.setBearing((float)obj.getDouble("bearing"));
                            }
                        }
                        // 更新路况信息
                        else if (method.equals("updateRouteTmc")) {
                            if (mMainController != null && obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                String text = obj.getString("text");
                                String url = obj.getString("icon");
                                // text and icon are both required; a missing key throws and the
                                // update is dropped.
                                OnRoadTmcChanged(text, url);
                            }

                        } else if (method.equals("result")) {
                            // Completes a speech request by uuid. The listener runs once and its
                            // entry is removed; when no entries remain, playingPriority drops to
                            // -1 so that any new request starts at once. An unknown uuid removes
                            // nothing but can still reset the priority when the map is empty.
                            if (obj.has("extData")) {
                                obj = obj.getJSONObject("extData");
                                String methodName = obj.getString("methodName");
                                if (methodName.equals("playText")) {
                                    String uuid = obj.getString("uuid");
                                    if (playTextListenerMap.containsKey(uuid) && playTextListenerMap.get(uuid) != null) {
                                        playTextListenerMap.get(uuid).onPlayOver();
                                    }
                                    playTextListenerMap.remove(uuid);
                                    if (playTextListenerMap.size() == 0) {
                                        playingPriority = -1;//播放结束
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the most recently created activity, or null before the first onCreate.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Copies the bundled license.dat asset to a fixed directory in external storage, but only when
     * the file is absent. Missing directories are created first. IO errors are swallowed, so the
     * method never reports failure to its caller.
     */
    public void checkAndWriteLicense() {

        String licenseUrl = Environment.getExternalStorageDirectory()
                + File.separator + "mapbar" + File.separator + "welink"
                + File.separator;
        String fileName = "license.dat";
        String path = licenseUrl + fileName;
        File file = new File(path);
        if (!file.exists()) {
            File files = new File(licenseUrl);
            if (!files.exists()) {
                files.mkdirs();
            }
            InputStream is = null;
            BufferedOutputStream fos = null;
            try {
                is = getAssets().open("license.dat");

                fos = new BufferedOutputStream(new FileOutputStream(path));

                byte[] buffer = new byte[64];
                int byteread = -1;
                // Copies in 64-byte chunks until read returns -1; byteread limits each write to
                // the bytes actually read.
                while ((byteread = is.read(buffer)) != -1) {
                    // 每次新读取了多少个字节
                    fos.write(buffer, 0, byteread);
                }
            } catch (IOException e) {
            } finally {
                // Both streams are closed in finally whether or not the copy succeeded; close
                // failures are ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The observer's Handler is bound to the calling thread, here the main thread from onCreate.
     * notifyForDescendants is true, so changes under any sms sub-URI also trigger it.
     */
    public void InitSMSReceiver(Context context) {
        mSmsDatabase = new SMSDataBaseObserver(this, new Handler());
        mSmsDatabase.SetNewSMSListener(this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, mSmsDatabase);
    }

    public void CancelSMSDatabaseObserver() {
        // Only turns off reading in the observer; it stays registered with the content resolver.
        if (mSmsDatabase != null) {
            mSmsDatabase.SetNeedSMSDataBaseRead(false);
        }

    }


    /**
     * Called for updateRouteTmc commands. It sets the text directly and binds the icon through the
     * image cache under the given url, while leaving the text's visibility unchanged.
     */
    public void OnRoadTmcChanged(String text, String url) {
        tv_tmc_info.setText(text);
        iv_tmc_icon.setImageCache(mImageCache, url);
        mImageCache.setDrawableCache(url, iv_tmc_icon);
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // 获取TMC 与取天气的信息
    @Override
    public boolean isUseLocation() {
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        updateWeather(location);
        lastLocation = location;

        // 存储最新的位置 给路况界面查看
        MainPage.lastLocation = location;

        if (locationFirst) {
            updateTMC(location);
            locationFirst = false;
        } else {
            // Scaling by 1E7 fits an int, because 180 × 1E7 = 1.8E9 is below Integer.MAX_VALUE,
            // about 2.147E9.
            int x = (int) (location.getLongitude() * 1E7);
            int y = (int) (location.getLatitude() * 1E7);
            Point point = new Point(x, y);
            points.add(point);
            if (points.size() > locationMaxSize) {
                updateTMC(location);
                points.clear();
            }
        }
    }

    /**
     * 刷新路况信息
     */
    private void updateTMC(Location location) {
        // Stored before the request so that roadListener caches the returned image under the same
        // URL.
        currentUrl = getLoctionTMC(location);

        RoadTMCProvider roadProvider = new RoadTMCProvider(MainActivity.this);
        roadProvider.setOnProviderListener(roadListener);
        roadProvider.loadLocationTMC(currentUrl);
    }

    /** 路况图服务地址 */
    public static String trafficBoardUrl = "https://traffic-board.example/opentsp/gis/api/tmc/trafficboard";

    /**
     * Builds the traffic-board request URL. The city defaults to the literal above, is replaced by
     * the "city" extra when extras exist, has its last character dropped, and is then converted
     * with CharacterParser.getSelling. For example, "北京市" becomes "北京" before conversion. The
     * center is longitude then latitude, with a fixed size and background.
     */
    private String getLoctionTMC(Location location) {
        CharacterParser characterParser = CharacterParser.getInstance();
        // 根据经纬度获取城市名称和拼音码
        String city = "北京市";
        if (location != null && location.getExtras() != null) {
            city = location.getExtras().getString("city");
        }
        if (!StringUtils.isEmpty(city)) {
            // Dropping one trailing character assumes a suffix such as 市; a one-character city
            // would become empty.
            city = city.substring(0, city.length() - 1);
            city = characterParser.getSelling(city);
        }

        StringBuffer url = new StringBuffer(trafficBoardUrl);
        url.append("?center=" + location.getLongitude() + ","
                + location.getLatitude());
        url.append("&height=" + 410 + "&width=" + 400);
        url.append("&backColor=" + 0 + "," + 28 + "," + 39);
        url.append("&city=" + city);
        url.append("&direction=n" + "&ak=" + "YOUR_API_KEY");
        return url.toString();
    }

    // 发送推送状态连接的广播
    private void sendConnectStatusBroadToNews(String connected, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.meldeza.action.launcher.STATUSCONNECT");
        intent.putExtra("com.ellaza.launcher.STATUSCONNECT",
                connected);
        mContext.sendBroadcast(intent);
    }

    /**
     * 当第一次获取地图定位的时候  去获取天气信息
     */
    private void updateWeather(Location location) {
        // Sends only while no request is pending or succeeded; the daily period is requested with
        // longitude before latitude, as the provider takes them.
        if (!hasUpdateWeather) {
            hasUpdateWeather = true;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            String periodType = "daily";

            WeatherProvider mWeatherProvider = new WeatherProvider(
                    MainActivity.this);
            mWeatherProvider.setOnProviderListener(weatherListener);
            mWeatherProvider.getWeatherData(periodType, longitude, latitude);
        }
    }

    /**
     * 获取点评数据
     */
    public void getPosFromDianPing(Intent intent) {
        // Reads a command from the intent extra and, for method dianpingPos with a city key
        // present, requests daily weather at the given lon and lat if none has been fetched yet.
        // Malformed JSON or non-numeric coordinates are caught and printed.
        try {
            String result = intent
                    .getStringExtra("com.ellaza.dianpingPos.Extra.COMMAND_DATA");
            if (result != null && !"".equals(result.trim())) {
                JSONObject obj = new JSONObject(result);
                obj = obj.getJSONObject("command");
                String method = obj.getString("method");
                if (method.equals("dianpingPos")) {
                    JSONObject extObj = obj.getJSONObject("extData");
                    if (extObj.has("city")) {
                        String city = extObj.getString("city");

                        String lon = extObj.getString("lon");
                        String lat = extObj.getString("lat");

                        if (!hasUpdateWeather) {
                            double latitude = Double.valueOf(lat);
                            double longitude = Double.valueOf(lon);
                            String periodType = "daily";

                            WeatherProvider mWeatherProvider = new WeatherProvider(
                                    MainActivity.this);
                            mWeatherProvider
                                    .setOnProviderListener(weatherListener);
                            mWeatherProvider.getWeatherData(periodType,
                                    longitude, latitude);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改是否有开启导航了
    public void setDPOpenNavi() {
        // Marks the main page as having navigation open.
        mMainController.mMainPage.setIsOpenNavi(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String value = intent.getStringExtra("goToLauncher");
        if (value != null
                && ((value.compareTo("100") == 0)
                || (value.compareTo("101") == 0))) {
            bOpenOtherApp = false;
            mMainController.setHadOpenNavi(false);
        }
        if (bOpenOtherApp) {
            bHadOpenOtherApp = true;
            mMainController.openTheOtherApp();
        } else if (value != null && value.compareTo("101") == 0) {
            bWidgetShowNavi = true;
            mMainController.mMainPage.setIsOpenNavi(false);
        }
    }

    /**
     * Returns null without a controller or data. It takes element 0 of the "data" array and maps
     * it with Gson to Weather, sends that to the main page with code 1, requests today's
     * restriction data for the admin name, and records that name, with 市 removed, as the current
     * city. An empty array throws JSONException, which is caught, and null is returned.
     */
    private Weather resolveWeatherData(String weatherData) {
        Weather weather = null;
        if (mMainController != null && weatherData != null) {

            try {
                JSONObject obj = new JSONObject(weatherData);

                if (obj.has("data")) {
                    JSONArray data = obj.getJSONArray("data");
                    if (data != null) {
                        Object jObj = data.get(0);
                        Gson gson = new Gson();
                        weather = gson.fromJson(jObj.toString(), Weather.class);
                        onSendData(PageManager.PAGE_MAIN_INDEX, 1, weather);


                        //请求限行
                        TodayLimtNumProvider todayLimtNumProvider = new TodayLimtNumProvider(this);
                        todayLimtNumProvider.getTodayLimtNumData(weather.getLocation().getAdminname());
                        todayLimtNumProvider.setOnProviderListener(todayLimtNumListener);

                        if (weather.getLocation().getAdminname() != null && (!"".equalsIgnoreCase(weather.getLocation().getAdminname()))) {
                            // replace removes every 市 in the name, not only a trailing one.
                            SettingCitySelPage.locationCity = weather.getLocation().getAdminname().replace("市", "");
                            SettingCitySelPage.setCurrentCity(weather.getLocation().getAdminname().replace("市", ""));
                        }

                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            weather = null;
        }
        return weather;
    }

    @Override
    public PageObject createPage(int index) {
        // Page creation is delegated entirely to MainController, so the controller must exist
        // before the base class asks for pages.
        return mMainController.createPage(index);
    }

    @Override
    public int getAnimatorResId() {
        return R.id.animator;
    }

    @Override
    public int getMainPosition() {
        return CConfigs.VIEW_POSITION_MAIN;
    }

    @Override
    public int getOutPosition() {
        if (mShowNewMessage || mShowNewApp) {
            TextView tvBtnMessage = (TextView) findViewById(R.id.btn_message);
            if (tvBtnMessage != null) {

                Drawable newMsgIcon = getResources().getDrawable(
                        R.drawable.footer_ic_news);
                newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(),
                        newMsgIcon.getMinimumHeight());

                tvBtnMessage.setCompoundDrawables(null, newMsgIcon, null, null);
            }
        }
        return CConfigs.VIEW_POSITION_NONE;
    }

    @Override
    public int getNonePosition() {
        return CConfigs.VIEW_POSITION_NONE;
    }

    @Override
    public int getViewNoneFlag() {
        return CConfigs.VIEW_FLAG_NONE;
    }

    @Override
    public void onFinishedInit(int flag) {
        // Passes the base class's init flag to the controller's flag-taking onResume.
        mMainController.onResume(flag);
    }

    /**
     * Broadcasts a setModuleName command naming this home module, with cleanFlag taken from the
     * argument. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages receive it. If
     * building the JSON fails, the broadcast still goes out with null data.
     */
    private void sendAitalkModuleName(boolean isClean) {
        String commandData = null;
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("moduleName", "MeldeZaAitalk");
            jObj.put("version", 0);

            JSONObject jComd = new JSONObject();
            jComd.put("method", "setModuleName");
            JSONObject extData = new JSONObject();
            extData.put("name", "MeldeZaHome");
            extData.put("cleanFlag", isClean);
            extData.put("flag", 0);
            jComd.put("extData", extData);
            jObj.put("command", jComd);
            commandData = jObj.toString();
        } catch (Exception e) {
        }
        Intent intent = new Intent();
        intent.setAction("com.meldeza.action.AITALK_COMMAND_SEND");
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    /**
     * Shows or clears the app badge on the static footer button. It does nothing while an
     * unread-message badge is pending or before onCreate has captured the button, so clearing the
     * app badge can never hide a message badge.
     */
    public static void resetMsgIcon(Context context, boolean showRed) {

        if (mShowNewMessage || tvBtnMessage == null) {
            return;
        }
        if (showRed) {
            mShowNewApp = true;
            Drawable newMsgIcon = context.getResources().getDrawable(
                    R.drawable.footer_ic_news);
            newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(),
                    newMsgIcon.getMinimumHeight());
            tvBtnMessage.setCompoundDrawables(null, newMsgIcon, null, null);
        } else {
            mShowNewApp = false;
            Drawable newMsgIcon = context.getResources().getDrawable(
                    R.drawable.footer_ic_nor);
            newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(),
                    newMsgIcon.getMinimumHeight());
            tvBtnMessage.setCompoundDrawables(null, newMsgIcon, null, null);
        }
    }


    private int getScreenOffTime() {
        // Returns 0 when the setting cannot be read; ShowBTStatus would then save 0 as the value
        // to restore.
        int offtime = 0;
        try {
            offtime = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
        } catch (Exception e) {

        }
        return offtime;
    }

    private void setScreenOffTime(int timeout) {
        // Writing system settings needs the WRITE_SETTINGS permission; failures are printed and
        // otherwise ignored.
        try {
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ShowBTStatus();
        if (isToSetBluetooth) {
            MainApplication.getInstance().welinkCancelLimit(0, 2);
            isToSetBluetooth = false;
        }
        mMainController.onResume();
        super.onResume();
        if (!bHadOpenOtherApp) {
            bOpenOtherApp = false;
            mMainController.setHadOpenNavi(false);
        }
        bHadOpenOtherApp = false;
        if (bWidgetShowNavi) {
            bWidgetShowNavi = false;
            snapToScreen(1);
        }
        if (mShowNewMessage || mShowNewApp) {
            TextView tvBtnMessage = (TextView) findViewById(R.id.btn_message);
            if (tvBtnMessage != null) {

                Drawable newMsgIcon = getResources().getDrawable(
                        R.drawable.footer_ic_news);
                newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(),
                        newMsgIcon.getMinimumHeight());

                tvBtnMessage.setCompoundDrawables(null, newMsgIcon, null, null);
            }
        }
        sendAitalkModuleName(false);
        if (!isFinishInit) {
            isFinishInit = true;
            WLMuManager.getInstance(this).startWeLink();

            WLMuManager.getInstance(this).setOnWLMuHelperListener(this);

            String weatherData = getHistoryData("com.meldeza.extra.WEATHER");
            // Cleared before the replay, and resolveWeatherData does not set it, so cached weather
            // is not treated as fresh; only a successful weatherListener response sets it.
            MainPage.bGetWeatherData = false;
            if (!TextUtils.isEmpty(weatherData)) {
                weather = resolveWeatherData(weatherData);
            }

            String musicData = getHistoryData("com.meldeza.extra.MUSIC");
            // save is false, so the replayed music list neither rewrites the cache nor starts
            // playback; an empty cache is ignored by onCommandReceive.
            onCommandReceive(musicData, false);
            MapbarMobStat.onPageStart(this, "launcher_main");
            MobstatInterface.sendDeviceGPS(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getResources().getConfiguration().orientation;
        }

    }

    public Weather getWeather() {
        return weather;
    }

    private String getHistoryData(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" when the key has never been written.
        return sp.getString(key, "");
    }

    @Override
    protected void onPause() {
        mMainController.onPause();
        // A weather push still pending must not fire while the activity is paused.
        if (mWeatherHandler != null) {
            mWeatherHandler.removeCallbacks(closeWeatherPlayTask);
        }
        mMainController.stopAitalk();
        super.onPause();
        MapbarMobStat.onPageEnd(mContext, "launcher_main");
    }

    /**
     * Tears down in order: notify the link of exit, restore the screen timeout and wake lock,
     * unhook USB, stop music, reset speech priority, release controllers, the receiver and timers,
     * destroy the link, and finally kill the process. Because the process is killed at the end,
     * nothing after this call runs; both onBackPressed and onDestroy reach it.
     */
    public void onDestroyTemp() {
        FileDownload.isDowning = false;

        WLMuManager.getInstance(this).sendData(
                MainApplication.getInstance().toExitWelink());

        releaseScreenOffTime();
        MainApplication.getInstance().welinkStatusExit();
        USBReceiver.setActivity(null);
        mMainController.sendMusicBroadcast(3);
        playingPriority = -1;
        mMainController.onDestroy();
        mKuwoMusicController.onDestroy();
        unregisterReceiver(mCommandReceive);
        mSafeDriver.stopSafeDrivingCheck();
        mScreenLightChange.openScreen();
        if (mWeatherHandler != null) {
            mWeatherHandler.removeCallbacks(closeWeatherPlayTask);
        }
        WLMuManager.getInstance(this).destroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobstatInterface.sendDeviceGPS(false);
        onDestroyTemp();
    }

    /**
     * isCanExit is consulted by canExit; isFm gates sendMusicBroadcast.
     */
    private boolean isCanExit = true;
    private boolean isFm = true;

    @Override
    public void onPageActivity() {
        isCanExit = true;
    }

    @Override
    public boolean canExit() {
        if (!isCanExit) {
            isCanExit = true;
            showAlert(R.string.toast_againto_exit);
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写物理按键拦截
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View main = findViewById(R.id.launcher_main);
            if (main != null && main.getVisibility() == View.VISIBLE) {
                if (mMainController.onKeyDown(keyCode, event)) {
                    return true;
                }
            } else if (NoticeWarnPage.isShowed || BluetoothWarnPage.isShowed) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void sendMusicBroadcast(int flag) {
        // Music broadcasts are sent only when not in FM mode; changeFm toggles the mode.
        if (!isFm) {
            mMainController.sendMusicBroadcast(flag);
        }
    }

    public void changeFm(boolean isFm) {
        this.isFm = isFm;
        mMainController.changeFm(isFm);
    }

    public void snapToScreen(int whichScreen) {
        mMainController.snapToScreen(whichScreen);
    }

    /**
     * Arbitrates speech by priority. A higher priority speaks at once (flag true), calls
     * onPlayOver on every pending listener, clears the map and becomes current. An equal priority
     * queues (flag false) and adds its listener. A lower priority is refused and its listener is
     * told it is over. For example, an SMS at 2 interrupts a safe-driving prompt at 1, whose
     * listener then gets onPlayOver.
     */
    public void playtext(String text, SMSDialog showDialogInfo, int priority, PlayTextListener listener) {
        String uuid = UUID.randomUUID().toString();
        if (priority > playingPriority) {
            mMainController.sendPlayTextBroadcast(text, showDialogInfo, uuid, true);
            playingPriority = priority;
            playingUUID = uuid;
            for (Map.Entry<String, PlayTextListener> entry : playTextListenerMap.entrySet()) {
                if (playTextListenerMap.get(entry.getKey()) != null) {
                    playTextListenerMap.get(entry.getKey()).onPlayOver();
                }
            }
            playTextListenerMap.clear();
            if (listener != null) {
                playTextListenerMap.put(uuid, listener);
            }
        } else if (priority == playingPriority) {
            if (listener != null) {
                playTextListenerMap.put(uuid, listener);
            }
            mMainController.sendPlayTextBroadcast(text, showDialogInfo, uuid, false);
        } else {
            if (listener != null) {
                listener.onPlayOver();
            }
        }
    }


    @Override
    public void onDataReceive(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            obj = obj.getJSONObject("command");
            String method = obj.getString("method");
            if (method.equals("onEndReplyMsg")) {
                if (obj.has("extData")) {
                    obj = obj.getJSONObject("extData");
                    if (obj.has("type")) {
                        int type = obj.getInt("type");
                        // Only the reply type is forwarded back to the link.
                        WLMuManager.getInstance(this).endReplyMsg(type);
                    }

                }
            }
            else if (method.equals("PowerState")) {
                JSONObject extData = obj.getJSONObject("extData");
                int cmd = extData.getInt("cmd");
                // cmd 0 reports power off and 1 power on; other values are ignored.
                if (cmd == 0) {
                    MainApplication.getInstance().welinkStatusPowerOff();
                } else if (cmd == 1) {
                    MainApplication.getInstance().welinkStatusPowerOn();
                }
            } else if (method.equals("onIntoWelink")) {
                JSONObject extData = obj.getJSONObject("extData");
                String cmd = extData.getString("cmd");
                // "into" marks the link as on top, which needPlayVoice requires, and starts screen
                // dimming. "exit" stops voice interaction and clears welinkTop, which silences
                // spoken messages.
                if ("into".equals(cmd)) {
                    welinkTop = true;
                    MainApplication.getInstance().welinkStatusInto();
                    if (mScreenLightChange != null) {
                        mScreenLightChange.closeScreenStart();
                    }
                } else if ("exit".equals(cmd)) {
                    mMainController.stopAitalk();
                    welinkTop = false;
                    MainApplication.getInstance().welinkStatusExitCommand();
                }
            }
            else if (method.equals("BTAddr")) {
                // The address arrival also schedules the weather push and reports the screen state
                // to the link. The saved address is then used to recheck the last known Bluetooth
                // device, so status 1 can be reached without waiting for a profile event.
                startWeatherPlayTimer();
                solveScreenState();
                JSONObject extData = obj.getJSONObject("extData");
                if (extData.getString("addr") != null) {
                    WelinkBTAddr = extData.getString("addr");
                    mSharedPreferencesUtil.save("shared_welink_bluetooth_address", WelinkBTAddr);
                }
                if (connectedBT != null) {
                    checkBTstatus(connectedBT);
                }
            } else if (method.equals(CMD_EXIT_FROM_WELINK)) {
                // Restores the screen timeout, wake lock and screen light before stopping the
                // link.
                closeWarnPage();
                exitUnexpected();
                WLMuManager.getInstance(mContext).stopWeLink();
                MainApplication.getInstance().welinkStatusStop();
            }
            // 处理微联发生的按键信息
            else if (method.equals("onHuChannel")) {
                String packageName = mContext.getPackageName();
                JSONObject extObj = obj.getJSONObject("extData");
                if (extObj.has("cmd")) {
                    // cmd arrives as a string and is parsed to an int before the map lookup and
                    // the switch.
                    int btn = Integer.parseInt(extObj.getString("cmd"));
                    JSONObject kCode = new JSONObject();
                    kCode.put("keycode", keyCodeMap.get(btn));
                    JSONObject jComd = new JSONObject();
                    jComd.put("method", "onKeyDown");
                    jComd.put("extData", kCode);
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("moduleName", "MeldeZa");
                    jsonobj.put("verison", 0);
                    jsonobj.put("platform", "android/ios");
                    jsonobj.put("command", jComd);
                    Intent intent = new Intent();
                    intent.setAction("com.meldeza.action.OS_COMMAND_SEND");
                    intent.putExtra("com.meldeza.extra.COMMAND_DATA",
                            jsonobj.toString());
                    // Every key is forwarded as an onKeyDown broadcast before the local handling
                    // below, including keys that the switch ignores.
                    mContext.sendBroadcast(intent);

                    switch (btn) {
                        case CMD_WELINK_KEY_BACK:

                            if (checkCurrentActivity(mContext, packageName)) {
                                mMainController.closeLauncher();
                            }
                            break;
                        case CMD_WELINK_KNOB_LEFT:
                            // Left selects the previous item in the open near-search view, else in
                            // the notice dialog, else on the main page. Main-page selection wraps:
                            // from item 0, selId becomes -1 and is reset to getMaxItemCount() - 1.
                            if (tureBtnAvailable && checkCurrentActivity(mContext, packageName)) {
                                NearSearchTypeView nearSearchView = mMainController.mMainPage.nearSearchTypeView;
                                MessageDialog mNoticeDialog = mMainController.mMainPage.mNoticeDialog;
                                if (nearSearchView != null && nearSearchView.getNearSearchTypeViewStatus()) {
                                    nearSearchView.setAroundItemSelected(nearSearchView.getCheckedPosition() - 1);
                                } else if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                                    mNoticeDialog.setMessageItemSelected(mNoticeDialog.getCheckedPosition() - 1);
                                } else {
                                    int selId = mMainController.getSelectedItemId() - 1;
                                    if (selId < 0) {
                                        selId = mMainController.getMaxItemCount() - 1;
                                    }
                                    mMainController.itemSelectedById(selId);
                                }
                            }
                            break;
                        case CMD_WELINK_KNOB_RIGHT:
                            // Right mirrors left. On the main page, selection wraps from the last
                            // item to 0; for example, with 5 items, index 4 gives 5, which is
                            // reset to 0.
                            if (tureBtnAvailable && checkCurrentActivity(mContext, packageName)) {
                                NearSearchTypeView nearSearchView = mMainController.mMainPage.nearSearchTypeView;
                                MessageDialog mNoticeDialog = mMainController.mMainPage.mNoticeDialog;
                                if (nearSearchView != null && nearSearchView.getNearSearchTypeViewStatus()) {
                                    nearSearchView.setAroundItemSelected(nearSearchView.getCheckedPosition() + 1);
                                } else if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                                    mNoticeDialog.setMessageItemSelected(mNoticeDialog.getCheckedPosition() + 1);
                                } else {
                                    int selId = mMainController.getSelectedItemId() + 1;
                                    if (selId >= mMainController.getMaxItemCount()) {
                                        selId = 0;
                                    }
                                    mMainController.itemSelectedById(selId);
                                }
                            }
                            break;
                        case CMD_WELINK_KNOB_PRESS:

                            // Press activates the selected main-page item only while this package
                            // is on top.
                            if (tureBtnAvailable && checkCurrentActivity(mContext, packageName)) {
                                mMainController.pressTheSelectedItem();
                            }
                            break;
                        case CMD_WELINK_KEY_HOME: {
                            CrashHandler.saveInfo2File("  &&come CMD_WELINK_KEY_HOME ");
                            // When another app is on top, this activity is relaunched with
                            // goToLauncher "100" so that onNewIntent clears bOpenOtherApp. When
                            // the main view is visible, home first closes an open overlay; with
                            // none open, it hides the link. On another page, it jumps back to main
                            // unless a warning page or a download is active.
                            if (!checkCurrentActivity(mContext, packageName)) {
                                Intent it = new Intent(Intent.ACTION_MAIN);
                                it.setComponent(new ComponentName(packageName,
                                        MainActivity.class.getName()));
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                it.putExtra("goToLauncher", "100");
                                mContext.getApplicationContext().startActivity(it);
                            } else {
                                View main = findViewById(R.id.launcher_main);
                                if (main != null && main.getVisibility() == View.VISIBLE) {
                                    NearSearchTypeView nearSearchView = mMainController.mMainPage.nearSearchTypeView;
                                    MessageDialog mNoticeDialog = mMainController.mMainPage.mNoticeDialog;
                                    if (nearSearchView != null && nearSearchView.getNearSearchTypeViewStatus()) {
                                        nearSearchView.dismiss();
                                    } else if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                                        mNoticeDialog.dismiss();
                                    } else {
                                        exitUnexpected();
                                        hideWelink();
                                    }
                                } else if (!NoticeWarnPage.isShowed && !BluetoothWarnPage.isShowed && !FileDownload.isDowning) {
                                    showJumpPrevious(getCurrentPageIndex(), PageManager.PAGE_MAIN_INDEX, null);
                                }
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final String getLocCityFromLocation(Location loc,
                                                      String defaultCity) {
        String city;
        if ((loc != null) && (loc.getExtras() != null)) {
            city = loc.getExtras().getString("city");
            if (!TextUtils.isEmpty(city)) {
                defaultCity = city;
            }
        }

        return defaultCity;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        onDestroyTemp();
    }

    /**
     * Prefers the top package reported by the link. When that is null it runs ForegroundCheckTask
     * and blocks the calling thread on get until the task finishes. Interruption or a task failure
     * yields false.
     */
    public boolean checkCurrentActivity(Context context, String packagename) {

        boolean equals = false;
        String topapp = WLMuManager.getInstance(this).getTopAppPackageName();
        if (topapp != null) {
            equals = topapp.equals(packagename);
        } else {

            try {
                equals = new ForegroundCheckTask(packagename).execute(context)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return equals;
    }

    /**
     * bConnected and curConnectTime debounce repeated connect events in onStateChanged.
     * maxScreenOffTime, 999999999 ms or about 11.6 days, is written while connected. A saved
     * timeout of 3600000 ms (one hour) or more is treated as already raised and is not saved for
     * restore.
     */
    private boolean bConnected = false;
    private boolean welinkTop = false;
    public Boolean bOpenOtherApp = false;
    private Boolean bWidgetShowNavi = false;
    private Boolean bHadOpenOtherApp = false;
    int screenOffTime = 0;
    private boolean bChangeOffTime = false;
    private int maxScreenOffTime = 999999999;
    private int phoneMaxScreenOffTime = 3600000;
    private long curConnectTime = System.currentTimeMillis();

    @Override
    public void onDebugText(String text) {

    }

    /**
     * Runs only when this package is on top or Bluetooth status is 1. When not connected, it
     * closes any warning page. When connected, it saves the current timeout if it is below one
     * hour, writes the large timeout, takes the wake lock, and then shows the Bluetooth setting
     * page unless status is 1. Repeated calls therefore keep the first real timeout instead of the
     * raised one.
     */
    public void ShowBTStatus() {
        if (checkCurrentActivity(mContext, mContext.getPackageName()) || BT_CONNECTED_STATUS == 1) {
            onSendData(PageManager.PAGE_BT_WARN, 7, null);
            if (MainApplication.getInstance().isConnect == false) {
                if (BluetoothWarnPage.isShowed || NoticeWarnPage.isShowed) {
                    closeWarnPage();
                }
            } else {
                bChangeOffTime = true;
                int newOffTime = getScreenOffTime();
                if (newOffTime < phoneMaxScreenOffTime) {
                    screenOffTime = newOffTime;
                }
                setScreenOffTime(maxScreenOffTime);
                startWakelock(mContext);
                if (BT_CONNECTED_STATUS != 1) {

                    mMainController.showBluetoothSetting();

                } else {
                    closeWarnPage();
                }
            }
        }
    }

    Handler mhHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Created during field initialisation on the main thread, so solveScreenState runs there even
     * when the delay is posted from a worker thread.
     */
    Handler handlerDelaySolve = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    solveScreenState();
                    break;
                default:
                    break;
            }
        }
    };

    class ThreadhandlerDelaySolve implements Runnable {
        @Override
        public void run() {
            try {
                // Waits 2000 ms on its own thread before asking for the screen state to be sent to
                // the link.
                Thread.sleep(2000);
                Message msg = new Message();
                msg.what = 1;
                handlerDelaySolve.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onStatusConnected() {
        // Marks the app as connected, restarts the safe-driving check, starts screen dimming,
        // schedules the delayed screen-state report, and updates the Bluetooth warning and timeout
        // state.
        MainApplication.getInstance().isConnect = true;
        if (mSafeDriver != null) {
            if (mSafeDriver.isBusying()) {
                mSafeDriver.stopSafeDrivingCheck();
            }
            mSafeDriver.startSafeDrivingCheck();
        }
        if (mScreenLightChange != null) {
            mScreenLightChange.closeScreenStart();
        }
        new Thread(new ThreadhandlerDelaySolve()).start();

        ShowBTStatus();
    }

    @Override
    public void onMsgReceive(MsgInfo msg) {
        boolean bplay = "1".equals(mSharedPreferencesUtil.read("shared_setting_message_weixin_zhijie_yuyin_bofang", "0"))
                && needPlayVoice(true);
        WechatEngine.getInstance(mContext).insertReceiveMsg(msg, bplay ? 0 : 1);
        if (bplay) {
            playMessageImmediately(msg.getSenderName(), msg.getContent());
        } else {
            Drawable newMsgIcon = getResources().getDrawable(R.drawable.footer_ic_news);
            newMsgIcon.setBounds(0, 0, newMsgIcon.getMinimumWidth(), newMsgIcon.getMinimumHeight());
            ((TextView) findViewById(R.id.btn_message)).setCompoundDrawables(null, newMsgIcon, null, null);
        }
        mMainController.updateMessageDialog();
    }

    @Override
    public void onError(int code, Object info) {
    }

    @Override
    public void onTouchReceive(int x, int y, int action) {

    }

    @Override
    public void onStateChanged(int state, Object info) {
        switch (state) {
            case 2:
                welinkTop = true;
                MainApplication.getInstance().welinkStatusConnect();
                if ((System.currentTimeMillis() - curConnectTime) > 2000) {
                    bConnected = false;
                    curConnectTime = System.currentTimeMillis();
                }
                if (bConnected == false) {
                    onStatusConnected();
                    bConnected = true;
                }
                break;

            default:
                break;
        }
    }

    public void OnDelButtonClick(View view) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void playMessageImmediately(String name, String content) {
        // Priority 2 lets a message interrupt priority-1 prompts such as the safe-driving
        // reminder, while another message at priority 2 queues behind it.
        playtext("好友" + name + "说:" + content, getSMSDialog(name), 2, new PlayTextListener() {
            @Override
            public void onPlayOver() {

            }
        });
    }

    public void setNewMessageReaded() {
        mShowNewMessage = false;
    }
    //====================================================================================================
    ContentResolver mContentResolver;

    public void setLockPatternEnabled(boolean enabled) {
        setBoolean(Settings.Secure.LOCK_PATTERN_ENABLED, enabled);
    }


    private void setBoolean(final String variable, final boolean value) {
        android.provider.Settings.System.putInt(mContentResolver, variable, value ? 1 : 0);
    }

    /**
     * Finds the first stored message whose title equals the name and builds a dialog with its
     * date, time and icon. It returns null when the store is empty or nothing matches, and
     * playtext receives that null.
     */
    private SMSDialog getSMSDialog(String newSmsName) {
        SMSDialog dialog = null;
        List<PushMessageBean> messageList = WechatEngine.getInstance(mContext).getAllMessage();
        if (messageList.size() == 0) {
            return dialog;
        }
        PushMessageBean messageObj = null;
        for (PushMessageBean pushMessageBean : messageList) {
            if (pushMessageBean.getTitle().equals(newSmsName)) {
                messageObj = pushMessageBean;
                break;
            }
        }
        if (messageObj != null) {
            dialog = new SMSDialog(
                    messageObj.getTitle(),
                    longToDateTime(messageObj.getCustomContentBean().getTime(), "yyyy/MM/dd"),
                    longToDateTime(messageObj.getCustomContentBean().getTime(), "HH:mm"),
                    messageObj.getIcon());
        }
        return dialog;
    }

    /**
     * Formats with the default locale and time zone; for example, pattern "HH:mm" gives a 24-hour
     * time.
     */
    private String longToDateTime(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date dt = new Date(time);
        String sDateTime = sdf.format(dt);
        return sDateTime;
    }

    public void showSMSDialog(String name, String date, String time, int length, String iconHead) {
        mMainController.messageToastShow(name, date, time, length, iconHead);
    }

    public void dismissSMSDialog() {
        mMainController.messageToastDismiss();
    }

    /**
     * A screen that is on but locked is reported as not normal; only an unlocked screen reports
     * normal.
     */
    public void onScreenOn() {
        if (isScreenLocked(this)) {
            SendScreenStatusTo(false);
        } else {
            SendScreenStatusTo(true);
        }
    }

    public void onScreenOff() {
        SendScreenStatusTo(false);
    }

    /**
     * Sent when the user unlocks, so the link sees normal state without waiting for the next
     * screen-on event.
     */
    public void onUserPresent() {
        SendScreenStatusTo(true);
    }

    private boolean getUnLockScreen() {
        PowerManager manager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (!isScreenLocked(mContext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the current screen state on demand, used after BTAddr and after the connect delay.
     */
    private void solveScreenState() {
        PowerManager manager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {

            onScreenOn();
        } else {
            onScreenOff();
        }
    }

    private boolean isScreenLocked(Context c) {
        // inKeyguardRestrictedInputMode is true while the keyguard blocks input.
        android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The status payload is built by MainApplication and sent unchanged to the link.
     */
    private void SendScreenStatusTo(boolean bNormal) {
        WLMuManager.getInstance(this).sendData(
                MainApplication.getInstance().toScreenStatus(bNormal));
    }

    private void hideWelink() {
        // Sends the hide command to the link and then records the hidden status in the
        // application.
        WLMuManager.getInstance(this).sendData(MainApplication.getInstance().toHideWelink());
        MainApplication.getInstance().welinkStatusHide();
    }

    private void releaseWakelock() {
        // Releases only a lock that startWakelock acquired; release errors are swallowed.
        try {
            if (bWakeLock == true) {
                bWakeLock = false;
                wl.release();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates the lock lazily, once per process, with SCREEN_BRIGHT_WAKE_LOCK | ON_AFTER_RELEASE,
     * which keeps the screen bright and, on release, counts as user activity so the screen stays
     * on a while longer. It is acquired with no timeout, and releaseScreenOffTime is the only
     * release path.
     */
    private void startWakelock(Context context) {
        try {
            if (bWakeLock == false) {
                bWakeLock = true;
                if (wl == null) {
                    try {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, "MainActivity");
                    } catch (Exception e) {
                    }
                }
                wl.acquire();
            }
        } catch (Exception e) {

        }
    }

    private void releaseScreenOffTime() {
        // Acts only if ShowBTStatus raised the timeout. It then restores the saved value, drops
        // the wake lock and clears the flag, so calling it twice is harmless.
        if (bChangeOffTime == true) {
            setScreenOffTime(screenOffTime);
            releaseWakelock();
            bChangeOffTime = false;
        }
    }

    private boolean isFinishInit = false;

    /**
     * Undoes connection effects: timeout and wake lock, the debounce flag, the running driving
     * check and screen dimming. Clearing welinkTop stops messages from being spoken.
     */
    public void exitUnexpected() {
        releaseScreenOffTime();
        bConnected = false;
        if (mSafeDriver != null) {
            if (mSafeDriver.isBusying()) {
                mSafeDriver.stopSafeDrivingCheck();
            }
        }
        if (mScreenLightChange != null) {
            mScreenLightChange.openScreen();
        }
        welinkTop = false;
    }


    /**
     * Derives BT_CONNECTED_STATUS from the device and the saved address. No device gives 0, and a
     * missing or empty address gives -2. A mismatched address gives -1. A matching address gives 1
     * with both profiles, -4 with the headset only, -3 with A2DP only, and 0 with neither. For
     * example, a match with only the headset flag set gives -4.
     */
    public void checkBTstatus(BluetoothDevice device) {
        WelinkBTAddr = mSharedPreferencesUtil.read("shared_welink_bluetooth_address", null);
        if (device == null) {
            BT_CONNECTED_STATUS = 0;
            connectedBT = null;
        } else {
            if (WelinkBTAddr == null || "".equals(WelinkBTAddr)) {
                BT_CONNECTED_STATUS = -2;
            } else {
                if (device.getAddress().equalsIgnoreCase(WelinkBTAddr)) {
                    if (BluetoothIsConnectHeadset && BluetoothIsConnectA2dp) {
                        BT_CONNECTED_STATUS = 1;
                    } else if (BluetoothIsConnectHeadset) {
                        BT_CONNECTED_STATUS = -4;
                    } else if (BluetoothIsConnectA2dp) {
                        BT_CONNECTED_STATUS = -3;
                    } else {
                        BT_CONNECTED_STATUS = 0;
                    }

                } else {
                    BT_CONNECTED_STATUS = -1;
                }
            }
            connectedBT = device;
        }
        ShowBTStatus();
    }

    public void closeWarnPage() {
        // The Bluetooth warning takes precedence; at most one page is closed per call.
        if (BluetoothWarnPage.isShowed) {
            showJumpPrevious(PageManager.PAGE_BT_WARN, PageManager.PAGE_MAIN_INDEX, null);
        } else if (NoticeWarnPage.isShowed) {
            showJumpPrevious(PageManager.PAGE_NOTICE_WARN, PageManager.PAGE_MAIN_INDEX, null);
        }
    }

    /**
     * Pushes the stored weather to the main page with code 3; it does nothing while weather is
     * null.
     */
    Runnable closeWeatherPlayTask = new Runnable() {

        @Override
        public void run() {
            if (weather != null) {
                onSendData(PageManager.PAGE_MAIN_INDEX, 3, weather);
            }
        }
    };

    /**
     * The handler is created lazily on the main looper. Removing the pending task before posting
     * means repeated calls within 1000 ms result in a single run, 1000 ms after the last call.
     */
    public void startWeatherPlayTimer() {
        if (mWeatherHandler == null) {
            mWeatherHandler = new Handler(Looper.getMainLooper());
        }
        mWeatherHandler.removeCallbacks(closeWeatherPlayTask);
        mWeatherHandler.postDelayed(closeWeatherPlayTask, 1000);
    }

    /**
     * One Toast is reused, so rapid calls replace the text instead of queueing new toasts.
     */
    private Toast toast = null;

    public void showToast(String msg, int length) {
        // length applies only when the Toast is first created; later calls change only the text.
        if (toast == null) {
            toast = Toast.makeText(this, msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showToast(int id, int length) {
        if (toast == null) {
            toast = Toast.makeText(this, id, length);
        } else {
            toast.setText(id);
        }
        toast.show();
    }

}
