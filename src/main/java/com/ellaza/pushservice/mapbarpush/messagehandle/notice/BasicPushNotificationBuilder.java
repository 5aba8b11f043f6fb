/*
 * Concrete notification builder that starts from an empty Notification and fills in only the
 * status-bar icon and the ticker text. The text, flags, defaults, sound and vibrate steps leave
 * the Notification untouched. NotificationDirector drives the setters, and getNotification then
 * returns the same instance that the base constructor created.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle.notice;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder extends PushNotificationBuilder
{
    private String       content;
    private String       title;
    private int          flag;
    private int          icon;
    
    public BasicPushNotificationBuilder(Context context)
    {
        super(context);
    }

    @Override
    public Notification construct(Context context)
    {
        // Runs from the superclass constructor before this class's fields are initialized, so it
        // must not read them. It returns a bare Notification that the setters later change.
        return new Notification();
    }

    @Override
    public void setStatusbarIcon(int iconResId)
    {
        mNotification.icon = iconResId;
    }

    @Override
    public void setNotificationTitle(String notificationTitle)
    {
        mNotification.tickerText = notificationTitle;
        title = notificationTitle;
    }

    @Override
    public void setNotificationText(String notificationText)
    {
        // The text is kept only in this builder; the Notification itself gets no body text.
        content = notificationText;
    }

    @Override
    public void setNotificationFlags()
    {
    }

    @Override
    public void setNotificationDefaults()
    {
    }

    @Override
    public void setNotificationSound()
    {
    }

    @Override
    public void setNotificationVibrate()
    {
    }

    @Override
    public Notification getNotification()
    {
        return mNotification;
    }

}
