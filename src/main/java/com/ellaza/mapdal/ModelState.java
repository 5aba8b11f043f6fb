/*
 * Runs a nested message loop on the calling thread: begin blocks inside Looper.loop until end
 * posts a message whose handler throws, and the catch in begin leaves the loop. A matched begin
 * and end bring both counts back to zero.
 */
package com.ellaza.mapdal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ModelState {
	
	private static final String TAG = "[ModelState]";
	
	private static final class ModelStateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			throw new RuntimeException();
		}
	}
	
	private ModelStateHandler mHandler = null;
	private int mBeginCount = 0;
	private int mEndCount = 0;
	
	public ModelState() {
		mBeginCount = 0;
		mEndCount = 0;
	}
	
	public void begin() {
		if (mBeginCount == mEndCount) {
			try {
				mHandler = new ModelStateHandler();
				Looper.loop();
			} catch (RuntimeException e) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
		mEndCount--;
		mBeginCount++;
	}
	
	public void end() {
		mEndCount++;
		mBeginCount--;
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}
}
