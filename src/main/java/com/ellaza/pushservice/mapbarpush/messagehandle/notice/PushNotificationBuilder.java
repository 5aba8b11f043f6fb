/*
 * Abstract builder base. The constructor gets the Notification from the subclass's construct
 * method, and each setter step changes that shared mNotification until getNotification hands it
 * out.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle.notice;

import android.app.Notification;
import android.content.Context;

public abstract class PushNotificationBuilder {
    
    protected Notification mNotification;
    protected Context mContext;

    public PushNotificationBuilder(Context context) {
        // This calls an overridable method from the constructor, so subclass fields still hold
        // their defaults while construct runs.
        mNotification = construct(context);
    }

    public abstract Notification construct(Context context);

    public abstract void setStatusbarIcon(int iconResId);

    public abstract void setNotificationTitle(String notificationTitle);

    public abstract void setNotificationText(String notificationText);

    public abstract void setNotificationFlags();

    public abstract void setNotificationDefaults();

    public abstract void setNotificationSound();

    public abstract void setNotificationVibrate();

    public abstract Notification getNotification();
}
