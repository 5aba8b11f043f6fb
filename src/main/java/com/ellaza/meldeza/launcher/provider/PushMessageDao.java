/*
 * Stores push messages in the wechattable table and reads them back. Each call gets the database
 * from AppSQLiteHelper, using the context kept by a process-wide singleton. Inserts write all
 * twelve columns. The update methods differ in which rows they match (by appMessageId, by apiKey,
 * or by both) and in which columns they rewrite. Queries either rebuild full PushMessageBean
 * objects or reduce the matching rows to a stored count or an existence flag, and each closes its
 * cursor before returning normally.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.bean.CustomContentBean;
import com.ellaza.meldeza.launcher.bean.PushMessageBean;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDao {

	/**
	 * Created on the first getInstance call and reused afterwards, so mContext is the context from
	 * that first call and contexts passed later are ignored.
	 */
	private static PushMessageDao mPushMessageDao = null;
	private Context mContext;

	private PushMessageDao(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public synchronized static PushMessageDao getInstance(Context context) {
		if (mPushMessageDao == null) {
			mPushMessageDao = new PushMessageDao(context);
		}
		return mPushMessageDao;
	}

	public void insertReceivedMessage(String messageId,int messageType, String apikey, String title, String icon,
			String content, String customContent, String appMessageId,
			String assistField, long time, int count, int source) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("messageId", messageId);
		cv.put("messageType", messageType);
		cv.put("apiKey", apikey);
		cv.put("title", title);
		cv.put("icon", icon);
		cv.put("content", content);
		cv.put("customContent", customContent);
		cv.put("appMessageId", appMessageId);
		cv.put("assistField", assistField);
		cv.put("time", time);
		cv.put("count", count);
		cv.put("source", source);
		// Every call adds a new row, and nothing here looks for an existing row with the same ids;
		// callers can check first with queryByMessageId.
		db.insert("wechattable", null, cv);
	}

	public void updateReceivedMessage(String messageId,int messageType, String apikey,
			String title, String icon, String content, String customContent,
			String appMessageId, String assistField, long time, int count,
			int source) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// The source argument is never put into these values, so the stored source column keeps
		// its earlier value.
		ContentValues cv = new ContentValues();
		cv.put("messageId", messageId);
		cv.put("messageType", messageType);
		cv.put("apiKey", apikey);
		cv.put("title", title);
		cv.put("icon", icon);
		cv.put("content", content);
		cv.put("customContent", customContent);
		cv.put("appMessageId", appMessageId);
		cv.put("assistField", assistField);
		cv.put("time", time);
		cv.put("count", count);
		// The where clause matches on appMessageId alone, so every row carrying that id is
		// rewritten with the same values.
		db.update("wechattable", cv,
				"appMessageId=?", new String[] { appMessageId });

	}
	
	public void updateReceivedMessageByApikey(String messageId,int messageType, String apikey,
			String title, String icon, String content, String customContent,
			String appMessageId, String assistField, long time, int count,
			int source) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("messageId", messageId);
		cv.put("messageType", messageType);
		cv.put("apiKey", apikey);
		cv.put("title", title);
		cv.put("icon", icon);
		cv.put("content", content);
		cv.put("customContent", customContent);
		cv.put("appMessageId", appMessageId);
		cv.put("assistField", assistField);
		cv.put("time", time);
		cv.put("count", count);		
		// Matches on apiKey alone, so all messages stored under one key receive the same ids,
		// content and count.
		db.update("wechattable", cv,"apiKey=? ", new String[] { apikey });

	}	

	public void updateReceivedMessageCount(String messageId, String apikey,
			String title, String icon, String content, String appMessageId,
			int count) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// Only identifying text and count are set; messageType, customContent, assistField, time
		// and source stay as stored.
		ContentValues cv = new ContentValues();
		cv.put("messageId", messageId);
		cv.put("apiKey", apikey);
		cv.put("title", title);
		cv.put("icon", icon);
		cv.put("content", content);
		cv.put("appMessageId", appMessageId);
		cv.put("count", count);
		db.update(
				"wechattable",
				cv,
				"apiKey=? and appMessageId=?",
				new String[] { apikey, appMessageId });

	}

	public void deleteReceivedMessage(String apikey,String messageId) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// Rows are matched by messageId alone; every row with that id is removed.
		db.delete("wechattable",
				"messageId=?", new String[] { messageId});
	}

	public List<PushMessageBean> queryAllMessage() {
		List<PushMessageBean> pmlist = new ArrayList<PushMessageBean>();
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// Only rows with time above zero come back, newest first, so a row stored with time 0 or
		// less is never listed. With no rows the list is empty.
		Cursor c = db.query(
				"wechattable",
				new String[] { "messageId", "messageType",
						"apiKey",
						"title",
						"icon",
						"content",
						"customContent",
						"appMessageId",
						"assistField",
						"time",
						"count",
						"source",}, "time > ? ", new String[] { "0"}, null, null,
				"time desc");

		while (c.moveToNext()) {
			PushMessageBean bean = new PushMessageBean();
			// Indexes 0 to 11 follow the order of the projection above; adding or reordering a
			// column there means shifting these reads.
			String messageId = c.getString(0);
			bean.setMessageId(messageId);
			int messageType = c.getInt(1);
			bean.setMessageType(messageType);
			// The apiKey column fills both the apiKey and the packageName fields of the bean.
			String packageName = c.getString(2);
			bean.setApiKey(packageName);
			bean.setPackageName(packageName);
			String title = c.getString(3);
			bean.setTitle(title);
			String icon = c.getString(4);
			bean.setIcon(icon);
			String content = c.getString(5);
			bean.setContent(content);
			String customContentStr = c.getString(6);
			bean.setCustomContent(customContentStr);
			// appMessageId, assistField and time go into a nested CustomContentBean rather than
			// onto the bean itself.
			CustomContentBean customContent = new CustomContentBean();
			String appmessageId = c.getString(7);
			customContent.setAppMessageId(appmessageId);
			String assistField = c.getString(8);
			customContent.setAssistField(assistField);
			long time = c.getLong(9);
			customContent.setTime(time);
			bean.setCustomContentBean(customContent);
			int count = c.getInt(10);
			bean.setCount(count);
			int source = c.getInt(11);
			bean.setSourceType(source);
			pmlist.add(bean);
		}
		c.close();
		return pmlist;
	}

	public int queryByApiKeyAndAppMessageId(String apikey, String appMessageId) {
		int count = 0;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		Cursor c = db.query(
				"wechattable",
				new String[] { "apiKey",
						"count" },
				"apiKey=? and appMessageId=?",
				new String[] { apikey, appMessageId }, null, null,
				"_id desc");

		// Rows arrive highest _id first and each one overwrites count, so the result comes from
		// the last row visited, the lowest _id. Example: rows _id 5 with count 3 and _id 2 with
		// count 0 give -1. No match, or only empty keys, leaves 0, and a stored count of 0 is
		// reported as -1 so it differs from no match.
		while (c.moveToNext()) {
			String key = c.getString(0);
			int result = c.getInt(1);
			if (!TextUtils.isEmpty(key)) {
				if (result == 0) {
					count = -1;
				} else {
					count = result;
				}
			}
		}
		c.close();
		return count;

	}

	/**
	 * Matches on the appMessageId column and returns true when at least one row has that value.
	 */
	public boolean queryByMessageId(String appMessageId) {
		boolean isExit = false;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		Cursor c = db.query(
				"wechattable",
				new String[] { "appMessageId" },
				 "appMessageId=? ",
				new String[] {  appMessageId }, null, null,
				"_id desc");
		if(c.getCount() > 0){
			isExit = true;
			c.close();
		}else{
			c.close();
		}
		return isExit;

	}
	
	public int queryByApiKey(String apiKey) {
		int count = 0;
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		Cursor c = db.query(
				"wechattable",
				new String[] { "apiKey",
						"count" },
				"apiKey=? ",
				new String[] { apiKey }, null, null,
				"_id desc");

		// Same reduction as queryByApiKeyAndAppMessageId but over every row for the key: the
		// lowest-_id row's count wins, 0 means no row, and -1 means a stored count of 0.
		while (c.moveToNext()) {
			String key = c.getString(0);
			int result = c.getInt(1);
			if (!TextUtils.isEmpty(key)) {
				if (result == 0) {
					count = -1;
				} else {
					count = result;
				}
			}
		}
		c.close();
		return count;

	}	

}
