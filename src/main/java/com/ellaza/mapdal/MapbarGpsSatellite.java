/*
 * Satellite readings set once by the constructor; there are no setters, so changing a value means
 * creating a new instance.
 */
package com.ellaza.mapdal;

/**
 * 外部GPS源的卫星状态，见{@link GpsTracker#onSatelliteStatusChanged}。
 */
public final class MapbarGpsSatellite {
	private int mPrn;
	private float mElevation;
	private float mAzimuth;
	private float mSnr;

	public MapbarGpsSatellite(int prn, float elevation, float azimuth, float snr) {
		mPrn = prn;
		mElevation = elevation;
		mAzimuth = azimuth;
		mSnr = snr;
	}

	public int getPrn() {
		return mPrn;
	}

	public float getElevation() {
		return mElevation;
	}

	public float getAzimuth() {
		return mAzimuth;
	}

	public float getSnr() {
		return mSnr;
	}
}
