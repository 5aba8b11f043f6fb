// Stand-in for the music app's SDK (cn.zenrevik.autosdk): play commands a client sends.
package cn.zenrevik.autosdk.api;

public enum PlayState {
	STATE_PLAY, STATE_PAUSE, STATE_PRE, STATE_NEXT
}
