/*
 * Plain holder for one parsed incoming message: its source and form codes, text, time, sender id
 * and name, friend or group name, voice file path and avatar path. Fields start at Java defaults
 * (0 and null) and change only through the setters, which check nothing. NotificationParser fills
 * it and WeChatMonitor reads it to open a chat or play a voice bubble.
 */
package com.ellaza.im;

public class NewsRemind {

    /**
     * 消息类型：wechat/sms
     */
    private int type;

    /**
     * 消息模式：0-text, 1-voice
     */
    private int mode;

    /**
     * 发送的消息
     */
    private String content;

    /**
     * 接收信息的时间
     */
    private long time;

    /**
     * 发送信息人ID
     */
    private String senderId;

    /**
     * 发送信息人姓名
     */
    private String senderName;

    /**
     * 好友或群的名称
     */
    private String friendName;

    /**
     * 通知包含的附件
     */
    private String attachment;

    /**
     * 发送者头像路径
     */
    private String avatarPath;

    public final String getFriendName() {
        return friendName;
    }

    /**
     * NotificationParser only stores IMCode.MSG_TYPE_WECHAT, and WeChatMonitor acts only on that
     * value.
     */
    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Milliseconds on the same clock as Notification.when. The parser also uses this value as the
     * key for finding a voice file.
     */
    public final void setTime(long time) {
        this.time = time;
    }

    public final void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public final String getAvatarPath() {
        return avatarPath;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Holds an absolute PNG path, or an empty string if the file is missing after saving. It stays
     * null when no avatar was saved.
     */
    public final void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public final long getTime() {
        return time;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final int getType() {
        return type;
    }

    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public final int getMode() {
        return mode;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final String getContent() {
        return content;
    }

    /**
     * @param attachment 发送文件
     */
    public final void setAttachment(String attachment) {
        // For voice messages this is the path found by the voice file finder. showBubble() plays
        // only when it is non-empty.
        this.attachment = attachment;
    }

    /**
     * @return 发送者ID
     */
    public final String getSenderId() {
        return senderId;
    }

    /**
     * @return 发送者的姓名
     */
    public final String getSenderName() {
        return senderName;
    }

    /**
     * @return 文件地址
     */
    public final String getAttachment() {
        return attachment;
    }

    @Override
    public String toString() {
        // All nine fields are printed, with null values shown as "null". The sender id is labelled
        // "senderID".
        final StringBuilder sb = new StringBuilder("NewsRemindObj{");
        sb.append("type=").append(type);
        sb.append(", mode=").append(mode);
        sb.append(", content='").append(content).append('\'');
        sb.append(", time=").append(time);
        sb.append(", senderID='").append(senderId).append('\'');
        sb.append(", senderName='").append(senderName).append('\'');
        sb.append(", attachment='").append(attachment).append('\'');
        sb.append(", avatarPath='").append(avatarPath).append('\'');
        sb.append(", friendName='").append(friendName).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
