/*
 * Stores, updates, lists and deletes received push messages through the shared PushMessageDao, and
 * asks for text to be spoken by sending a JSON command broadcast. The constructor sets the
 * context, DAO and package manager, so it must run before any other method is used. Incoming
 * messages are upserted: an existing row matching the message id is overwritten, and otherwise a
 * new row is inserted. The broadcast carries the same moduleName/version/command JSON layout that
 * MusicReceiver parses. The class also serves as a MediaPlayer completion listener that frees each
 * player once it finishes.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.bean.PushMessageBean;

import java.util.List;

import org.json.JSONObject;

public class MessageEngine implements MediaPlayer.OnCompletionListener {
	
	public static final String SAVE_APP_MESSAGE_PACKAGE = "com.tencent.mm";
	/**
	 * Name of the private SharedPreferences file that saveWeixinMessage appends chat text into.
	 */
	public static final String APP_SHAREDPRE = "APP_SHAREDPRE";
	
	private final int SINGLE_MESSAGE = 1;
	private final int MORE_MESSAGE = 2;
	
	private String[] appArr = new String[]{"weather"}; // 天气接收列表
	
	private Context mContext;
	private PushMessageDao mPushMessageDao; // 数据库操作类
	
	private PackageManager packageManager;  // 得到包管理器
	
	public MessageEngine(Context context) {
		mContext = context;
		mPushMessageDao = PushMessageDao.getInstance(context);
		packageManager = mContext.getPackageManager();
	}
	
	/**
	 * 功能说明: 收到一条消息，入库
	 * @param messageId 消息Id
	 * @param messageType 消息类型
	 * @param apiKey 消息对应的APP标识
	 * @param title 消息标题
	 * @param content 消息内容
	 * @param customContent 自定义字段
	 * @param needread 本条消息是否需要播报,若为0，仅保存入库，不需要播报 */
	public void insertReceivedMessage(String messageId, int messageType, String apiKey, String title, 
			String icon, String content, String customContent, String appMessageId, String assistField, 
			long date, int sourceType, int singleOrMore, int needread) {
		
		System.err.println("insertReceivedMessage===" + appMessageId + "==assistField==" + assistField);
		
		// Upsert keyed on appMessageId, not messageId. needread is passed to the DAO ahead of
		// sourceType, which is the reverse of this method's own parameter order. Per the javadoc,
		// needread 0 stores the message without announcing it.
		boolean isexist = mPushMessageDao.queryByMessageId(appMessageId);
		if(isexist) {
			mPushMessageDao.updateReceivedMessage(messageId, messageType, apiKey, title, 
					icon, content, customContent, appMessageId, assistField, date, needread, sourceType);
		} else {
			mPushMessageDao.insertReceivedMessage(messageId, messageType, apiKey, title, 
					icon, content, customContent, appMessageId, assistField, date, needread, sourceType);
		}
	}
	
	/**
	 * 功能说明: 更新某一条消息已读状态
	 * @param mPushMessageBean */
	public void setReceivedMessageAlreadyRead(PushMessageBean mPushMessageBean) {
		// The row is rewritten with the bean's own values, except that the needread slot is forced
		// to 0 to mark the message as read. If no row matches, nothing is written.
		boolean isexist = mPushMessageDao.queryByMessageId(mPushMessageBean.getMessageId());
		if (isexist) {
			mPushMessageDao.updateReceivedMessage(mPushMessageBean.getMessageId(), mPushMessageBean.getMessageType(), mPushMessageBean.getApiKey(), 
					mPushMessageBean.getTitle(), mPushMessageBean.getIcon(), mPushMessageBean.getContent(), mPushMessageBean.getCustomContent(), 
					mPushMessageBean.getCustomContentBean().getAppMessageId(), mPushMessageBean.getCustomContentBean().getAssistField(), 
					mPushMessageBean.getCustomContentBean().getTime(), 0, mPushMessageBean.getSourceType());
		}
	}
	
	private void saveWeixinMessage(String apiKey, String messageId, String title, String content, String groupName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(APP_SHAREDPRE, Context.MODE_PRIVATE);
		// The key is apiKey and messageId joined with no separator. For a one-to-one chat, a first
		// message "hi" from A followed by "ok" stores "好友A,说：hi;ok;". For an id ending in
		// "@chatroom", the first entry starts with the group prefix plus groupName, and every
		// message then adds its own sender segment.
		String contentStr = sharedPreferences.getString(apiKey + messageId, "");
		if (messageId.endsWith("@chatroom")) {
			if (TextUtils.isEmpty(contentStr)) { //首次通知
				contentStr = "微信群" + groupName;	
			}
			contentStr += ",好友" + title + ",说：" + content + ";";
		} else {
			if(TextUtils.isEmpty(contentStr)){ //首次通知
				contentStr = "好友" + title + ",说：";
			}
			contentStr += content + ";";
		}
		
		// commit() writes synchronously, and its boolean result is ignored.
		sharedPreferences.edit().putString(apiKey + messageId, contentStr).commit();
	}
	
	/**
	 * 功能说明: 查询所有的消息
	 * @return List<PushMessageBean> */
	public List<PushMessageBean> queryReceivedMessage() {
		return mPushMessageDao.queryAllMessage();
	}
	
	/**
	 * 功能说明: 更新消息数量
	 * @param messageId 消息Id
	 * @param apiKey 消息对应的APP标识
	 * @param title 消息标题
	 * @param icon 消息图标
	 * @param content 消息内容
	 * @param appMessageId 应用消息Id
	 * @param count 消息数量 */
	public void updateReceivedMessageCount(String messageId, String apiKey, String title, String icon, 
			String content, String appMessageId, int count) {
		mPushMessageDao.updateReceivedMessageCount(messageId, apiKey, title, icon, content, appMessageId, count);
	}
	
	
	/**
	 * 功能说明: 删除一条消息
	 * @param apiKey
	 * @param messageId */
	public void deleteReceivedMessage(String apiKey, String messageId) {
		mPushMessageDao.deleteReceivedMessage(apiKey, messageId);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases the finished player so its resources are freed; the player cannot be used again
		// after this.
		mp.release();
	}
	
	/**
	 * @param tts 发送的播报文本
	 * */
	public void sendAitalkModuleName(String tts) {
		String message = tts;
		// Null or empty text is replaced by a fallback phrase, so the broadcast always carries
		// something to speak.
		if (TextUtils.isEmpty(tts)) message = "无消息内容";
		String commandData = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("moduleName", "MeldeZa");
			jObj.put("version", 0);
			
			JSONObject jComd = new JSONObject();
			jComd.put("method", "launcherPlayText");
			
			JSONObject extData = new JSONObject();
			extData.put("flag", 0);
			extData.put("text", message);
			
			jComd.put("extData", extData);
			jObj.put("command", jComd);
			// The result looks like
			// {"moduleName":"MeldeZa","version":0,"command":{"method":"launcherPlayText","extData":{"flag":0,"text":...}}}.
			// If building it throws, commandData stays null and the broadcast is still sent with a
			// null extra.
			commandData = jObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent();
		intent.setAction("com.meldeza.aitalk.action.AITALK_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		// Lets receivers in apps that are in the stopped state also get this broadcast.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);
	}
	
}
