/*
 * Turns a posted WeChat notification into a NewsRemind, or returns null when the notification
 * should be ignored. parseNotification() reads the Intent inside the content PendingIntent and
 * uses its extras to classify the notification. For new text (1) and voice (34) messages it fills
 * in sender id, time, mode, voice file, avatar, chat name, sender and content. On the way it may
 * also drive WeChatMonitor: a "messages not sent" notice cancels a pending prompt, and one other
 * message type fires the content intent and calls activate(). saveAvatar() writes the sender's
 * icon as a PNG under the monitor's data directory.
 */
package com.ellaza.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldeza.android.welink.muapi.MessageCounter;
import com.meldeza.android.welink.muapi.MessageDbHelper;
import com.meldeza.android.welink.muapi.MessageEntity;
import com.meldeza.android.welink.muapi.PendingIntentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotificationParser {
    /**
     * 识别通知
     *
     * @param notification 通知
     * @param received     接收通知的时间
     * @return 识别结果信息
     */
    public final NewsRemind parseNotification(Notification notification, long received) {
        // 通知时间与接收时间相差不超过2秒时，采用通知时间
        long postTime = notification.when;
        // Example: when=10,000 and received=11,500 gives a difference of 1,500, so 10,000 is used.
        // A received time earlier than when gives a negative difference and is also replaced.
        // received=13,000 is kept.
        if (received - postTime <= 2000) {
            received = postTime;
        }

        // With no Intent to read, nothing can be classified, so the notification is dropped.
        Intent intent = PendingIntentHelper.extractIntent(notification.contentIntent);
        if (intent == null) {
            return null;
        }

        intent.getExtras();
        // A missing extra gives 0. That matches no branch below, so the method returns null.
        int msg_type = intent.getIntExtra("MainUI_User_Last_Msg_Type", 0);
        // 判断是否是提示通知的intent
        int indication = intent.getIntExtra("notification_type", 0);
        // 消息未发送的通知：取消提示
        if (indication == 1) {
            // Only a ticker ending in "条消息未发送" after trimming cancels the prompt. Other notices
            // with indication 1 fall through to the message-type checks.
            CharSequence text = notification.tickerText;
            if (!TextUtils.isEmpty(text) && text.toString().trim().endsWith("条消息未发送")) {
                WeChatMonitor.getInstance().onPromptCancelled(IMCode.MSG_TYPE_WECHAT);
                return null;
            }
        }
        // When the monitor is ready and the type equals this code, the notification's own content
        // intent is fired and the monitor is marked running. This branch then reaches the final
        // return null.
        if (WeChatMonitor.getInstance().isReady() && msg_type == 436207665) {
            try {
                notification.contentIntent.send();
                WeChatMonitor.getInstance().activate();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

        } else if (msg_type == 1 || msg_type == 34) {
            // The extra keys are matched exactly as spelled. Any other value returns null.
            String nofification_type = intent.getStringExtra("nofification_type");
            if ("new_msg_nofification".equals(nofification_type)) {
                String WxId = intent.getStringExtra("Main_User");
                if ("newsapp".equals(WxId)) {  //新闻公众号不处理
                    return null;
                }
                NewsRemind info = new NewsRemind();
                info.setSenderId(WxId);
                info.setTime(received);
                info.setType(IMCode.MSG_TYPE_WECHAT);
                // The outer check lets only 1 or 34 reach this switch.
                switch (msg_type) {
                    case 1:
                        // 微信文字
                        info.setMode(IMCode.MSG_MODE_TEXT);
                        break;
                    case 34:
                        // 微信语音
                        info.setMode(IMCode.MSG_MODE_VOICE);
                        break;
                }

                // queryMessage() gets info.getTime(), so the two-second adjustment above decides
                // which timestamp the file search uses. It returns null until the monitor's file
                // finder exists, which drops the message.
                if (msg_type == 34) {
                    // 微信语音
                    // A voice message whose file cannot be found yet is dropped completely.
                    String wxVoiceFile = WeChatMonitor.getInstance().queryMessage(info.getTime(), WxId);
                    if (TextUtils.isEmpty(wxVoiceFile))
                        return null;
                    info.setAttachment(wxVoiceFile);
                }

                // Avatars are saved only below Android M. On KitKat through Lollipop a Bitmap in
                // the large-icon extra is preferred. On M and above avatarPath stays null.
                int version = Build.VERSION.SDK_INT;
                if (version < Build.VERSION_CODES.M) {
                    Bitmap bmp = null;
                    if (version >= Build.VERSION_CODES.KITKAT) {
                        Parcelable obj;
                        if (notification.extras != null
                                && notification.extras.containsKey(Notification.EXTRA_LARGE_ICON)
                                && (obj = notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON)) instanceof Bitmap) {
                            bmp = (Bitmap) obj;
                        }
                        if (bmp != null) {
                            saveAvatar(WxId, info, bmp);
                        }
                    }
                    // Falls back to the legacy largeIcon field only when the extras gave no
                    // Bitmap.
                    if (version >= Build.VERSION_CODES.HONEYCOMB && bmp == null
                            && notification.largeIcon != null) {
                        saveAvatar(WxId, info, notification.largeIcon);
                    }
                }
                // On KitKat and above the chat name is the notification title, if it is non-empty.
                // Below KitKat group names come from the local message table.
                if (version >= Build.VERSION_CODES.KITKAT) {
                    String name = null;
                    if (notification.extras != null) {
                        name = notification.extras.getString(Notification.EXTRA_TITLE);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        info.setFriendName(name);
                    }
                } else {
                    try {
                        // Group chats reuse the friendname of the newest stored row for this id.
                        // If there is none, a name is made up and inserted so later notifications
                        // from the same group find it.
                        if (WxId.endsWith("@chatroom")) {
                            List<MessageEntity> list = new ArrayList<MessageEntity>();
                            // Example for id "x@chatroom": select * from [message] where friendID
                            // = 'x@chatroom' order  by id desc limit 1 offset 0.
                            StringBuilder sql = new StringBuilder(20);
                            // 单引号转义，避免SQL注入
                            sql.append("select * from [").append("message").append("] where ")
                                    .append("friendID" + " = '" + WxId.replace("'", "''") + "'").append(" order ")
                                    .append(" by ").append("id").append(" ").append("desc")
                                    .append(" limit ").append("1").append(" offset ")
                                    .append("0");
                            Cursor c = MessageDbHelper.getInstance().rawQuery(sql.toString());
                            if (c != null) {
                                // The limit allows at most one row. Only its friendname is read
                                // afterwards.
                                while (c.moveToNext()) {
                                    int id = c.getInt(c.getColumnIndex("id"));
                                    MessageEntity entity = new MessageEntity();
                                    entity.setId(id);
                                    String senderID = c.getString(c.getColumnIndex("friendID"));
                                    entity.setSenderName(senderID);
                                    String friendname = c.getString(c.getColumnIndex("friendname"));
                                    entity.setFriendName(friendname);
                                    list.add(entity);
                                }
                                c.close();
                            }
                            if (list.size() > 0) {
                                MessageEntity entity = list.get(0);
                                info.setFriendName(entity.getFriendName());
                            } else {
                                // Example: a count of 3 gives "好友群4".
                                info.setFriendName("好友群" + (MessageCounter.getMessageCount() + 1));
                                MessageEntity entity = new MessageEntity();
                                entity.setFriendName(info.getFriendName());
                                entity.setSenderName(WxId);
                                List<String> names = new ArrayList<String>();
                                StringBuilder sql2 = new StringBuilder();
                                String table = "message";
                                // Example result: insert into [message] (friendID,friendname)
                                // values ('x@chatroom','好友群4').
                                sql2.append("insert into [").append(table).append("] (" + "friendID")
                                        .append(",").append("friendname").append(") values (");
                                names.add(entity.getSenderName());
                                names.add(entity.getFriendName());
                                for (int i = 0, n = names.size(); i < n; i++) {
                                    // 单引号转义，避免SQL注入
                                    String name = names.get(i).replace("'", "''");
                                    // Every value but the last is followed by a comma; the last
                                    // one closes the parenthesis.
                                    if (i + 1 < n) {
                                        sql2.append("'" + name + "',");
                                    } else {
                                        sql2.append("'" + name + "')");
                                    }
                                }
                                MessageDbHelper.getInstance().execSqlSafely(sql2.toString());
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the lookup or insert falls back to a generic group name.
                        // For one-to-one chats the sender name is still null here, and the
                        // ticker-based step below replaces it.
                        if (WxId.endsWith("@chatroom")) {
                            info.setFriendName("好友群");
                        } else {
                            info.setFriendName(info.getSenderName());
                        }
                    }
                }
                {
                    // 文本极简分析器
                    CharSequence text = notification.tickerText;
                    if (!TextUtils.isEmpty(text)) {
                        // 分析冒号分隔出姓名和消息内容
                        String content = text.toString();
                        int breakIndex = content.indexOf(":");
                        // The split is at the first colon. "Alice:hi:there" gives sender "Alice"
                        // and content "hi:there".
                        if (breakIndex >= 0) {
                            // 有冒号的情形
                            info.setSenderName(text.subSequence(0, breakIndex).toString());
                            info.setContent(text.subSequence(breakIndex + 1, text.length()).toString());
                        } else {
                            // 无冒号的情形
                            if (content.contains("发来")) {
                                breakIndex = content.indexOf("发来");
                                info.setSenderName(content.substring(0, breakIndex));
                                info.setContent(content.substring(breakIndex, content.length()));
                            }
                        }
                    }
                }
                // Below KitKat, a one-to-one chat is named after the sender read from the ticker.
                if (version < Build.VERSION_CODES.KITKAT && !WxId.endsWith("@chatroom")) {
                    info.setFriendName(info.getSenderName());
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Creates any missing parent directories, then overwrites the file with a PNG at quality 100.
     * IOExceptions while writing are swallowed.
     */
    private static void saveAvatar(String WxId, NewsRemind info, Bitmap bmp) {
        FileOutputStream fos = null;
        if (bmp != null) {
            // Path is <dataDir>/im/avatar/<WxId>.png. If dataDir is null, java.io.File uses the child
            // path alone.
            final File file = new File(WeChatMonitor.getInstance().getDataDir(), "im/avatar/" + WxId + ".png");
            try {
                File f = file.getParentFile();
                if (!f.exists()) {
                    f.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file can exist after createNewFile() even if compress() failed, so a set path
            // does not prove the image is complete.
            info.setAvatarPath(file.exists() ? file.getAbsolutePath() : "");
        }
    }
}
