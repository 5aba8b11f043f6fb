/*
 * getInstance returns null, so callers get no manager; getStatus returns 0, which equals
 * VRStatus.VR_STATUS_STARTING.
 */
package norderex.babe.android.os;

public class VRManager {
	public static synchronized VRManager getInstance() {
		return null;
	}
	public int getStatus() {
		return 0;
	}
	
	public static class VRStatus {
        public static final int VR_STATUS_UNKNOWN = -1;
        public static final int VR_STATUS_STARTING = 0;
        public static final int VR_STATUS_IDLE = 1;
        public static final int VR_STATUS_ACTIVE = 2;
	}
}
