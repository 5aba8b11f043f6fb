/*
 * Receiver bound to one push service instance that turns broadcasts into service calls. A
 * connectivity change reopens the socket, and SUCCEED forwards its callback URL. APPLIST sends a
 * freshly checked app list, LOCATION sends a message built from the current city, and ONBIND
 * checks the socket.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ellaza.pushservice.mapbarpush.messageback.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;

public class CommandReceiver extends BroadcastReceiver {

    /**
     * The service passed at construction; every branch acts through it.
     */
    private MapbarPushService mapbarPushService;

    public CommandReceiver(MapbarPushService service) {
        mapbarPushService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action not listed below falls through and does nothing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 表示网络变化时，socket有可能会断，所以要在这里进行一次创建操作
            mapbarPushService.openSocketConn();
        } else if (action.equals("com.ellaza.android.pushservice.action.SUCCEED")) {
            // 表示远程有过来的消息，回调结果请求到这里
            String message = intent.getStringExtra("com.ellaza.android.pushservice.action.SUCCEED");
            mapbarPushService.sendMessage(message);
        } else if(action.equals("com.ellaza.android.pushservice.action.APPLIST")){
            //表示安装和卸载时，软件列表状态的改变，重新进行检查再发到服务器
            String message = mapbarPushService.checkAppList();
            mapbarPushService.sendMessage(message);
            
        } else if(action.equals("com.ellaza.android.pushservice.action.LOCATION")){
            //表示当前位置信息获取完成后，进行上传
            String cityInfo = intent.getStringExtra("currentCity");
            MessageCallbackManager mMessageCallbackManager = MessageCallbackManager.getInstance(context);
            // The city string is turned into the message text by MessageCallbackManager before it
            // is sent.
            String message = mMessageCallbackManager.createLocationMessage(cityInfo);
            mapbarPushService.sendMessage(message);
        } else if(action.equals("com.ellaza.android.pushservice.action.ONBIND")){
            mapbarPushService.checkSocket();
        }
    }
}
