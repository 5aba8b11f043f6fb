/*
 * Base class for source listeners whose constructor discards its arguments; listen, shutdown and
 * releaseSource do nothing, and getSource always returns true.
 */
package norderex.babe.android.os;

import android.content.Context;

public abstract class AbstractUserInputSourceListener {
	
	public AbstractUserInputSourceListener(Context ctx, String aUISLName,
			UserInputSource source) {
	}
	
	public abstract void onSourceDeteched(UserInputSource deteched);
	
	public final void listen() {		
	}
	
	public final void shutdown() {
	}
	
	public final boolean getSource() {
		return true;
	}
	
	public final void releaseSource() {
	}
}
