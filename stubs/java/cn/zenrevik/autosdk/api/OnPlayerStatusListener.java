// Stand-in for the music app's SDK (cn.zenrevik.autosdk).
package cn.zenrevik.autosdk.api;

import cn.zenrevik.autosdk.bean.Music;

public interface OnPlayerStatusListener {
	void onPlayerStatus(PlayerStatus status, Music music);
}
