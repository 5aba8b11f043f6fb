/*
 * Shared integer codes for a message's source (type) and its form (mode), set by
 * NotificationParser and switched on by WeChatMonitor.
 */
package com.ellaza.im;

public interface IMCode {
    int MSG_TYPE_WECHAT = 0;
    int MSG_TYPE_SMS = 2;
    int MSG_TYPE_OTHER = 3;

    int MSG_MODE_TEXT = 0;
    int MSG_MODE_VOICE = 1;
    int MSG_MODE_OTHER = 2;
}
