/*
 * Builds GET URLs for the push server's permission and tag operations and sends each one on a new
 * background thread. Every response becomes a callback broadcast through HttpCallbackFactory,
 * carrying the request code, the apiKey and the tag or permission value. The response is also
 * passed to an optional listener on that same background thread.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.messageback.HttpCallbackFactory;
import com.ellaza.pushservice.mapbarpush.net.HttpHelper;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class MapbarPushHttpProvider {

    private static final String LOGTAG = LogUtil.makeLogTag(MapbarPushHttpProvider.class);

    private OnHttpProviderListener mOnHttpProviderListener;
    private Context mContext;
    private String result = "";

    public MapbarPushHttpProvider(Context context) {
        mContext = context;
    }

    public void setOnHttpProviderListener(OnHttpProviderListener listener) {
        mOnHttpProviderListener = listener;
    }

    public void setPushPermission(final String deviceId, final String apiKey, boolean isAllow) {
        // Maps the boolean to the permission code sent to the server: 1 when allowed, 2 when not.
        // The same value, as text, goes into the callback's tag argument, so receivers can tell
        // which one was requested.
        int permissionType = 0;
        if (isAllow) {
            permissionType = 1;
        } else {
            permissionType = 2;
        }
        String url = PushConfigs.HOST_ADDRESS + PushConfigs.SETTING_PERMISSION_URL + "deviceId=" + deviceId + "&apiKey="
                + apiKey + "&permissionType=" + permissionType;
        requestJsonHttp(url, apiKey, permissionType + "", HttpCallbackFactory.SET_PERMISSION_CODE);
    }

    public void setTag(String deviceId, String apiKey, String tagid) {
        String url = PushConfigs.HOST_ADDRESS + PushConfigs.SETTING_TAG_URL + "deviceId=" + deviceId + "&apiKey=" + apiKey
                + "&name=" + tagid;
        requestJsonHttp(url, apiKey, tagid, HttpCallbackFactory.SET_TAG_CODE);
    }

    public void delTag(String deviceId, String apiKey, String tagid) {
        String url = PushConfigs.HOST_ADDRESS + PushConfigs.DELETE_TAG_URL + "deviceId=" + deviceId + "&apiKey=" + apiKey
                + "&name=" + tagid;
        requestJsonHttp(url, apiKey, tagid, HttpCallbackFactory.DEL_TAG_CODE);
    }

    public void getTags(String deviceId, String apiKey) {
        String url = PushConfigs.HOST_ADDRESS + PushConfigs.GET_TAGS_URL + "deviceId=" + deviceId + "&apiKey=" + apiKey;
        // No tag applies here, so the callback carries an empty string in its place.
        requestJsonHttp(url, apiKey, "", HttpCallbackFactory.GET_TAGS_CODE);
    }

    private void requestJsonHttp(final String url, final String apiKey, final String tagid,
            final int requestCode) {
        if (PushConfigs.isDebug) {
            LogUtil.i(LOGTAG, url);
        }
        
        result = "";
        // 开启一个线程来发起网络请求
        new Thread() {
            @Override
            public void run() {
                HttpHelper.HttpResult hr = HttpHelper.get(url);
                // A null result from HttpHelper.get is dropped: no broadcast is sent and no
                // listener is called.
                if (hr != null) {
                    int responseCode = hr.getCode();
                    String result = hr.getString();
                    // The body is read into a string before close, so both the broadcast and the
                    // listener receive text that has already been read.
                    HttpCallbackFactory.createCallbackBroadcast(mContext, requestCode, apiKey, tagid, responseCode, result);
                    hr.close();
                    // The listener runs on this worker thread, not the main thread, so any UI work
                    // inside it needs its own hand-off.
                    if (mOnHttpProviderListener != null) {
                        mOnHttpProviderListener.onPushHttpResponse(apiKey, requestCode, responseCode, result);
                    }
                }
                super.run();
            }
        }.start();
    }

    public interface OnHttpProviderListener {
        public void onPushHttpResponse(String apiKey, int requestCode, int responseCode, String result);
    }

}
