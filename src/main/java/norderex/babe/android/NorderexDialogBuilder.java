/*
 * Alert dialog builder whose create(int) ignores the position and returns null; the inherited
 * no-argument create() is not overridden.
 */
package norderex.babe.android;

import android.app.AlertDialog;
import android.content.Context;

public class NorderexDialogBuilder extends AlertDialog.Builder {
	
	public NorderexDialogBuilder(Context context) {
		super(context);
	}
	
    public AlertDialog create(int position) {
    	return null;
	}

}
