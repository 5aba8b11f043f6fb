// Stand-in for the music app's SDK (cn.zenrevik.autosdk): the track the player is on.
package cn.zenrevik.autosdk.bean;

public class Music {
	public final int index;

	public Music(int index) {
		this.index = index;
	}
}
