// Stand-in for the music app's SDK (cn.zenrevik.autosdk): why playback ended.
package cn.zenrevik.autosdk.api;

public enum PlayEndType {
	STOP
}
