/*
 * Builds the JSON strings the client reports about itself: its installed app list, its region, and
 * receipt of a pushed message. All three read deviceId from the mapbarpush_preferences store that
 * getInstance opens once, and each returns a JSON object string, or an empty string when building
 * fails.
 */
package com.ellaza.pushservice.mapbarpush.messageback;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.constants.MessageResponseType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCallbackManager {
	
	private static MessageCallbackManager instance = null;
	private SharedPreferences sharedPreferences;
	private String DATE_FORMAT ="yyyy-MM-dd HH:mm:ss";
	
	MessageCallbackManager(Context context){
		sharedPreferences = context.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Lazy singleton guarded by synchronized: only the first caller's context opens the
	 * preferences, and contexts passed later are ignored.
	 */
	public synchronized static MessageCallbackManager getInstance(Context context){
		if(instance == null){
			instance = new MessageCallbackManager(context);
		}
		return instance;
	}

    public String createAppListMessage(List<AppBean> beans) {
        JSONObject jsonObj = new JSONObject();
        // Missing keys yield empty strings rather than null, so deviceId and deviceName are always
        // written.
        String deviceId = sharedPreferences.getString("deviceId", "");
        String deviceName = sharedPreferences.getString("deviceName", "");
        try {
        	jsonObj.put("type", MessageResponseType.APP_LIST);//表示软件安装列表信息
            jsonObj.put("deviceId", deviceId);
            jsonObj.put("deviceName", deviceName);
            JSONArray array = new JSONArray();
            // An empty list gives an empty appList array; each entry carries apiKey, status and
            // versionCode.
            for(AppBean bean : beans){
        	JSONObject object = new JSONObject();
        	object.put("apiKey", bean.getApiKey());
        	object.put("status", bean.getStatus());
        	object.put("versionCode", bean.getVersionCode());
        	array.put(object);
            }
            jsonObj.put("appList", array);
        } catch (JSONException e) {
        	e.printStackTrace();
        	// Returns an empty string, not partial JSON, when any put fails.
        	return "";
        }
        return jsonObj.toString();
    }
    
    /**
     * 创建发送位置消息
     * @param region
     * @return
     */
    public String createLocationMessage(String region){
    	String locationMsg = "";
    	try {
    		JSONObject json = new JSONObject();
    		String deviceId = sharedPreferences.getString("deviceId", "");
    		json.put("type", MessageResponseType.LOCATION);
    		json.put("deviceId", deviceId);
    		// A null region makes JSONObject.put remove the key, so regionName is then left out of
    		// the message.
    		json.put("regionName", region);
    		locationMsg = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return locationMsg;
    }
    
    public String createReceivedMessage(MessageBean message){
    	JSONObject jsonObj = new JSONObject();
    	String receiveMessage = "";
    	try {
    		// The receipt time is the device's current clock, formatted with DATE_FORMAT in the
    		// default time zone.
    		String time = transferLongToDate(DATE_FORMAT,System.currentTimeMillis());
    		String deviceId = sharedPreferences.getString("deviceId", "");
    		System.err.println("11111111111messageid=========="+ message.getMessageId());
			// The type comes from the message itself rather than from a fixed MessageResponseType
			// constant.
			jsonObj.put("type", message.getResponseType());
			jsonObj.put("apiKey", message.getApiKey());
			jsonObj.put("messageId", message.getMessageId());
			jsonObj.put("deviceId", deviceId);
			jsonObj.put("time", time);
			receiveMessage = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receiveMessage;
    }
    
    private String transferLongToDate(String dateFormat, Long millSec){   
	     SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
	     Date date= new Date(millSec);   
	     return sdf.format(date);
   }


}
