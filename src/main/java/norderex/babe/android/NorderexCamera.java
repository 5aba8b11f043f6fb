/*
 * Both static camera helpers ignore any input and return null, so callers must check the result.
 */
package norderex.babe.android;

import android.hardware.Camera;

public class NorderexCamera {
	
	public static Camera open(String cameraType) {
		return null;
	}
	
	public static Camera.Parameters getParameters() {
		return null;
	}

}
