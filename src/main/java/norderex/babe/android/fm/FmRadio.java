/*
 * Declares the FM/AM radio control API with band, direction and audio-mode codes, but no method
 * has an effect: the constructor keeps neither argument, commands return false, queries return
 * fixed defaults, and list getters return null. The class holds no fields, so no call changes what
 * a later call returns.
 */
package norderex.babe.android.fm;

import android.content.Context;

public class FmRadio {

    /** Unknown band **/
    public static final int    BAND_UNKNOWN                      = 0x5B;
    /** FM1 band **/
    public static final int    BAND_FM1                        = 0x63;
    /** FM2 band **/
    public static final int    BAND_FM2                        = 0x0B;
    /** FM3 band **/
    public static final int    BAND_FM3                        = 0x03;

    /** AM1 band **/
    public static final int    BAND_AM1                        = 0x49;
    /** AM2 band **/
    public static final int    BAND_AM2                        = 0x19;

    /** Unknown preset **/
    public static final int    PRESET_UNKNOWN                  = 0x00;

          
    /**
     * Codes for the direction argument of rxSeekFrequency and rxSeekPreset; both methods ignore
     * it.
     */
    public static final int DIRECTION_NEGATIVE		= 0x59;
    public static final int DIRECTION_POSITIVE		= 0x3a;

    
    /** Mono audio mode **/
    public static final int    AUDIO_MODE_MONO               = 0x3db;
    /** Stereo audio mode **/
    public static final int    AUDIO_MODE_STEREO             = 0x3da;
    
    
	/**
	 * Nothing in this class calls these methods, since the constructor drops the listener.
	 */
	public interface ServiceListener {
		
		void onServiceDisconnected();
		
		void onServiceConnected();
		
	}
	
    public FmRadio(Context ctx, ServiceListener listener) {
    	
    }
	
	public synchronized void close() {
		
	}
	
	public boolean rxIsSeekOn() {
		return false;
	}
	
	public boolean rxIsPreviousSearchOn() {
		return false;
	}
	
	public boolean rxIsAutoStorePresetOn() {
		return false;
	}
	
	public boolean rxIsEnabled() {
		return false;
	}
	
	public boolean rxEnable() {
		return false;
	}
	
	public boolean rxDisable() {
		return false;
	}
	
	/**
	 * The band is not stored, so rxGetCurrentBand still reports BAND_UNKNOWN after this call.
	 */
	public boolean rxSetBand(int band) {
		return false;
	}
	
	public int rxGetCurrentBand() {
		return BAND_UNKNOWN;
	}
	
	public int rxGetCurrentPreset() {
		return PRESET_UNKNOWN;
	}
	
	public int rxGetAudioMode() {
		return AUDIO_MODE_MONO;
	}
	
	/**
	 * Returns null rather than an empty array, so callers must check before reading its length.
	 */
	public int[] rxGetFrequencyList() {
		return null;
	}
	
	public int rxGetMaxPresetStations() {
		return 0;
	}
	
	public boolean rxSavePreset(int freq) {
		return false;
	}
	
	public boolean rxMoveToPreset(int position) {
		return false;
	}

	public boolean rxStartPresetScan() {
		return false;
	}
	
	public boolean rxStopPresetScan() {
		return false;
	}
	
    public boolean rxStartAutoScan() {
    	return false;
    }
    
    public boolean rxStopAutoScan() {
    	return false;
    }
    
    /**
     * Ignores freq; rxGetTunedFrequency stays 0.
     */
    public boolean rxTuneFrequency(int freq) {
    	return false;
    }
    
    public int rxGetTunedFrequency() {
		return 0;
	}
    
    public boolean rxSeekFrequency(int direction) {
    	return false;
    }
    
    public boolean rxSeekPreset(int direction) {
    	return false;
    }
    
    public int[] rxGetRadioStationList() {
    	return null;
    }
    
    public boolean rxSetDistantRadioChannel() {
    	return false;
    }
    
    /**
     * Neither channel setter affects rxIsLocalMode, which returns false either way.
     */
    public boolean rxSetLocalRadioChannel() {
    	return false;
    }
    
    public boolean rxIsLocalMode() {
    	return false;
    }

}
