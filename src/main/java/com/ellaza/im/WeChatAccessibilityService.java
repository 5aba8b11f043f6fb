/*
 * Accessibility service that reacts to two event kinds. A window-state change reports its package
 * as the top package, for any app; a notification change from com.tencent.mm is parsed into a
 * NewsRemind and passed to WLMuManager. On connection it registers a HomeWatcher whose Home and
 * Recents callbacks tell WeChatMonitor the bubble closed, with true for Home and false for
 * Recents; onDestroy unregisters it.
 */
package com.ellaza.im;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.meldeza.android.welink.muapi.WLMuManager;

/**
 * Reads WeChat's notifications into messages for the launcher, reports the app on top and closes
 * the voice bubble on Home / Recents.
 */
public class WeChatAccessibilityService extends AccessibilityService {
    private final NotificationParser parser = new NotificationParser();
    private HomeWatcher homeWatcher;

    @Override
    protected void onServiceConnected() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(new HomeWatcher.HomeListener() {
            @Override
            public void onHomeKey() {
                WeChatMonitor.getInstance().notifyBubbleClosed(IMCode.MSG_TYPE_WECHAT, true);
            }

            @Override
            public void onRecentKey() {
                WeChatMonitor.getInstance().notifyBubbleClosed(IMCode.MSG_TYPE_WECHAT, false);
            }
        });
        homeWatcher.register();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence pkg = event.getPackageName();
        // Events without a package name are ignored for both kinds.
        if (pkg == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            WeChatMonitor.getInstance().notifyTopPackage(pkg.toString());
        } else if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && "com.tencent.mm".equals(pkg.toString())) {
            Parcelable data = event.getParcelableData();
            if (data instanceof Notification) {
                // The parser receives the current wall-clock time as the message time; a null
                // result means the notification yields no message and nothing is forwarded.
                NewsRemind remind = parser.parseNotification((Notification) data, System.currentTimeMillis());
                if (remind != null) {
                    WLMuManager.getInstance(this).receiveMsg(remind);
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // homeWatcher is null if the service is destroyed before onServiceConnected has run.
        if (homeWatcher != null) {
            homeWatcher.unregister();
        }
        super.onDestroy();
    }
}
