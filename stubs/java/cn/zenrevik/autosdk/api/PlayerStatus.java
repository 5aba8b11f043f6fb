// Stand-in for the music app's SDK (cn.zenrevik.autosdk): the player's state as it reports it.
package cn.zenrevik.autosdk.api;

public enum PlayerStatus {
	PLAYING, PAUSE, STOP
}
