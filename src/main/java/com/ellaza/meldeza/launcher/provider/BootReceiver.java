/*
 * Keeps the stored update list in step with installs: the receiver edits the list saved under
 * "shared_app_update_list", then notifies the page listener and the detail page.
 */
package com.ellaza.meldeza.launcher.provider;

import java.util.ArrayList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.view.APPUpdateDetailPage;

/**
 * When an app is installed or replaced, drops it from the stored update list and tells the
 * update page to reload that list and the detail page to grey its buttons.
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Static and single, so a later setListener replaces the earlier one, and setting null stops
	 * the notifications.
	 */
	private static InstallListener listener;

	public interface InstallListener {
		void onInstalled();
	}

	public static void setListener(InstallListener installListener) {
		listener = installListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			return;
		}
		// The data URI of a package broadcast has the form package:<name>, so its scheme-specific
		// part is the bare package name.
		String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		ArrayList<APPVersionUpdateBean> list = (ArrayList<APPVersionUpdateBean>) sp.readObject(
				"shared_app_update_list", null);
		if (list != null && pkg != null) {
			// Walks backwards so that removing entry i does not shift the entries still to be
			// checked.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (pkg.equals(list.get(i).getPackage_name())) {
					list.remove(i);
				}
			}
			sp.saveObject("shared_app_update_list", list);
		}
		// The listener and the detail page are told even when nothing was removed or no package
		// name arrived.
		if (listener != null) {
			listener.onInstalled();
		}
		APPUpdateDetailPage.whenInstallEnd(pkg, context);
	}
}
