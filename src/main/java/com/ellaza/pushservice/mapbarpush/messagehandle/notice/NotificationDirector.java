/*
 * Copies a MessageBean's title and content into any PushNotificationBuilder, then runs the flags,
 * defaults, sound and vibrate steps in a fixed order. Callers fetch the finished Notification from
 * the builder afterwards.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle.notice;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

public class NotificationDirector {
    
    private MessageBean mMessageBean;
    
    public NotificationDirector(MessageBean messageBean) {
        mMessageBean = messageBean;
    }
    
    /**
     * The status-bar icon is not set here, so callers must call setStatusbarIcon on the builder
     * themselves.
     */
    public void Construct(PushNotificationBuilder mPushNotificationBuilder) {
        mPushNotificationBuilder.setNotificationTitle(mMessageBean.getTitle());
        mPushNotificationBuilder.setNotificationText(mMessageBean.getContent());
        mPushNotificationBuilder.setNotificationFlags();
        mPushNotificationBuilder.setNotificationDefaults();
        mPushNotificationBuilder.setNotificationSound();
        mPushNotificationBuilder.setNotificationVibrate();
    }

}
