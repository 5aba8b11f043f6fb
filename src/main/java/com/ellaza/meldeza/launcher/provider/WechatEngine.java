/*
 * Singleton that sits between the WeLink message manager and the launcher's received-message
 * store, and also loads icon files from disk. Incoming chat and SMS-style messages first send an
 * onMsgReceive JSON command through WLMuManager, then are saved through a fresh MessageEngine.
 * SMS-style messages with a nonzero needread also append their text to mPlayVoiceCache, a
 * per-number queue that getOneVoiceFromCache drains oldest first. Replying sends onStartReplyMsg
 * and then hands a MsgInfo built from the stored bean to WLMuManager.startReplyMsg. The Context is
 * held statically and comes from the first getInstance call.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellaza.pushservice.mapbarpush.utils.IOUtils;
import com.ellaza.meldeza.launcher.bean.PushMessageBean;
import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatEngine {
	private static WechatEngine mInstance = null;
	/**
	 * Static so that the static openIM can reach it; the constructor runs only once, so contexts
	 * passed to later getInstance calls are ignored.
	 */
	private static Context mContext = null;
	private List<PushMessageBean> mMessageList = null;
	/**
	 * Maps a sender number to the texts still waiting to be played, oldest at index 0; stays null
	 * until the first SMS-style message with needread != 0.
	 */
	private Map<String, ArrayList<String>> mPlayVoiceCache = null ;
	
	private WechatEngine(Context context) {
		mContext = context;
	}
	
	/**
	 * Not synchronized: the null check and construction are not atomic across threads.
	 */
	public static WechatEngine getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WechatEngine(context);
		}
		return mInstance;
	}
	
	public void freeDataBase() {
		AppSQLiteHelper.getInstance(mContext).delete("wechattable", null, null);
	}
	
	/**
	 * Returns 0 when the cache was never created, the number is absent, or it maps to null.
	 */
	public int getVoiceCacheSize(String number) {
		if (mPlayVoiceCache != null && mPlayVoiceCache.containsKey(number) && mPlayVoiceCache.get(number) != null) {
			return mPlayVoiceCache.get(number).size();
		}
		return 0;
	}
	
	public void deleteVoiceCache(String number) {
		if (mPlayVoiceCache != null && mPlayVoiceCache.containsKey(number)) {
			mPlayVoiceCache.remove(number);
		}
	}
	
	/**
	 * Pops the head of the number's queue: with ["a","b"] it returns "a" and leaves ["b"], then
	 * returns "b" and drops the key, so the size check reads 0 afterwards. Returns null when there
	 * is no cache or no entry, and clears a key that maps to null.
	 */
	public String getOneVoiceFromCache(String number) {
		String returnMsg = null;
		if (mPlayVoiceCache != null) {
			if (mPlayVoiceCache.containsKey(number) && mPlayVoiceCache.get(number) != null) {
				ArrayList<String> voicelist = mPlayVoiceCache.get(number);
				returnMsg = voicelist.get(0);
				voicelist.remove(0);
				if (voicelist.size() <= 0) {
					mPlayVoiceCache.remove(number);
				}
			} else if (mPlayVoiceCache.containsKey(number)){
				mPlayVoiceCache.remove(number);
			}
		}
		return returnMsg;
	}
	
	/**
	 * Produces JSON of the shape
	 * {"moduleName":"WeLink","version":0,"platform":"android|ios|ce","command":{"method":"onMsgReceive","extData":{"type":type}}};
	 * returns an empty string if building it throws.
	 */
	public String toMsgReceive(int type) {
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("moduleName", "WeLink");
			mJSONObject.put("version", 0);
			mJSONObject.put("platform", "android|ios|ce");
			JSONObject command = new JSONObject();
			command.put("method", "onMsgReceive");
			JSONObject extData = new JSONObject();
			extData.put("type", type);
			command.put("extData", extData);
			mJSONObject.put("command", command);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return mJSONObject.toString();
	}

	/**
	 * The reply-start notice is sent before openIM hands the message over, so WeLink learns a
	 * reply begins before it receives the message details.
	 */
	public void replyReceiveMsg(PushMessageBean mBean) {
		WLMuManager.getInstance(mContext).sendData(toStartReplyMsg(0));
		openIM(mBean);
	}

	private String toStartReplyMsg(int type) {
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put("moduleName", "WeLink");
			mJSONObject.put("version", 0);
			mJSONObject.put("platform", "android|ios|ce");
			JSONObject command = new JSONObject();
			command.put("method", "onStartReplyMsg");
			JSONObject extData = new JSONObject();
			extData.put("type", type);
			command.put("extData", extData);
			mJSONObject.put("command", command);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return mJSONObject.toString();
	}

	/**
	 * Rebuilds a MsgInfo from the stored bean: the message ID becomes the sender ID and the title
	 * becomes the sender name.
	 */
	private static void openIM(PushMessageBean messageBean) {
		MsgInfo newsRemindObj = new MsgInfo();
		newsRemindObj.setSenderID(messageBean.getMessageId());
		newsRemindObj.setSenderName(messageBean.getTitle());
		String assistField = messageBean.getCustomContentBean().getAssistField();
		int msgType = 0;
		try {
			// A null or non-numeric assist field leaves the type at 0, since any parse exception
			// is swallowed.
			msgType = Integer.parseInt(assistField);
		} catch (Exception e) {
		}
		newsRemindObj.setType(msgType);
		newsRemindObj.setTime(messageBean.getCustomContentBean().getTime());
		newsRemindObj.setContent(messageBean.getContent());
		WLMuManager.getInstance(mContext).startReplyMsg(newsRemindObj);
	}

	public void insertReceiveMsg(MsgInfo news, int needread) {
		// The receive notice is sent before the message is stored.
		WLMuManager.getInstance(mContext).sendData(toMsgReceive(0));
		String number = news.getSenderID();
		MessageEngine messageEngine = new MessageEngine(mContext);
		String customContent = "";
		if (news.getSenderID().endsWith("@chatroom")) { // 群聊的名字
			customContent = news.getFriendName();
		}
		// For chat messages the sender ID is passed both as the number and as the later ID
		// argument, with the sender's name and avatar path.
		messageEngine.insertReceivedMessage(
				number,
				0,
				"com.tencent.mm",
				news.getSenderName(),
				news.getAvatarPath(),
				news.getContent(),
				customContent,
				news.getSenderID(),
				"0",
				news.getTime(),
				3,
				1, needread);
	}

	public void insertReceiveSMSMsg(String number, String content, long time,
			String name, int needread) {
		WLMuManager.getInstance(mContext).sendData(toMsgReceive(0));
		MessageEngine messageEngine = new MessageEngine(mContext);
		// Only messages that need reading are queued for playback; the store insert below happens
		// either way.
		if (needread != 0) {
			if (mPlayVoiceCache != null) {
				if (mPlayVoiceCache.containsKey(number)) {
					ArrayList<String> voicelist = null;
					if (mPlayVoiceCache.get(number) != null) {
						voicelist = mPlayVoiceCache.get(number);
					} else {
						voicelist = new ArrayList<String>();
					}
					voicelist.add(content);
				} else {
					ArrayList<String> voicelist = new ArrayList<String>();
					voicelist.add(content);
					mPlayVoiceCache.put(number, voicelist);
				}
			} else {
				// First queued message creates the cache, so the map exists only after this point.
				mPlayVoiceCache = new HashMap<String, ArrayList<String>>();
				ArrayList<String> voicelist = new ArrayList<String>();
				voicelist.add(content);
				mPlayVoiceCache.put(number, voicelist);
			}
		}
		// With no name, the number itself is stored as the display name and no avatar path is
		// given.
		if (name != null) {
			messageEngine.insertReceivedMessage(number,
					1, "com.tencent.mm", name, "",
					content, "", number, "0", time,
					3,
					1, needread);
		} else {
			messageEngine.insertReceivedMessage(number,
					1, "com.tencent.mm", number, "",
					content, "", number, "0", time,
					3,
					1, needread);
		}
	}
	
	public List<PushMessageBean> getAllMessage() {
		// The list handed out by the previous call is cleared in place, so a caller still holding
		// it sees it emptied before the new query result replaces it.
		if (mMessageList != null && mMessageList.isEmpty() == false) {
			mMessageList.clear();
		}
		MessageEngine messageEngine = new MessageEngine(mContext);
		mMessageList = messageEngine.queryReceivedMessage();

		return mMessageList;
	}

	public void setAlreadyRead(PushMessageBean mBean) {
		MessageEngine messageEngine = new MessageEngine(mContext);
		messageEngine.setReceivedMessageAlreadyRead(mBean);
	}
	
	public void deleteMessage(PushMessageBean mBean) {
		MessageEngine messageEngine = new MessageEngine(mContext);
		// Messages are deleted by the pair of API key and message ID.
		messageEngine.deleteReceivedMessage(mBean.getApiKey(), mBean.getMessageId());
	}
	
	public void deleteAllMessage(List<PushMessageBean> list) {
		MessageEngine messageEngine = new MessageEngine(mContext);
		// One delete call per bean; an empty list does nothing.
		for (PushMessageBean mBean : list) {
			messageEngine.deleteReceivedMessage(mBean.getApiKey(), mBean.getMessageId());
		}
	}
	
	/**
	 * Decodes the image file at the given path into a Drawable; a missing file, a failed decode or
	 * an OutOfMemoryError all yield null.
	 */
	public Drawable loadIconFromLocal(String url){
		Bitmap bitmap = null;
		Drawable d = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(url));
			if(fis != null){
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				mOptions.inDither = false;
				mOptions.inPurgeable = true;
				mOptions.inInputShareable = true;
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, mOptions);
			}
			if(bitmap != null){
				d = new BitmapDrawable(mContext.getResources(), bitmap);
			}
		} catch (OutOfMemoryError e) {
			return d;
		} catch (Exception e) {
			return d;
		} finally {
			// Runs on every path, including the early returns in the catch blocks, so the stream
			// is closed even when decoding fails.
			IOUtils.close(fis);
		}
		return d;
	}
}
