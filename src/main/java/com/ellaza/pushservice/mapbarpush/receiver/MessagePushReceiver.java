/*
 * Abstract receiver for host apps that only acts when the broadcast's apiKey equals the apiKey
 * stored in the push preferences. The broadcast's apiKey comes from the messageBean or, failing
 * that, from the apiKey extra. A MESSAGE is processed by its type's handle and acknowledged as
 * received through a SUCCEED broadcast; only INFORMATION messages reach onMessageReceived. A
 * notification CLICK is acknowledged as clicked, passed to onNotificationClicked, and may start
 * the carried realIntent. A CALLBACK routes the HTTP result to one of four hooks by request code.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.constants.MessageResponseType;
import com.ellaza.pushservice.mapbarpush.constants.MessageType;
import com.ellaza.pushservice.mapbarpush.messageback.HttpCallbackFactory;
import com.ellaza.pushservice.mapbarpush.messageback.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.messagehandle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.messagehandle.MessageHandleFactory;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

/**
 * 用户自定义消息接收
 *
 */
public abstract class MessagePushReceiver extends BroadcastReceiver {
    
    private static final String LOGTAG = LogUtil.makeLogTag(MessagePushReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences sp = context.getSharedPreferences("mapbarpush_preferences",
                Context.MODE_PRIVATE);
        
        // Defaults to an empty string when nothing is stored, so before an apiKey is saved only
        // broadcasts whose apiKey is also empty pass the check below.
        String localApikey = sp.getString("apiKey", "");
        MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
        String apiKey = "";
        if (messageBean != null) {
            apiKey = messageBean.getApiKey();
        } else {
            apiKey = intent.getStringExtra("apiKey");
        }
        
        // The comparison starts from the stored value, so a null apiKey from the intent fails the
        // check instead of throwing.
        if(localApikey.equals(apiKey)){
            String action = intent.getAction();

            if (action.equals("com.ellaza.android.pushservice.action.MESSAGE")) {
                BaseMessageHandle messageHandle = MessageHandleFactory.createMessageHandle(context, messageBean.getMessageType());
                messageHandle.handleMessage(intent);
                MessageCallbackManager mMessageCallbackManager = MessageCallbackManager.getInstance(context);
                // createReceivedMessage is given only the bean, so the response type is set on it
                // first. The CLICK branch makes the same call with NOTIFICATION_CLICKED.
                messageBean.setResponseType(MessageResponseType.MESSAGE_RECEIVED);
                String callbackUrl = mMessageCallbackManager.createReceivedMessage(messageBean);

                sendCallbackPushBroadcast(context, callbackUrl);
                // Messages of other types are still processed and acknowledged, but they never
                // reach the subclass hook.
                if (messageBean.getMessageType() == MessageType.INFORMATION) {
                    onMessageReceived(context, messageBean.getTitle(), messageBean.getContent(), messageBean.getCustomContent());
                }
            } else if (action.equals("com.ellaza.android.pushservice.action.notification.CLICK")) {
                MessageCallbackManager mMessageCallbackManager = MessageCallbackManager.getInstance(context);
                messageBean.setResponseType(MessageResponseType.NOTIFICATION_CLICKED);
                String callbackUrl = mMessageCallbackManager.createReceivedMessage(messageBean);
                sendCallbackPushBroadcast(context, callbackUrl);

                System.err.println("2222222messageid==========" + messageBean.getMessageId());
                
                onNotificationClicked(context, messageBean.getTitle(), messageBean.getContent(), messageBean.getCustomContent());
                // The realIntent is only considered when ServiceUtil.checkCurrentActivity returns
                // false for this app's package.
                if (!ServiceUtil.checkCurrentActivity(context, context.getPackageName())) {
                    Intent mIntent = intent.getParcelableExtra("realIntent");
                    if (mIntent != null && isExportedActivity(context, mIntent)) {
                        // The read and write URI grant flags are cleared, so the started activity
                        // receives no URI permission through this intent. The intent is started
                        // only if it resolves to an exported activity.
                        mIntent.setFlags(mIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        context.startActivity(mIntent);
                    }
                }
            } else if (action.equals("com.ellaza.android.pushservice.action.CALLBACK")) {
                handleCallbackMethod(context, intent);
            }
        }
    }

    /**
     * Resolves with MATCH_DEFAULT_ONLY and returns true only when a match exists and its
     * activityInfo is marked exported; an intent that does not resolve gives false.
     */
    private static boolean isExportedActivity(Context context, Intent target) {
        ResolveInfo info = context.getPackageManager().resolveActivity(target, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }

    /**
     * The callback URL goes in an extra keyed by the action name; CommandReceiver reads that extra
     * and passes the URL to the push service.
     */
    private void sendCallbackPushBroadcast(Context context, String callbackUrl) {
        Intent intent = new Intent();
        intent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", callbackUrl);
        intent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
        context.sendBroadcast(intent);
    }
    
    /**
     * 根据请求码把后台回调结果分发给对应的回调方法
     */
    private void handleCallbackMethod(Context context,Intent mIntent) {
        if(PushConfigs.isDebug){
            LogUtil.d(LOGTAG, "handleCallbackMethod()");
        }
        // Missing extras default to 0 for both codes. A request code outside the four known ones
        // reaches the default branch, and no hook is called.
        int requestCode = mIntent.getIntExtra("REQUEST_CODE", 0);
        int responseCode =  mIntent.getIntExtra("RESPONSE_CODE", 0);
        String tagId = mIntent.getStringExtra("name");
        String result = mIntent.getStringExtra("RESULT_STR");
        switch (requestCode) {
            case HttpCallbackFactory.SET_PERMISSION_CODE:
                onSetPermission(context,tagId,responseCode,result);
                break;
            case HttpCallbackFactory.SET_TAG_CODE:
                onSetTag(context,tagId,responseCode,result);
                break;
            case HttpCallbackFactory.DEL_TAG_CODE:
                onDeleteTag(context,tagId,responseCode,result);
                break;
            case HttpCallbackFactory.GET_TAGS_CODE:
                onGetTags(context,tagId,responseCode,result);
                break;
            default:
                break;
        }
    }

    public abstract void onMessageReceived(Context context, String title, String description, String customContent);

    public abstract void onNotificationClicked(Context context, String title, String description, String customcontent);
    
    public abstract void onSetPermission(Context context,String tag,int responseCode,String result);
    
    public abstract void onSetTag(Context context,String tag,int responseCode,String result);
    
    public abstract void onDeleteTag(Context context,String tag,int responseCode,String result);
    
    public abstract void onGetTags(Context context,String tag,int responseCode,String result);
    
}
