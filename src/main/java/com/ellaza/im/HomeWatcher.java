/*
 * Turns the system's close-system-dialogs broadcast into Home and recent-apps callbacks. The
 * constructor builds one receiver and a filter for that single action. register() and unregister()
 * attach and detach that receiver on the stored context, and setListener() chooses who is told.
 * Each broadcast is sorted by its "reason" extra: "homekey" calls onHomeKey(), "recentapps" calls
 * onRecentKey(), and any other reason is only logged.
 */
package com.ellaza.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeReceiver receiver;
    private HomeListener listener;

    public HomeWatcher(Context context) {
        this.context = context;
        receiver = new HomeReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public final void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public final void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so calls must pair with an earlier register().
     */
    public final void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public interface HomeListener {

        public void onHomeKey();

        public void onRecentKey();
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    Log.i("HomeWatcher", "action:" + action + ",reason:" + reason);
                    // The listener is read when each broadcast arrives, so setListener() may come
                    // before or after register(). With no listener the reason is still logged.
                    if (listener != null) {
                        if (reason.equals("homekey")) {
                            listener.onHomeKey();
                        } else if (reason.equals("recentapps")) {
                            listener.onRecentKey();
                        }
                    }
                }
            }
        }
    }

}
