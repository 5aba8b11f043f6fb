/*
 * Abstract receiver for host apps that handles push broadcasts without checking the stored apiKey.
 * For a MESSAGE action, the handle chosen by message type processes the intent. A received-message
 * callback URL is then rebroadcast under the SUCCEED action, and onMessageReceived is called. For
 * a CALLBACK action, the HTTP result is routed to one of four hooks by request code.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.messageback.HttpCallbackFactory;
import com.ellaza.pushservice.mapbarpush.messageback.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.messagehandle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.messagehandle.MessageHandleFactory;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public abstract class AllMessagePushReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(AllMessagePushReceiver.class);

    /**
     * Set on each broadcast from the bean's apiKey or, when there is no bean, from the apiKey
     * extra.
     */
    private String apiKey = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushConfigs.isDebug) {
            LogUtil.d(LOGTAG, "onReceive()");
        }
        // A CALLBACK intent may carry no messageBean; in that case the apiKey extra is read
        // instead.
        MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
        if (messageBean != null) {
            apiKey = messageBean.getApiKey();
        } else {
            apiKey = intent.getStringExtra("apiKey");
        }
        
        String action = intent.getAction();

        if ("com.ellaza.android.pushservice.action.MESSAGE".equals(action)) {
            // The MESSAGE branch reads the bean's message type, so MESSAGE intents are expected to
            // carry the messageBean extra.
            BaseMessageHandle messageHandle = MessageHandleFactory.createMessageHandle(context, messageBean.getMessageType());
            messageHandle.handleMessage(intent);
            MessageCallbackManager mMessageCallbackManager = MessageCallbackManager.getInstance(context);
            String callbackUrl = mMessageCallbackManager.createReceivedMessage(messageBean);

            // The callback URL is broadcast before the subclass hook runs, so the acknowledgement
            // goes out even if onMessageReceived throws.
            sendCallbackPushBroadcast(context, callbackUrl);
            onMessageReceived(context, intent);
        } else if ("com.ellaza.android.pushservice.action.CALLBACK".equals(action)) {
            handleCallbackMethod(context, intent);
        }
    }

    /**
     * CommandReceiver listens for this action and passes the URL to the push service's
     * sendMessage. The URL is stored under an extra whose key is the action name itself.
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
    private void handleCallbackMethod(Context context, Intent intent) {
        if (PushConfigs.isDebug) {
            LogUtil.d(LOGTAG, "handleCallbackMethod()");
        }
        // Missing extras default to request code 0 and response code 0. A request code outside the
        // four known ones reaches the default branch and is ignored.
        int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
        int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
        // Every hook receives the name extra as its tag argument, whatever the request type.
        String tagId = intent.getStringExtra("name");
        String result = intent.getStringExtra("RESULT_STR");
        switch (requestCode) {
            case HttpCallbackFactory.SET_PERMISSION_CODE:
                onSetPermission(context, tagId, responseCode, result);
                break;
            case HttpCallbackFactory.SET_TAG_CODE:
                onSetTag(context, tagId, responseCode, result);
                break;
            case HttpCallbackFactory.DEL_TAG_CODE:
                onDeleteTag(context, tagId, responseCode, result);
                break;
            case HttpCallbackFactory.GET_TAGS_CODE:
                onGetTags(context, tagId, responseCode, result);
                break;
            default:
                break;
        }
    }

    public abstract void onSetPermission(Context context, String tag, int responseCode, String result);

    public abstract void onSetTag(Context context, String tag, int responseCode, String result);

    public abstract void onDeleteTag(Context context, String tag, int responseCode, String result);

    public abstract void onGetTags(Context context, String tag, int responseCode, String result);

    public abstract void onMessageReceived(Context context, Intent msgIntent);
}
