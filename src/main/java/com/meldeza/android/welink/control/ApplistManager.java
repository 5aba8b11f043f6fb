/*
 * Polls the foreground package on a background thread and checks it against the allowed list in
 * mApps, reporting each result to the ApplistHelperListener. A package on the list brings back the
 * 20 ms poll and a "[1]" status. Other packages get a "[5]" status, or a single pause message when
 * the applist is disabled. Settings and launcher packages in mAuthApps get a short grace period
 * before they count as leaving. start() must run before setApps(), because only setApps() launches
 * the thread, and only when isRunning is already true. stop(true) ends the loop. The caller and
 * the poll thread share plain fields such as isRunning, isWX, isRunApplist, isPause and mApps.
 */
package com.meldeza.android.welink.control;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ApplistManager {

	private ActivityManager mActivityManager;
	private boolean isRunning = false;
	private ApplistHelperListener mApplistHelperListener;
	private CheckTopAppRunnable mCheckTopAppRunner;
	/**
	 * Sleep between polls, in milliseconds. checkTopApp raises it to 200 during the grace period
	 * and sets it back to 20 when a listed app comes to the front.
	 */
	private long mIntervalTime = 20L;
	private ArrayList<String> mApps;
	private ArrayList<String> mOrigApps = new ArrayList();
	/**
	 * Packages that may briefly take the foreground without counting as leaving the list:
	 * settings, plus every HOME activity package added by getLauncherPackageName.
	 */
	private ArrayList<String> mAuthApps = new ArrayList<String>();
	private Context mContext;
	/**
	 * Remembers that the last foreground app was off the list. This lets a resume or pause message
	 * go out once per transition, not on every poll.
	 */
	private boolean isPause = false;
	private String lastAppName = "";
	private String mLastAppName = "";

	private boolean isWX = false;
	private boolean isRunApplist = true;
	private String mMMAppPackageName = "com.tencent.mm";
	/**
	 * Counts consecutive polls spent on an mAuthApps package. It caps the grace period at five
	 * polls.
	 */
	private int authAppChecks = 0;

	public ApplistManager(Context context, ApplistHelperListener listener) {
		this.mContext = context;
		this.mApplistHelperListener = listener;
		this.mActivityManager = ((ActivityManager) this.mContext
				.getSystemService(Context.ACTIVITY_SERVICE));
		this.mOrigApps.add(mMMAppPackageName);
		// Called only for its side effect of filling mAuthApps with launcher packages; the
		// returned name is ignored here.
		getLauncherPackageName(context);
		mAuthApps.add("com.android.settings");
	}

	/**
	 * 监听外部传递过来的相关消息
	 */
	public interface ApplistHelperListener {

		public void onTopPackage(String pkg);// 顶层activity数据

		public void onLastApp(String appName);// 上次的app名称

		public void onCheckStart();// 检测之前

		public void onStopped();// 返回停止标志

		public void onLog(String msg);// log 输出

		public String getForegroundPackage();// 获取当前的任务运行包名

		public void sendMessage(String msg);// 发送消息

		public void updateStatus(boolean foreground, boolean visible, String packageName);// 输出状态
	}

	/**
	 * Each instance has its own running flag. Cancelling an old runner therefore stops only that
	 * thread, even after runForTopApp has started a new one.
	 */
	private class CheckTopAppRunnable implements Runnable {

		private boolean running = false;

		public CheckTopAppRunnable() {
			this.running = true;
		}

		public final void cancel() {
			this.running = false;
		}

		public void run() {

			if ((ApplistManager.this.isRunning) && (this.running)) {
				// The loop checks both flags each pass. Clearing either one ends the thread after
				// at most one more checkTopApp and one sleep.
				while ((ApplistManager.this.isRunning) && (this.running)) {
					// Exceptions from a single poll are swallowed, for example an empty
					// running-task list, so one failed check does not kill the polling thread.
					try {
						ApplistManager.this.checkTopApp();
					} catch (Exception localException1) {
					}
					try {
						// mIntervalTime is read fresh each pass, so changes made by checkTopApp
						// take effect on the next sleep.
						Thread.sleep(ApplistManager.this.mIntervalTime);
					} catch (Exception localException2) {
					}
				}
			}
		}
	}

	private void checkTopApp() {

		// While isWX is set, polling keeps running but reports nothing. The status shown by
		// pauseForWeChat stays in place until isWX is cleared.
		if (this.isWX || this.mApplistHelperListener == null) {

			return;
		}
		if ((this.mApps == null) || (this.mApps.isEmpty()))// 如果本地包名为空情况下
		{
			mApplistHelperListener.updateStatus(false, true, "null");
			return;
		}

		String topPackage = "";
		// Above KITKAT_WATCH (API 20), the listener's getForegroundPackage is tried first.
		// getRunningTasks is used only when it returns empty or the text "null".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			this.mApplistHelperListener.onCheckStart();
			topPackage = this.mApplistHelperListener.getForegroundPackage();
			if ((TextUtils.isEmpty(topPackage)) || (topPackage.equals("null"))) {
				topPackage = this.mActivityManager
						.getRunningTasks(1).get(0).topActivity
						.getPackageName();
			}
		} else {
			topPackage = this.mActivityManager
					.getRunningTasks(1).get(0).topActivity.getPackageName();
		}
		this.mApplistHelperListener.onTopPackage(topPackage);
		// A listed package resets the interval and the grace counter. It also becomes the last
		// app, except for the com.meldeza.welink.aitalk package.
		if (this.mApps.contains(topPackage)) {

			mIntervalTime = 20L;
			authAppChecks = 0;
			if (!"com.meldeza.welink.aitalk".equals(topPackage)) {
				mLastAppName = topPackage;
				this.mApplistHelperListener.onLastApp(mLastAppName);
			}

			if (isRunApplist) {

				mApplistHelperListener.updateStatus(true, false, topPackage + "[1]");
				isPause = false;
			} else {
				mApplistHelperListener.updateStatus(false, false, "");
				// With the applist disabled, a resume message is sent only if the previous state
				// was paused, so staying on a listed app sends it once.
				if (isPause) {
					this.mApplistHelperListener
							.sendMessage(DeviceIdentity.buildResumeMessage(topPackage));
					isPause = false;
				}

			}
		} else {
			if (this.mAuthApps.contains(topPackage)) {
				// Example: on a launcher, polls with counter values 0 to 4 return silently at 200
				// ms each, about one second in total. The sixth poll resets the counter and falls
				// through as an off-list app.
				if (authAppChecks < 5) {
					mIntervalTime = 200L;
					authAppChecks++;
					return;
				} else {
					authAppChecks = 0;
				}
			}
			lastAppName = topPackage;
			if (isRunApplist) {
				mApplistHelperListener.updateStatus(false, true, topPackage + "[5]");
				isPause = true;
			} else if (!isPause) {
				this.mApplistHelperListener.sendMessage(DeviceIdentity
						.buildPauseMessage(topPackage));
				isPause = true;
			}
		}
	}

	/**
	 * Picks the first IMPORTANCE_FOREGROUND process whose processState, read by reflection, equals
	 * 2, and returns its process name. Returns null when no process matches.
	 */
	public static String getCurrentPkgName(Context context) {
		String pkgName = null;
		Field field = null;
		try {
			field = RunningAppProcessInfo.class
					.getDeclaredField("processState");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		RunningAppProcessInfo currentProcess = null;
		for (RunningAppProcessInfo process : processes) {
			if (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				continue;
			}

			Integer state = null;
			try {
				// If the reflective lookup failed, field is null. The exception is caught here,
				// state stays null, and that process is skipped.
				state = field.getInt(process);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// process state 2 is the top process state
			if (state != null
					&& state == 2) {
				currentProcess = process;
				break;
			}
		}

		if (currentProcess != null) {
			pkgName = currentProcess.processName;

		}
		return pkgName;
	}

	private void runForTopApp() {
		if (this.isRunning) {
			if (this.mCheckTopAppRunner != null) {
				// Cancels the previous runner before replacing it, so repeated setApps calls leave
				// only one polling thread active.
				this.mCheckTopAppRunner.cancel();
			}
			this.mCheckTopAppRunner = null;
			this.mCheckTopAppRunner = new CheckTopAppRunnable();
			new Thread(this.mCheckTopAppRunner, "AppListCheckTopAppThread")
					.start();
		}
	}

	/**
	 * Marks the top-app check as running if it is not running yet.
	 */
	final void start() {

		// Only sets flags and clears isWX; no thread is started until setApps runs.
		if (!this.isRunning) {
			isWX = false;
			this.isRunning = true;
		}
	}

	/**
	 * mApps is null until setApps is called, so setApps must come first. The list is shared with
	 * the caller who passed it in.
	 */
	final void addApp(String packageName) {

		this.mApps.add(packageName);
	}

	/**
	 * Stores the caller's list itself, not a copy. Later changes by either side are seen by the
	 * poll thread. Restarts polling when isRunning is set.
	 */
	final void setApps(ArrayList<String> mApps) {
		this.mApps = mApps;
		runForTopApp();
	}

	/**
	 * Only true has any effect. It clears isRunning, cancels the runner and notifies onStopped. A
	 * false argument does nothing.
	 */
	final void stop(boolean isStop) {

		if (isStop) {
			this.isRunning = false;
			if (this.mCheckTopAppRunner != null) {
				this.mCheckTopAppRunner.cancel();
			}
			this.mCheckTopAppRunner = null;
			this.mApplistHelperListener.onStopped();
		}
	}

	/**
	 * Shows the mMMAppPackageName package as the status, then sets isWX so checkTopApp returns at
	 * once until the matching resume call clears it.
	 */
	final void pauseForWeChat() {

		mApplistHelperListener.updateStatus(false, false, mMMAppPackageName);
		isWX = true;
	}

	final void resumeFromWeChat() {

		isWX = false;

	}

	final void enableApplist() {
		isRunApplist = true;
	}

	/**
	 * 输出log语句
	 * 
	 * @param debugMsg
	 */
	public void debug(String debugMsg) {
		if (this.mApplistHelperListener != null) {
			this.mApplistHelperListener.onLog(debugMsg + "\n");
		}
	}

	/**
	 * Clearing isPause here means the next off-list poll sends a pause message, even if the app
	 * was already off-list when the applist was disabled.
	 */
	final void disableApplist() {
		isRunApplist = false;
		isPause = false;
	}

	/**
	 * Returns the live list held in mApps, or null before setApps.
	 */
	final ArrayList<String> getApps() {
		return this.mApps;
	}

	final void removeWeChatOrigin() {

		this.mOrigApps.remove(mMMAppPackageName);

	}

	/**
	 * Adds the package of every activity that answers the HOME intent to mAuthApps. Returns the
	 * last package found, or an empty string when there is none.
	 */
	public String getLauncherPackageName(Context context) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = "";
		for (int i = 0;; i++) {
			if (i >= homeActivities.size()) {
				return packageName;
			}
			packageName = homeActivities.get(i).activityInfo.packageName;
			mAuthApps.add(packageName);
		}
	}
}
