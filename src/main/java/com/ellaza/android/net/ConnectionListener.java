/*
 * Callback with the same shape as a broadcast receiver's onReceive, taking the context and the
 * intent.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;

public interface ConnectionListener {
	void onReceive(Context context, Intent intent);
}
