/*
 * Runs nested Looper.loop calls on the current thread and ends each one by throwing an exception
 * out of a message handler. Each loop has its own ExitHandler on a per-thread stack. quitLoop or a
 * timeout sends that handler a message, and its exception unwinds Looper.loop into LoopRunner.run.
 * If the exception belongs to an outer loop while an inner one runs, that handler is only marked,
 * and the marked loops are exited in turn after the inner loop ends.
 */
package com.ellaza.mapdal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Stack;

/**********************************************************/
//说明: 主要处理一些线程间闭锁的同步问题.
//这个类不提供外部使用．
//注意： 不能轻易修改任何一个函数. 否则可能导致JNI端的函数调用失败
/**********************************************************/

final class LoopRunnerManager {
	private static final String TAG = "[LoopRunnerManager]";
	/**
	 * The stack is per thread, so loops on different threads never see each other's handlers.
	 */
	private ThreadLocal<Stack<ExitHandler>> mExitHandlerStack = null;

	private static class ExitAndTimeoutException extends RuntimeException {
		private static final long serialVersionUID = 234553956827285924L;
		private ExitHandler mExitHandler = null;

		public ExitAndTimeoutException(ExitHandler handler, String msg) {
			super(msg);
			this.mExitHandler = handler;
		}
	}

	private static class ExitHandler extends Handler {
		private boolean mIsValid = true;
		private boolean mIsMark = false;
		public ExitHandler() {}

		public void invalidate() {
			mIsValid = false;
		}

		public void mark() {
			mIsMark = true;
		}

		public boolean isMarked() {
			return mIsMark;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mIsValid) {
				// Throwing from handleMessage is what breaks out of Looper.loop, since loop has no
				// other way to return while the queue is open.
				throw new ExitAndTimeoutException(this, "Timeout exit");
			}
		}
	}

	private class LoopRunner {
		private ExitHandler mExitHandler = null;

		public LoopRunner(ExitHandler exitHandler) {
			mExitHandler = exitHandler;
		}

		public void run(long timeout) {
			// Looper.loop is entered again after each foreign exit, so an inner loop keeps running
			// until its own handler fires.
			for (; ;) {
				try {
					//循环
					if (timeout > 0) {
						//设置超时
						mExitHandler.sendEmptyMessageDelayed(0, timeout);
					}
					Looper.loop();
				} catch (ExitAndTimeoutException e) {
					// Example: the stack is [A, B] with B innermost. If A's timeout fires while B
					// loops, A is only marked. When B exits, B is popped, A is found marked and
					// sent a message, and once B's caller returns into A's loop, A exits too.
					if (e.mExitHandler.equals(mExitHandler) == true) {
						Stack<ExitHandler> handlers = mExitHandlerStack.get();
						// Invalidating the handler and removing its pending timeout makes any
						// later message to it harmless.
						mExitHandler.invalidate();//使无效
						mExitHandler.removeMessages(0);
						handlers.pop();
						// The walk stops at the first unmarked handler, so only the marked loops
						// directly above a running one are released.
						for (int i = handlers.size() - 1; i >= 0; --i) {
							ExitHandler handler = handlers.get(i);
							if (!handler.isMarked()) {
								break;
							}
							handler.sendEmptyMessage(0);
						}
						return;

					} else {
						//设置下
						//这里的逻辑是，如果退出控制消息不是属于当前循环的，那么就设置下以便自动退出。
						e.mExitHandler.mark();
					}
				}
			}
		}
	}

	private static class SingleInstanceHolder {
		public static LoopRunnerManager instance = new LoopRunnerManager();
	}

	private LoopRunnerManager() {
		//ThreadLocal机制，每个线程有自己的私有空间．
		mExitHandlerStack = new ThreadLocal<Stack<ExitHandler>>() {
			@Override
			protected Stack<ExitHandler> initialValue() {
				return new Stack<ExitHandler>();
			}
		};
	}

	public static LoopRunnerManager getInstance() {
		return SingleInstanceHolder.instance;
	}

	public void runLoop() {

		if (Looper.myLooper() == null) {
			// Looper.prepare must come before the ExitHandler is created, because a Handler built
			// with no arguments binds to the current thread's Looper.
			Looper.prepare();
		}

		//退出Handler
		ExitHandler exitHandler = new ExitHandler();

		//入栈
		mExitHandlerStack.get().push(exitHandler);
		// A timeout of 0 schedules no delayed message, so this loop ends only through quitLoop.
		new LoopRunner(exitHandler).run(0);
	}

	/**
	 * Returns false at once for a timeout of 0 or less, without looping. Otherwise it blocks until
	 * the timeout in milliseconds or a quitLoop ends the loop, then returns true.
	 */
	public boolean runLoopTimeout(long timeout) {
		boolean ret = false;
		if (timeout > 0) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			ExitHandler exitHandler = new ExitHandler();
			mExitHandlerStack.get().push(exitHandler);
			LoopRunner runner = new LoopRunner(exitHandler);
			runner.run(timeout);
			ret = true;
		}
		return ret;
	}

	/**
	 * Reads the calling thread's stack, so it must run on the looping thread, for example inside a
	 * message handled by the loop. With no loop running, peek throws EmptyStackException.
	 */
	public void quitLoop() {
		//退出当前Looper循环
		mExitHandlerStack.get().peek().sendEmptyMessage(0);
	}
}
