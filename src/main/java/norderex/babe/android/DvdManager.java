/*
 * Facade for a disc player unit that declares broadcast action names, state and mode codes, and a
 * command and query API, but every method body is empty or returns a fixed value. Instances come
 * only from getInstance, since the constructor is private. Queries return null, -1, 1, 0 or
 * PLAY_STATE_IDLE without reaching any device, and command methods ignore their arguments, so
 * callers must handle null objects and lists.
 */
package norderex.babe.android;

import java.util.List;

public class DvdManager {
	
	/**
	 * Synchronized, yet each call builds a fresh instance rather than returning a shared one, so
	 * no two callers hold the same object; no state is kept in them anyway.
	 */
	public static synchronized DvdManager getInstance() {
		return new DvdManager();
	}
	
	/**
     * Broadcast Action: The mcu response the firmware version of itself.
     */
	
	public static final String ACTION_DVD_VERSION_INFO = "com.norderex.intent.action.DVD_VERSION_INFO";
	
	/**
     * Broadcast Action: The mcu response error info when set exceptional.
     */
    public static final String ACTION_DVD_ERROR_INFO = "com.norderex.intent.action.DVD_ERROR_INFO";
	
    /**
     * Broadcast Action: A DVD is inserted.
     */
    public static final String ACTION_DVD_INSERTED = "com.norderex.intent.action.DVD_INSERTED";
    
    /**
     * Broadcast Action: A DVD is ejected.
     */
    public static final String ACTION_DVD_EJECTED = "com.norderex.intent.action.DVD_EJECTED";
    
    /**
     * Broadcast Action: The play state has changed
     */
    public static final String ACTION_DVD_PLAY_STATE_CHANGED = "com.norderex.intent.action.DVD_PLAY_STATE_CHANGED";
	
    /**
     * Broadcast Action: The state of the play track has changed
     */
    public static final String ACTION_DVD_TRACK_INFO_CHANGED = "com.norderex.intent.action.DVD_TRACK_INFO_CHANGED";
    
    /**
     * Broadcast Action: mcu response the upgarde info of dvd box.
     */
    public static final String ACTION_DVD_UPGRADE_INFO = "com.norderex.intent.action.DVD_UPGRADE_INFO";
    

	 /**
     * Broadcast Action: mcu response the upgarde info of entire box.
     */
	public static final String ACTION_DVD_BOX_UPGRADE_INFO = "com.norderex.intent.action.BOX_UPGRADE_INFO";

	 /**
     * Broadcast Action: mcu response the upgarde status of entire box.
     */
	public static final String ACTION_DVD_BOX_UPGRADE_STATUS = "com.norderex.intent.action.BOX_UPGRADE_STATUS";
	
	/* DEVICE STATE */
	public static final int DEVICE_MODE_DISC = 0;
	public static final int DEVICE_MODE_OTHER = 3;
	
	/* DISC STATE */
	public static final int DISC_STATE_OUT = 0x01;
	public static final int DISC_STATE_IN = 0x02;
	
	/* 
	 * Play State
	 */
	public static final int PLAY_STATE_RANDOM_OFF = 0x00;
	/**
	 * These values match RANDOM_OFF, RANDOM_DISC and RANDOM_FOLDER, so either set gives the same
	 * int.
	 */
	public static final int PLAY_STATE_RANDOM_DISC = 0x01;
	public static final int PLAY_STATE_RANDOM_FOLDER = 0x02;

	/**
	 * These repeat codes run from 0 to 4 and agree with REPEAT_TRACK through REPEAT_DVD_DISC on 1
	 * to 4, but the other set uses 0 for REPEAT_MODE_CYCLE and 5 for REPEAT_OFF, so the off value
	 * of one set is not the off value of the other.
	 */
	public static final int PLAY_STATE_REPEAT_IDLE = 0x00;
	public static final int PLAY_STATE_REPEAT_TRACK = 0x01;
	public static final int PLAY_STATE_REPEAT_FOLDER = 0x02;
	public static final int PLAY_STATE_REPEAT_DISC = 0x03;
	public static final int PLAY_STATE_REPEAT_DVD_DISC = 0x04;
	
	/**
	 * Play states start at 1, not 0, and share the values 1 to 4 with the repeat and random codes,
	 * so an int means something only together with the method or field it came from.
	 */
	public static final int PLAY_STATE_IDLE = 0x01;
	public static final int PLAY_STATE_PLAYING = 0x02;
	public static final int PLAY_STATE_FFW = 0x03;
	public static final int PLAY_STATE_RWD = 0x04;
	public static final int PLAY_STATE_PAUSE = 0x05;
	public static final int PLAY_STATE_SETUP = 0x06;
	public static final int PLAY_STATE_MENU = 0x07;
	public static final int PLAY_STATE_LIST = 0x08;
	public static final int PLAY_STATE_LOADING = 0x09;
	
	/*
	 * Disc Type
	 */
	public static final int DISC_TYPE_CDDA = 0x01;
	public static final int DISC_TYPE_CDROM = 0x02;
	public static final int DISC_TYPE_VCD = 0x03;
	public static final int DISC_TYPE_DVD = 0x04;
	
	/*
	 * Play Mode
	 */
	public static final int PLAYING_MODE_AUDIO = 1;
	public static final int PLAYING_MODE_IMAGE = 2;
	public static final int PLAYING_MODE_VIDEO = 3;
	
	/*
	 * Repeat/Shuffle Info
	 */
	public static final int REPEAT_MODE_CYCLE = 0;
	public static final int REPEAT_TRACK = 1;
	public static final int REPEAT_DIRECTORY = 2;
	public static final int REPEAT_DISC_TITLE = 3;
	public static final int REPEAT_DVD_DISC = 4;
	public static final int REPEAT_OFF = 5;
	
	public static final int RANDOM_OFF = 0;
	public static final int RANDOM_DISC = 1;
	public static final int RANDOM_FOLDER = 2;

	/*
	 * DVD control
	 */
	public static final int AREA_MODE_FILE = 0;
	/**
	 * These codes start at 0, while PLAYING_MODE_* starts at 1, so audio is 2 here but 1 as a
	 * playing mode.
	 */
	public static final int AREA_MODE_FOLDER = 1;
	public static final int AREA_MODE_AUDIO = 2;
	public static final int AREA_MODE_PICTURE = 3;
	public static final int AREA_MODE_VIDEO = 4;

	/*
	 * Seek
	 */
	public static final int SEEK_CURRENT_TITLE = 0x01;
	public static final int SEEK_CURRENT_TRACK = 0x02;

	private DvdManager() {
	}

	public void requestVersionInfo() {
	}

	public void requestDeviceState() {
	}

	public String getVersionInfo() {
		return null;
	}

	/**
	 * Returns -1 on every call, because no error code is read.
	 */
	public int getErrorInfo() {
		return -1;
	}

	/**
	 * Returns 1 on every call, whatever requestDeviceState was asked to do.
	 */
	public int getDeviceState() {
		return 1;
	}

	/**
	 * Always returns PLAY_STATE_IDLE.
	 */
	public int getPlayState() {
		return PLAY_STATE_IDLE;
	}

	public int getPlayTime() {
		return 0;
	}

	public DiscTrackInfo getDiscTrackInfo() {
		return null;
	}

	/**
	 * Returns null, not an empty list, so iterating the result without a check throws
	 * NullPointerException.
	 */
	public List<DiscFile> getAllDiscFiles() {
		return null;
	}

	public List<String> getCurrentId3Info() {
		return null;
	}

	public String getCurrentTrackTitle() {
		return null;
	}

	public void eject() {

	}

	/**
	 * Both arguments are ignored, and nothing is selected or played.
	 */
	public void playSelect(int index, int state) {

	}

	public void changeArea(int mode) {
	}
	
	public void seekTo(int mode, int time) {
	}

	public void playNextTrack() {
	}

	public void playPrevTrack() {
	}

	public void pause(boolean notify) {
	}

	public void play(boolean notify) {
	}

	public void togglePlay() {
	}

	public void stop() {
	}

	public void fastBackward() {
	}

	public void fastForward() {
	}

	public void setRepeatMode(int mode) {
	}

	public void setShuffleMode(int mode) {
	}

	public void gotoRootMenu() {
	}

	public void gotoTitleMenu() {
	}

	public void gotoSetup() {
	}

	public void sendTouchEvent(int x, int y) {
	}

	public void moveUp() {
	}

	public void moveDown() {
	}

	public void moveLeft() {
	}

	public void moveRight() {
	}

	public void enter() {
	}

	public void dvdAudio() {
	}

	public void vcdChannel() {
	}

	public void dvdSubtitle() {
	}

	public void dvdOSD() {
	}

	public void powerOff() {
	}

}
