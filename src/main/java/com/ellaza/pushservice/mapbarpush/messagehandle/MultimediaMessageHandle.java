/*
 * Handler for multimedia messages whose handleMessage ignores the intent and does nothing.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle;

import android.content.Context;
import android.content.Intent;

/*
 * 富媒体消息的处理
 * 
 */
public class MultimediaMessageHandle extends BaseMessageHandle {
	
	public MultimediaMessageHandle(Context context){
		super(context);
	}
	
	@Override
	public void handleMessage(Intent messageIntent) {
		
		
	}
	
	

}
