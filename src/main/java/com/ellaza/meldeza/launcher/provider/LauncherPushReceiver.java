/*
 * Turns push-service messages into stored entries. The custom content is parsed into a
 * CustomContentBean and, when it has an app message id, written through MessageEngine with the
 * title and description. Clicks, permissions and tag callbacks are accepted and ignored.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.meldeza.launcher.bean.CustomContentBean;
import com.ellaza.meldeza.launcher.util.PushMessageParser;
import com.ellaza.pushservice.mapbarpush.receiver.MessagePushReceiver;

/**
 * The launcher's receiver of the push service: an information message (push type 2) whose custom
 * content carries appMessageId, assistField and time is kept in the message store, unread.
 */
public class LauncherPushReceiver extends MessagePushReceiver {

	@Override
	public void onMessageReceived(Context context, String title, String description, String customcontent) {
		CustomContentBean bean = PushMessageParser.jsonParser(customcontent);
		// A payload that cannot be parsed, or one without appMessageId, is dropped without being
		// stored.
		if (bean == null || bean.getAppMessageId() == null) {
			return;
		}
		// The app message id is passed twice, and the raw custom content is stored alongside the
		// parsed assistField and time.
		new MessageEngine(context).insertReceivedMessage(bean.getAppMessageId(), 2, context.getPackageName(), title,
				"", description, customcontent, bean.getAppMessageId(), bean.getAssistField(), bean.getTime(), 2, 1, 1);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customcontent) {
	}

	@Override
	public void onSetPermission(Context context, String tag, int responseCode, String result) {
	}

	@Override
	public void onSetTag(Context context, String tag, int responseCode, String result) {
	}

	@Override
	public void onDeleteTag(Context context, String tag, int responseCode, String result) {
	}

	@Override
	public void onGetTags(Context context, String tag, int responseCode, String result) {
	}
}
