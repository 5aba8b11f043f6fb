/*
 * Declares only three string keys for Bluetooth settings entries; the ringcall key splits
 * voice_report, though its constant name does not.
 */
package norderex.babe.android.bluetooth;

public class BluetoothSettings {
	public static final String BLUETOOTH_DEVICE_NAME = "bluetooth_device_name";
	public static final String BLUETOOTH_RINGCALL_VOICEREPORT = "bluetooth_ringcall_voice_report";
	public static final String BLUETOOTH_PHONEBOOK_SYNC = "bluetooth_phonebook_sync";
}
