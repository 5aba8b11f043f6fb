// Stand-in for the music app's SDK (cn.zenrevik.autosdk).
package cn.zenrevik.autosdk.api;

public interface OnPlayEndListener {
	void onPlayEnd(PlayEndType endType);
}
