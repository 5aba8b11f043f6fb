/*
 * Returns one cached handler per message type, creating it on the first request for that type with
 * the given context.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ellaza.pushservice.mapbarpush.constants.MessageType;

import java.util.HashMap;

public  class MessageHandleFactory {

//	保存处理消息
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, BaseMessageHandle> mMessageMap = new HashMap<Integer, BaseMessageHandle>();

	public static BaseMessageHandle createMessageHandle(Context context,
			int messageType) {
		// The map is static, so a handler keeps the context from the first call for its type.
		BaseMessageHandle messageHandle =  mMessageMap.get(messageType);
		if(messageHandle == null){
			switch (messageType) {
			case MessageType.NOTICE: // 通知消息
				messageHandle = new NoticeMessageHandle(context);
				break;
			case MessageType.INFORMATION: // 透传消息
				messageHandle = new InfomationMessageHandle(context);
				break;
			case MessageType.MULTIMEDIA: // 富媒体消息
				messageHandle = new MultimediaMessageHandle(context);
				break;
		}
			
			// An unknown type leaves messageHandle null; that null is cached and returned, so
			// callers receive null.
			mMessageMap.put(messageType, messageHandle);
		}
		return messageHandle;
	}
}
