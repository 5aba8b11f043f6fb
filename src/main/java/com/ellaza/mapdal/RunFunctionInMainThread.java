package com.ellaza.mapdal;

import android.os.Message;

/**
 * 运行某一个函数在主线程是这个类的设计目的。<br/>
 */
final class RunFunctionInMainThread {
	private static final String TAG = "[RunFunctionInMainThread]";
	/**
	 * 流程是否已经执行到下一步
	 */
	protected boolean mNotified = false;
	/**
	 * 返回值
	 */
	private int mReturnValue = 0;
	/**
	 * 是否在JAVA层中
	 */
	private boolean mInJava = false;
	/**
	 * 构造，默认在native层中的调用
	 */
	RunFunctionInMainThread() {
		this.mNotified = false;
		this.mReturnValue = 0;
		this.mInJava = false;
	}
	/**
	 * 构造，可以指定在JAVA层或者native层中的调用
	 * @param inJava	是否在JAVA层中运行
	 */
	RunFunctionInMainThread(boolean inJava) {
		this.mNotified = false;
		this.mReturnValue = 0;
		this.mInJava = inJava;
	}
	
	/**
	 * This blocks until the main thread sets mNotified and notifies. It must not be called from
	 * the main thread itself, because that thread would then wait on work only it can run.
	 */
	protected int sendToMainThread(Object object, Object extras) {
		if (mInJava) {
			Message msg = new Message();
			Object[] objs = new Object[3];
			objs[0] = object;
			objs[1] = extras;
			objs[2] = this;
			msg.obj = objs;
			
			NativeEnv.sendRunInMainThreadMessageInJava(msg);
	
			boolean interrupted = false;
			synchronized (this) {
				// mNotified is checked under the lock, so a notify that lands before the wait
				// is not missed. An interrupt does not end the wait, since the main thread still
				// runs the work; it is restored once the result is in.
				while (!mNotified) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						interrupted = true;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		} else {
			// In native mode, object must be the long[] of a function pointer and an argument
			// pointer.
			long[] params = (long[]) object;
			sendToMainThread(params);
		}
		
		return this.mReturnValue;
	}
	
	/**
	 * 将当前运行在native的函数发送到主线程运行
	 * @param params	第一个参数为native函数指针，第二个为native函数所需要的参数的指针（一般为自定义的native结构体）
	 * @return 函数运行的返回值
	 */
	protected int sendToMainThread(long[] params) {
		Message msg = new Message();
		Object[] objs = new Object[2];
		objs[0] = params;
		objs[1] = this;
		msg.obj = objs;
		
		NativeEnv.sendRunInMainThreadMessage(msg);

		boolean interrupted = false;
		synchronized (this) {
			while (!mNotified) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		
		return this.mReturnValue;
	}
	/**
	 * 获取native函数运行返回值
	 * @return 返回值
	 */
	protected int getReturnValue(){
		return this.mReturnValue;
	}
	/**
	 * 设置手动运行native函数的返回值
	 * @param returnValue	返回值
	 */
	protected void setReturnValue(int returnValue) {
		this.mReturnValue = returnValue;
	}
}
