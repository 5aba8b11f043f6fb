/*
 * MediaPlayer subclass whose suspend and resume report true without doing anything, and whose
 * three-argument setDataSource override sets no source.
 */
package norderex.babe.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.Map;

public class NorderexPlayer extends MediaPlayer {

	public boolean suspend() {
		return true;
	}
	
	public boolean resume() {
		return true;
	}

	public void setUseDefaultInputSource(boolean userDefault) {
		// do nothing
	}
	
	@Override
	public void setDataSource(Context context, Uri uri,	Map<String, String> headers) {
		// do nothing
	}


}
