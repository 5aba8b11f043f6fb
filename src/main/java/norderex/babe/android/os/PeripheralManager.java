/*
 * Exposes peripheral, DTV, backlight, vehicle-data and factory-mode calls as fixed results with no
 * side effects: setters and commands do nothing, and each getter returns a constant regardless of
 * its argument. No fields exist, so instances are interchangeable.
 */
package norderex.babe.android.os;

import java.util.List;

public class PeripheralManager {
	
	/**
	 * Device status
	 * To get the status of Peripheral Device
	 * @see PeripheralManager#getDeviceStatus(int)
	 */

	public static final int STATUS_DEVICE_BT							= 0x00;
	/**
	 * Device codes are sparse, with gaps after 0x04; getDeviceStatus ignores its argument and
	 * returns STATUS_DEVICE_BT, which is 0, for any device.
	 */
	public static final int STATUS_DEVICE_IPOD							= 0x01;
	public static final int STATUS_DEVICE_USB							= 0x02;
	public static final int STATUS_DEVICE_SD							= 0x03;
	public static final int STATUS_DEVICE_DVD							= 0x04;
	public static final int STATUS_DEVICE_DTV							= 0x0A;
	public static final int STATUS_DEVICE_FM							= 0x0E;
	public static final int STATUS_DEVICE_AUX							= 0x0F;
	
	public static final String ACTION_REVERSE_MODE_CHANGED = "android.intent.action.REVERSE_MODE";
	
	/**
	 * Power states are numbered 0 to 6 in declaration order; getMcuStatus always reports
	 * MCU_STATUS_POWER_ON, which is 3.
	 */
	public static final int MCU_STATUS_POWER_OFF              = 0;
    public static final int MCU_STATUS_POWER_ON_STANDBY       = 1;
    public static final int MCU_STATUS_POWER_ON_POST_STANDBY  = 2;
    public static final int MCU_STATUS_POWER_ON               = 3;
    public static final int MCU_STATUS_OS_READY               = 4;
    public static final int MCU_STATUS_WAIT_USER              = 5;
    public static final int MCU_STATUS_DEVICE_UPGRADING       = 6;
	
    /**
     * Builds a new object on every call rather than caching one; since the class keeps no state,
     * separate instances behave identically.
     */
    public static PeripheralManager getInstance() {
    	return new PeripheralManager();
    }
    
	public int getMcuStatus() {
		return MCU_STATUS_POWER_ON;
	}
    
    /**
     * Returns null, so callers must check before reading any source flags.
     */
    public UserInputSource getUserInputSource() {
    	return null;
    }
    
	public int getDeviceStatus(int device) {
		return STATUS_DEVICE_BT;
	}
	
	public boolean isUsbInsertedOnBoot() {
		return true;
	}
	
	/**
	 * Reports every id as pending, and isAVMOn and isRevereOn likewise always report true.
	 */
	public boolean isSourcePending(int id) {
		return true;
	}


	public boolean isAVMOn() {
		return true;
	}

	public boolean isRevereOn() {
		return true;
	}

	public void scanDtv() {
	}

	public void seekDtvPre() {

	}

	public void seekDtvNext() {

	}

	public void setDtvStation(int index) {

	}

	/**
	 * DTV state and station counts come back as zero bytes, and the list, CA number, broadcast and
	 * version getters return null.
	 */
	public byte getDtvState() { return 0x00; }

	public byte getDtvTotalStation() {
		return 0x00;
	}

	public byte getDtvCurrentStation() {
		return 0x00;
	}

	public List<String> getDtvStationList() {

		return null;
	}

	public String getDtvCANumber() {

		return null;
	}

	public String getDtvBroadcast() {

		return null;
	}

	public String[] getDtvVersion() {
		return null;
	}

	public void resyncDtvState() {

	}

	public void resyncSpeedData(){

	}

	public int getVelocity() {

		return 0;
	}

	public void setAutoDimmerMode(byte b) {

	}

	public void setBacklightBrightness(int value) {

	}

	public int getBacklightBrightness() {

		return 0;
	}

	public void resetAudioMode() {
	}

	public int getAppModeCount() {

		return 0;
	}

	public boolean isTboxReady() {

		return true;
	}

	/**
	 * Identifier getters here return an empty string, not null, unlike the DTV string getters
	 * above.
	 */
	public String getTUID() {

		return "";
	}

	public String getVIN() {
		return "";
	}

	public String getTboxPhoneNumber() {

		return "";
	}

	public void setTBOXRegstate(byte b) {

	}

	public String getDeviceSoftTuid() {

		return "";
	}

	public String getDeviceTUID() {

		return "";
	}

	public void setFactoryAutoAgingTestMode(boolean b) {

	}

	public void setFactoryFanMode(int mode) {

	}

	public void setFactoryQualityTestMode(boolean b) {

	}

	public void playNotificationNormalTone() {

	}

	public int getECallStatus() {
		return 0;
	}

	public int getACCStatus() {
		return 0;
	}
}
