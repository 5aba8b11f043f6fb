/*
 * Process-wide singleton that links notification parsing, voice playback and the UI, reporting
 * through one MonitorListener. start() stores the context and data directory, checks for an
 * accessibility service and schedules a ten-second timer. Each timer tick reports the
 * accessibility state and, while it is on, sets up the message database, the voice player and a
 * background file finder over WeChat's storage; when it is off, it stops them. The remaining
 * methods, called by NotificationParser and the UI, show prompts, open chats, play or stop bubbles
 * and forward numbered events through onEvent(). enabled is volatile and written by the timer
 * thread; the other flags are plain fields.
 */
package com.ellaza.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.meldeza.android.welink.muapi.AccessibilityHelper;
import com.meldeza.android.welink.muapi.MessageDbHelper;
import com.meldeza.android.welink.muapi.PackageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Process-wide monitor. Nothing is active until start() is called. After that, a timer enables
 * the voice player and file finder while the accessibility service is on, and disables them when
 * it is off.
 */
public final class WeChatMonitor implements IMCode {

    // 监听器上下文
    Context context;

    // 是否启用监听
    volatile boolean enabled = false;

    // 权限检测器
    AccessibilityHelper checker = null;

    // 语音播放
    SilkVoicePlayer voicePlayer = null;

    // 文件监听
    VoiceFileFinder fileWatcher = null;

    // 气泡上一次显示后气泡尖端的中心坐标
    private final Point anchor = new Point();

    // 监听器就绪
    private boolean ready = false;

    // 是否已暂停
    private boolean paused = false;

    // 气泡是否显示
    private boolean shown = false;

    /**
     * Set by start() and cleared by stop(). Each timer tick returns early once it is false.
     */
    boolean started = false;

    /**
     * False means no timer is scheduled, so enabled never turns on and stop() skips its cleanup.
     */
    private boolean supported = false;

    // 是否已收到待处理的微信通知
    private boolean running = false;

    // 是否有请求处理等待中
    private boolean pending = false;

    // 当前显示的包名
    private String currentPackage = null;

    /**
     * Base directory for avatar files. It is null until start().
     */
    private String dataDir;
    /**
     * JSON text given to openChat(), read later by adjustBubblePosition() to keep the bubble off
     * the described view.
     */
    private String talkInfo;

    private Timer timer;
    private TimerTask timerTask;

    MonitorListener listener;

    /**
     * The holder class is initialised on the first getInstance() call. JVM class initialisation
     * makes creation happen exactly once.
     */
    private static final class InstanceHolder {
        public static final WeChatMonitor INSTANCE = new WeChatMonitor();
    }

    private WeChatMonitor() {
    }

    /**
     * 获取单一实例
     *
     * @return 监听器
     */
    public static WeChatMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null until start() has enabled monitoring. It also returns null while the
     * background thread has not yet created fileWatcher.
     */
    public final String queryMessage(long time, String Wxid) {
        String filePath;
        if (fileWatcher != null) {
            filePath = fileWatcher.getVoiceFile(time, Wxid);
        } else {
            filePath = null;
        }
        return filePath;
    }

    /**
     * 打开匹配的聊天会话
     *
     * @param info   匹配信息对象
     * @param talker 会话区域信息（JSON）
     */
    public final void openChat(NewsRemind info, String talker) {
        // Clearing pending first stops a later onPromptCancelled() from reporting. The talker JSON
        // is kept for adjustBubblePosition().
        pending = false;
        if (enabled) {
            switch (info.getType()) {
                case MSG_TYPE_WECHAT:
                    talkInfo = talker;
                    // 通过通知中的信息打开对应的聊天
                    if (enabled) {
                        String WxId = info.getSenderId();
                        // Group ids are opened through WeChat's launcher component with Main_User
                        // set. Other ids use the shortcut action with the username.
                        if (WxId.endsWith("@chatroom")) {
                            Intent intent = new Intent();
                            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.putExtra("Main_User", WxId);
                            intent.putExtra("pushcontent_unread_count", 1);
                            intent.putExtra("Intro_Is_Muti_Talker", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
                            intent.putExtra("LauncherUI.Shortcut.Username", WxId);//直接进入跟微信talker的聊天对话框
                            intent.putExtra("LauncherUI.From.Biz.Shortcut", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                    // This broadcast is sent for every WeChat message opened while enabled,
                    // whichever branch above ran.
                    Intent intent = new Intent("com.ellaza.im.sendto_service");
                    intent.putExtra("msgType", info.getType());
                    context.sendBroadcast(intent);
                    break;
            }
        }

    }

    /**
     * 有消息来时显示提示
     *
     * @param fromType 触发类型
     */
    public final void showPrompt(int fromType) {
        // Shown and paused are reset even when monitoring is off or there is no listener.
        resetState();
        if (enabled && listener != null) {
            switch (fromType) {
                case MSG_TYPE_WECHAT:
                    // 记录有等待处理的请求
                    pending = true;
                    ArrayList<PointInfo> points = new ArrayList<>();
                    points.add(new PointInfo(anchor, 2));
                    // 显示气泡
                    listener.onDrawPoints(points, 50);
                    listener.onEvent(1, null);
                    break;
            }
        }
    }

    /**
     * 显示聊天气泡
     *
     * @param info 匹配信息对象
     * @param x    气泡x坐标
     * @param y    气泡y坐标
     * @return 播放是否正常触发
     */
    public final boolean showBubble(NewsRemind info, float x, float y) {
        // Returns true only for a WeChat message with a non-empty attachment while monitoring is
        // enabled. voicePlayer is non-null whenever enabled is true.
        boolean flag = false;
        if (enabled && info != null && !TextUtils.isEmpty(info.getAttachment())) {
            switch (info.getType()) {
                case MSG_TYPE_WECHAT:
                    // 在指定位置显示语音气泡
                    voicePlayer.playFile(info.getAttachment(), x, y);
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    /**
     * 停止播放语音气泡
     *
     * @param info 匹配信息对象
     */
    public final void hideBubble(NewsRemind info) {
        // Stops the player without checking the attachment, unlike showBubble().
        if (enabled && info != null) {
            switch (info.getType()) {
                case MSG_TYPE_WECHAT:
                    voicePlayer.stop();
                    break;
            }
        }
    }

    /**
     * 调整微信普通消息气泡的位置
     *
     * @param from        触发类型
     * @param point       气泡中心点坐标
     * @param bubbleWidth 气泡的宽度
     */
    public final void adjustBubblePosition(int from, Point point, int bubbleWidth) {
        // 气泡尖端相对中心点的纵向偏移
        int offsetY = bubbleWidth / 2 - 10;
        if (!TextUtils.isEmpty(talkInfo)) {
            try {
                // Missing keys read as 0. Example: X 500, Y 800, W 400, H 200 gives left 300, top
                // 700, right 700, bottom 900.
                JSONObject jsonObject = new JSONObject(talkInfo);
                int aitalkWidth = jsonObject.optInt("aitalkWidth");//获取视图宽度
                int aitalkHeight = jsonObject.optInt("aitalkHeight");//获取视图高度
                int aitalkX = jsonObject.optInt("aitalkX");//获取视图中心x坐标
                int aitalkY = jsonObject.optInt("aitalkY");//获取视图中心y坐标
                Point startPoint = new Point(aitalkX - aitalkWidth / 2, aitalkY - aitalkHeight / 2);
                Point startPoint1 = new Point(aitalkX - aitalkWidth / 2, aitalkHeight / 2 + aitalkY);
                Point startPoint2 = new Point(aitalkWidth / 2 + aitalkX, aitalkY - aitalkHeight / 2);
                Point startPoint3 = new Point(aitalkWidth / 2 + aitalkX, aitalkY + aitalkHeight / 2);
                // Example: point (400,720) with offsetY 50 has 670<900, 700<720 and 300<400<700,
                // so it lies inside. It is 100 from the left and 300 from the right, so it moves
                // to (290,720). Parse errors leave the point unchanged.
                if ((point.y - offsetY < startPoint1.y && startPoint.y < point.y) && (startPoint.x < point.x && point.x < startPoint2.x)) {
                    if (point.x - startPoint.x < startPoint2.x - point.x) {
                        point.set(startPoint.x - 10, point.y);
                    } else {
                        point.set(startPoint2.x + 10, point.y);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("samsung".equals(Build.BRAND) && "SM-G9208".equals(Build.MODEL)) {
            // Example: (352,625) becomes (1000,1000).
            point.set((int) (point.x * 100 / 35.2), (int) (point.y * 100 / 62.5));
        }
        if ("Xiaomi".equals(Build.BRAND) && "Redmi Note 3".equals(Build.MODEL)) {
            point.set(point.x, point.y - 846);
        }
        // With no listener the anchor is not updated and shown stays as it was.
        if (listener != null) {
            listener.onEvent(0, 0);
            // 起点
            ArrayList<PointInfo> points = new ArrayList<>();
            points.add(new PointInfo(point, 0));
            // 向上移动到气泡尖端的轨迹
            for (int i = 0; i <= offsetY; i += 5) {
                Point p = new Point(point.x, point.y - i);
                points.add(new PointInfo(p, 1));
            }
            // 更新记录的气泡尖端中心位置
            anchor.set(point.x, point.y - offsetY);
            // 显示气泡
            listener.onDrawPoints(points, 50);
            // 进入可处理请求状态
            resetState();
            shown = true;
        }
    }

    /**
     * 通知微信语音处理进度
     *
     * @param percent 进度值
     */
    public final void notifyProgress(double percent) {
        // Reports only once per activate(). Clearing running means repeated calls do nothing until
        // the next activate().
        if (running) {
            running = false;
            if (listener != null) {
                listener.onEvent(4, percent);
            }
        }
    }

    /**
     * 注册监听器结果的实例
     */
    public final void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    /**
     * 通知当前前端包名
     *
     * @param packageName 前端包名
     */
    public final void notifyTopPackage(String packageName) {
        // currentPackage starts as this app's own package, so the first report of it is skipped.
        // After stop() it is null, so any package is reported.
        if (!packageName.equals(currentPackage) && listener != null) {
            listener.onTopPackage(packageName);
            // 更新自身记录
            currentPackage = packageName;
        }
    }

    /**
     * 挂起/响应语音指令识别
     *
     * @param paused 挂起/响应
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * 获取监听器上下文
     *
     * @return 上下文
     */
    public final Context getContext() {
        return context;
    }

    /**
     * 是否已经暂停
     *
     * @return 挂起/响应
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * Event 11 fires only while a prompt from showPrompt() is pending and not yet cleared by
     * openChat().
     */
    public final void onPromptCancelled(int fromType) {
        if (pending) {
            pending = false;
            if (listener != null)
                listener.onEvent(11, 0);
        }
    }

    /**
     * 通知监听器当前索引状态是否可用
     *
     * @param ready 是否可用
     */
    public final void setReady(boolean ready) {
        // ready gates the parser's content-intent branch and isActive().
        this.ready = ready;
    }

    protected final String getDataDir() {
        return dataDir;
    }

    /**
     * 通知单击事件
     *
     * @param fromType 触发类型
     */
    public final void notifyTapped(int fromType) {
        // fromType is not used; every tap resets state and sends event 6.
        resetState();
        if (listener != null) {
            listener.onEvent(6, 0);
        }
    }

    /**
     * 通知长按事件
     *
     * @param fromType 触发类型
     */
    public final void notifyLongPress(int fromType) {
        resetState();
        if (listener != null) {
            listener.onEvent(8, 0);
        }
    }

    /**
     * 气泡是否显示
     *
     * @return 是否显示
     */
    public final boolean isShown() {
        return shown;
    }

    /**
     * True between activate() and the next notifyProgress(), and only while ready.
     */
    public final boolean isActive() {
        return ready && running;
    }

    /**
     * 气泡显示时通知其关闭
     *
     * @param fromType 触发类型
     * @param isHome   是否由Home键触发
     */
    public final void notifyBubbleClosed(int fromType, boolean isHome) {
        // Does nothing unless a bubble was marked shown by adjustBubblePosition(). The map carries
        // type 0 and whether the Home key caused the close.
        if (shown) {
            resetState();
            if (listener != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 0);
                map.put("isHome", isHome);
                listener.onEvent(5, map);
            }
        }
    }

    /**
     * Sends event 3 only when running switches from false to true.
     */
    public final void activate() {
        if (!running) {
            running = true;
            if (listener != null) {
                listener.onEvent(3, null);
            }
        }
    }

    /**
     * 显示执行ai聊天指令时的触摸点轨迹
     */
    public final void showAiTalkPath() {
        resetState();
        if (listener != null) {
            Point p = null;
            ArrayList<PointInfo> points = new ArrayList<PointInfo>();
            points.add(new PointInfo(anchor, 1));
            // 自气泡尖端向上的轨迹
            for (int i = 0; i <= 500; i += 50) {
                p = new Point(anchor.x, anchor.y - i);
                points.add(new PointInfo(p, 1));
            }
            points.add(new PointInfo(p, 2));
            listener.onDrawPoints(points, 5);
        }
    }

    public final boolean isAccessibilityEnabled() {
        boolean flag = false;
        try {
            // Checks the accessibility service, not the package. Before start(), checker is null;
            // the exception is swallowed and false is returned.
            flag = checker.isAccessibilityEnabled(context);
        } catch (Exception e) {
            //Ignore
        }
        return flag;
    }

    public final void start(Context context, String dataDir) {
        // Later calls are ignored until stop(). The given context and dataDir are kept for the whole
        // run, and dataDir is used as the avatar base directory.
        if (!started) {
            started = true;
            currentPackage = context.getPackageName();
            this.context = context;
            this.dataDir = dataDir;
            checker = new AccessibilityHelper();
            // Without a detected accessibility service no timer is created, so monitoring never
            // turns on.
            supported = checker.detectAccessibilityService(this.context);
            if (supported) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Uses the context passed to start() rather than the field. Each tick
                        // returns early once stopped, when there is no listener, or when WeChat is
                        // not available.
                        if (!started || listener == null || !PackageHelper.isAppAvailable(context, "com.tencent.mm"))
                            return;
                        boolean enableAccess = checker.isAccessibilityEnabled(context);
                        // Event 2 carries the accessibility state as a Boolean on every tick that
                        // gets past the guard.
                        listener.onEvent(2, enableAccess);
                        if (enableAccess) {
                            // Runs on the first enabled tick only. Database setup failures are
                            // ignored. enabled turns true before the thread assigns fileWatcher,
                            // so queryMessage() may return null for a short time.
                            if (!enabled) {
                                try {
                                    MessageDbHelper.init(context);
                                } catch (Exception e) {
                                    // Ignore
                                }
                                voicePlayer = new SilkVoicePlayer();
                                enabled = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fileWatcher = new VoiceFileFinder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tencent/MicroMsg");
                                        fileWatcher.startWatching();
                                    }
                                }).start();
                            }
                        } else {
                            // Turning accessibility off stops the file finder, but voicePlayer is
                            // kept.
                            stopMonitor();
                        }
                    }
                };
                timer = new Timer();
                // The first tick runs at once, then every 10,000 ms.
                timer.schedule(timerTask, 0, 10000);
            }
        }
    }

    public final void stop() {
        if (started) {
            // A cancelled Timer cannot be rescheduled, so start() always builds a new one.
            started = false;
            // A null package makes the next notifyTopPackage() call report whatever package it is
            // given.
            currentPackage = null;
            if (supported) {
                if (timer != null) {
                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                stopMonitor();
            }
        }
    }

    /**
     * Event codes sent by this class: 0 bubble placement, 1 prompt shown, 2 accessibility state
     * (Boolean), 3 activated, 4 progress (Double), 5 bubble closed (map), 6 tap, 8 long press, 11
     * prompt cancelled.
     */
    public interface MonitorListener {
        /**
         * @param event 事件类型
         * @param info  事件相关数据
         */
        void onEvent(int event, Object info);

        /**
         * @param name 前端显示的包名
         */
        void onTopPackage(String name);

        /**
         * 通过绘图接口显示界面元素
         *
         * @param points 坐标数组
         * @param delay  移动时间
         */
        void onDrawPoints(ArrayList<PointInfo> points, int delay);
    }

    /**
     * 重置气泡显示与暂停状态
     */
    private void resetState() {
        // pending and running are left untouched.
        shown = false;
        paused = false;
    }

    /**
     * fileWatcher is not cleared, so queryMessage() still asks the stopped finder after its caches
     * are emptied.
     */
    final void stopMonitor() {
        if (enabled) {
            enabled = false;
            if (fileWatcher != null) {
                fileWatcher.stopWatching();
                fileWatcher.clearCaches();
            }
        }
    }
}
