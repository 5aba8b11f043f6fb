/*
 * Singleton that joins the WeLinkMuController session and the WeChatMonitor to one launcher
 * listener. The controller reports state, debug text and data, which are passed straight on; the
 * monitor reports events, the foreground package and touch points, which are translated or handed
 * to the controller. startWeLink registers this object as the monitor's listener, so monitor
 * callbacks only arrive after it has run; destroy resets the controller and stops the monitor. The
 * listener is a plain field and every callback checks it for null, so anything reported before it
 * is set is dropped.
 */
package com.meldeza.android.welink.muapi;

import android.content.Context;

import com.ellaza.im.NewsRemind;
import com.ellaza.im.PointInfo;
import com.ellaza.im.WeChatMonitor;
import com.meldeza.android.welink.control.WeLinkMuController;
import com.meldeza.android.welink.control.WelinkCode;
import com.meldeza.android.welink.model.MsgInfo;

import java.util.ArrayList;

/**
 * The launcher's front over the phone side of the WeLink session (one per application).
 */
public class WLMuManager implements WeLinkMuController.WeLinkListener, WeChatMonitor.MonitorListener {

	private static WLMuManager instance;

	private Context context;
	private WeLinkMuController controller;
	private WLMuHelperListener listener;

	private WLMuManager(Context context) {
		this.context = context;
		this.controller = new WeLinkMuController(context, this);
	}

	public static synchronized WLMuManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton never holds an Activity;
			// later calls ignore their context argument.
			instance = new WLMuManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setOnWLMuHelperListener(WLMuHelperListener listener) {
		this.listener = listener;
	}

	public void startWeLink() {
		controller.start();
		WeChatMonitor.getInstance().setListener(this);
		// Monitor files go under the app's private files directory.
		WeChatMonitor.getInstance().start(context, context.getFilesDir().getAbsolutePath());
	}

	public void stopWeLink() {
		controller.exit();
	}

	public void destroy() {
		controller.reset();
		WeChatMonitor.getInstance().stop();
	}

	public void sendData(String json) {
		controller.sendMessage(json);
	}

	/** The head unit's WeLink engine version, null until a head unit has asked for WeLink. */
	public String getEngineVersion() {
		return controller.getWlVersion();
	}

	/** Takes WeChat off the session's app list. */
	public void disableMM() {
		controller.clearApps();
	}

	public String getTopAppPackageName() {
		return controller.getForegroundPackage();
	}

	public void startReplyMsg(MsgInfo info) {
		controller.sendMsgDelayed(info, null);
	}

	public void endReplyMsg(int type) {
		controller.clearMsgFlag(type);
	}

	/** A message read from a notification: prompted on the head unit and handed to the launcher. */
	public void receiveMsg(NewsRemind remind) {
		MsgInfo info = MsgInfo.fromRemind(remind);
		controller.sendMsg(info);
		if (listener != null) {
			listener.onMsgReceive(info);
		}
	}

	@Override
	public void onStateChanged(int state, Object obj) {
		if (listener != null) {
			listener.onStateChanged(state, obj);
		}
	}

	@Override
	public void onDebugText(String text) {
		if (listener != null) {
			listener.onDebugText(text);
		}
	}

	@Override
	public void onDataReceive(String message) {
		if (listener != null) {
			listener.onDataReceive(message);
		}
	}

	@Override
	public void onEvent(int event, Object info) {
		// Only event 2 with a false payload becomes an error; other events, or a true payload, are
		// ignored.
		if (event == 2 && Boolean.FALSE.equals(info) && listener != null) {
			listener.onError(WelinkCode.MSG_SERVICE_UNAVAILABLE, null);
		}
	}

	@Override
	public void onTopPackage(String name) {
		controller.onTopPackage(name);
	}

	@Override
	public void onDrawPoints(ArrayList<PointInfo> points, int delay) {
		if (listener != null) {
			// Each point becomes its own touch callback, in list order, with the point's tag
			// passed as the action.
			for (PointInfo p : points) {
				listener.onTouchReceive(p.getX(), p.getY(), p.getTag());
			}
		}
	}
}
