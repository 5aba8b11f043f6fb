/*
 * Sorts each broadcast by action through a fixed else-if chain and forwards it. Command results
 * and screen changes go to MainActivity, forwarded keys go to the open SettingPage, and media keys
 * become music commands. Bluetooth changes update MainActivity's two static connection flags
 * before checkBTstatus runs.
 */
package com.ellaza.meldeza.launcher.provider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.SettingPage;

/**
 * Receiver that MainActivity registers at run time: command results of the sibling apps, media
 * buttons, screen and Bluetooth state, and the knob keys MainActivity re-broadcasts (for SettingPage).
 */
public class CommandReceive extends BroadcastReceiver {
	private MainActivity activity;

	public CommandReceive(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		// Matches every action with this prefix and suffix, whatever sits between them; the extra
		// carries the command data.
		if (action.startsWith("com.meldeza.action.") && action.endsWith("COMMAND_RESULT")) {
			activity.onCommandReceive(intent.getStringExtra("com.meldeza.extra.COMMAND_DATA"), true);
		} else if ("com.meldeza.action.OS_COMMAND_SEND".equals(action)) {
			if (SettingPage.getInstance() != null) {
				SettingPage.getInstance().onKeyReceve(intent);
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			activity.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			activity.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			activity.onUserPresent();
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down is acted on, so one press that arrives as a down and an up event sends
			// one command, not two.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			switch (event.getKeyCode()) {
			// Previous, play/pause and next map to 0, 1 and 2; other keys are ignored.
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				activity.sendMusicBroadcast(0);
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				activity.sendMusicBroadcast(1);
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				activity.sendMusicBroadcast(2);
				break;
			default:
				break;
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Only the off state matters here: both flags are cleared and checkBTstatus gets no
			// device.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				MainActivity.BluetoothIsConnectA2dp = false;
				MainActivity.BluetoothIsConnectHeadset = false;
				activity.checkBTstatus(null);
			}
		} else if (action.endsWith("profile.action.CONNECTION_STATE_CHANGED")) {
			boolean connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED;
			if (action.startsWith("android.bluetooth.a2dp")) {
				MainActivity.BluetoothIsConnectA2dp = connected;
			} else {
				MainActivity.BluetoothIsConnectHeadset = connected;
			}
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The device is passed while either profile is still connected, otherwise null. For
			// example, if A2DP drops while the headset stays connected, the flags become false and
			// true and this intent's device is passed.
			activity.checkBTstatus(MainActivity.BluetoothIsConnectA2dp || MainActivity.BluetoothIsConnectHeadset ? device : null);
		}
	}
}
