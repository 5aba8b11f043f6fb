/*
 * Drives an FM/AM radio panel. Clicks on the previous, next and band buttons enable the receiver
 * if needed, then seek or switch band. updateRadio redraws the frequency text when the radio
 * service connects and whenever a FREQUENCY_TUNED broadcast arrives. The broadcast receiver
 * registered in the constructor stays registered until onDestroy is called.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import norderex.babe.android.fm.FmRadio;

import com.meldeza.welink.gw.launcher.R;

public class FmRadioManager implements FmRadio.ServiceListener, View.OnClickListener {

	private FmRadio fmRadio;
	private View view;
	/**
	 * Created with the object so that the constructor registers, and onDestroy unregisters, the
	 * same instance.
	 */
	private MReceive receiver = new MReceive();

	public FmRadioManager(Context context, View v) {
		view = v;
		fmRadio = new FmRadio(context, this);
		view.findViewById(R.id.btn_fm_prev).setOnClickListener(this);
		view.findViewById(R.id.btn_fm_next).setOnClickListener(this);
		view.findViewById(R.id.btn_fm_am).setOnClickListener(this);
		view.findViewById(R.id.tv_frequency).setOnClickListener(this);

		// register broadcast for some configuration change

		IntentFilter filter = new IntentFilter();
		filter.addAction("fm.rx.intent.action.FREQUENCY_TUNED");
		filter.addAction("fm.rx.intent.action.BAND_CHANGED");

		context.registerReceiver(receiver, filter);

	}

	public void onDestroy(Context context) {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Reads the band and tuned frequency from the radio and writes them into two text views. An FM
	 * value is divided by 100, so 10170 shows as "FM 101.7" with MHZ, while an AM value is shown
	 * unchanged with KHZ.
	 */
	public void updateRadio() {
		boolean isAM = isAM();
		String fm_station = isAM ? "AM " : "FM ";
		if (isAM) {
			((TextView) view.findViewById((R.id.tv_fmhz))).setText("KHZ");
			fm_station += fmRadio.rxGetTunedFrequency();
		} else {
			((TextView) view.findViewById((R.id.tv_fmhz))).setText("MHZ");
			fm_station += fmRadio.rxGetTunedFrequency() / 100.0;
		}

		((TextView) view.findViewById(R.id.tv_frequency)).setText(fm_station);
	}

	private boolean isAM() {
		boolean isAM = false;
		switch (fmRadio.rxGetCurrentBand()) {
		// Bands AM2 and AM1 count as AM; every other band value is treated as FM.
		case FmRadio.BAND_AM2:
		case FmRadio.BAND_AM1:
			isAM = true;
			break;
		default:
			isAM = false;
			break;
		}
		return isAM;
	}

	private class MReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"fm.rx.intent.action.FREQUENCY_TUNED")) {
				updateRadio();
			}
		}
	}

	@Override
	public void onServiceConnected() {
		updateRadio();

	}

	@Override
	public void onServiceDisconnected() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fm_prev:
			// Each seek or band change first enables the receiver, so a click still works when the
			// radio was off.
			if (!fmRadio.rxIsEnabled()) {
				fmRadio.rxEnable();
			}
			fmRadio.rxSeekFrequency(FmRadio.DIRECTION_NEGATIVE);
			break;
		case R.id.btn_fm_next:
			if (!fmRadio.rxIsEnabled()) {
				fmRadio.rxEnable();
			}
			fmRadio.rxSeekFrequency(FmRadio.DIRECTION_POSITIVE);
			break;
		case R.id.btn_fm_am:
			if (!fmRadio.rxIsEnabled()) {
				fmRadio.rxEnable();
			}
			// The band button toggles: from AM it sets band FM1, from FM band AM1.
			if (isAM()) {
				fmRadio.rxSetBand(FmRadio.BAND_FM1);
			} else {
				fmRadio.rxSetBand(FmRadio.BAND_AM1);
			}
			break;
		}

	}

	/**
	 * enable true enables the receiver and false disables it; each branch calls only when the state
	 * differs.
	 */
	public void changeFm(boolean enable) {
		if (enable) {
			if (!fmRadio.rxIsEnabled()) {
				fmRadio.rxEnable();
			}

		} else {
			if (fmRadio.rxIsEnabled()) {
				fmRadio.rxDisable();
			}
		}

	}
}
