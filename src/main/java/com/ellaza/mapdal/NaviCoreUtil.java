/*
 * Gathers static helpers for map points, distances, units, day and night, speech and packet paths.
 * Most public methods unpack a Point or DateTime into plain numbers and hand them to a native
 * counterpart. The Java side adds null handling, sentinel checks and a few pure conversions. A
 * point with both coordinates at Integer.MAX_VALUE is the invalid marker that invalidatePoint
 * writes and that isInvalidPoint and kcode2Point test.
 */
package com.ellaza.mapdal;

import android.graphics.Point;
import android.text.TextUtils;

public final class NaviCoreUtil {
	private static final String TAG = "[NaviCoreUtil]";
	
	private static final String PACKET_ROOT = ":map3d";
	
	public final class GisUnit {
		public static final int none = 0;
		public static final int m = 1;
		public static final int km = 2;
		public static final int mi = 3;
		public static final int ft = 4;
	}

	public final class DistanceUnit {
		public static final int none = 0;
		public static final int normal = 1;
		public static final int cvh = 2;
		public static final int english = 3;
	}
	
	public static DistanceStringInfo distance2String(int distance, int distUnit, boolean keepRound) {
		return nativeDistance2String(distance, distUnit, keepRound);
	}
	
	/**
	 * Dereferences both points, so a null argument throws NullPointerException before the native
	 * call.
	 */
	public static int distance(Point p1, Point p2) {
		return nativeDistance(p1.x, p1.y, p2.x, p2.y);
	}
	
	private static native DistanceStringInfo nativeDistance2String(int distance, int distUnit, boolean keepRound);

	private static native int nativeDistance(int mx, int my, int mx2, int my2);
	
	public static final int JUST_ANY_ANGLE = Short.MAX_VALUE;
	
	public final class BaseDataState {
		public static final int none = 0;
		public static final int inApk = 1;
		public static final int inCard = 2;
	}
	public static int getBaseDataState() {
		return nativeGetBaseDataState();
	}
	
	private static native int nativeGetBaseDataState();
	
	public static Point encryptPoint(Point point) {
		return nativeEncryptPoint(point.x, point.y);
		
	}
	
	private static native Point nativeEncryptPoint(int mx, int my);
	
	public static void invalidatePoint(Point pt) {
		pt.x = pt.y = Integer.MAX_VALUE;
	}
	
	public static boolean isInvalidPoint(Point pt) {
		return pt.x == Integer.MAX_VALUE && pt.y == Integer.MAX_VALUE;
	}
	
	public static String point2KCode(Point pt) {
		// An empty or null native result becomes null, so callers test only for null.
		String kcode = nativePoint2KCode(pt.x, pt.y);
		if (TextUtils.isEmpty(kcode)) {
			kcode = null;
		}
		return kcode;
	}
	
	private static native String nativePoint2KCode(int mx, int my);
	
	public static Point kcode2Point(String kcode) {
		// A returned point carrying the invalid marker becomes null.
		Point pt = nativeKCode2Point(kcode);
		if (isInvalidPoint(pt)) {
			pt = null;
		}
		return pt;
	}
	
	private static native Point nativeKCode2Point(String kcode);
	
	public static boolean isNight(DateTime time, Point pt) {
		// Returns false without a native call when either the time or the point is null;
		// getSunriseSunsetTimeOfDay returns null in the same case.
		return time != null && pt != null ? nativeIsNight(time.hours, time.minutes, time.
				seconds, time.year, time.month, time.day, pt.x, pt.y) : false;
	}

	private static native boolean nativeIsNight(short hours, short minutes,
			short seconds, short year, short month, short day, int mx, int my);
	
	public static DateTime[] getSunriseSunsetTimeOfDay(DateTime time, Point pt) {
		return time != null && pt != null ? nativeGetSunriseSunsetTimeOfDay(
				time.hours, time.minutes, time.seconds, time.year, time.month,
				time.day, pt.x, pt.y) : null;
	}

	private static native DateTime[] nativeGetSunriseSunsetTimeOfDay(
			short hours, short minutes, short seconds, short year, short month,
			short day, int mx, int my);
	
	public static short car2Map(short angle) {
		// Subtracts 90 and wraps values below 90: 30 gives 300, 90 gives 0 and 180 gives 90, while
		// JUST_ANY_ANGLE passes through unchanged.
		if (angle != JUST_ANY_ANGLE) {
			if(angle < 90) return (short) (angle + 270);
			return (short) (angle - 90);
		}
		return JUST_ANY_ANGLE;
	}
	
	public static String buildPathInPacket(String child) {
		// A null child, or one starting with a dot, yields the bare root. Otherwise exactly one
		// slash joins root and child, so maps/a and /maps/a both give :map3d/maps/a.
		if (child != null && !child.startsWith(".") && !child.startsWith("..")) {
			StringBuilder sb = new StringBuilder();
			sb.append(PACKET_ROOT);
			if (!child.startsWith("/")) {
				sb.append("/");
			}
			sb.append(child);
			return sb.toString(); 
		}
		return PACKET_ROOT;
	}
	
	public static void speak(String text) {
		// Does nothing until NativeEnv is initialized, so early calls are dropped silently.
		if (NativeEnv.isInited()) {
			nativeSpeak(text);
		}
	}
	
	private static native void nativeSpeak(String text);
	
	public static void stopSpeak() {
		if (NativeEnv.isInited()) {
			nativeStopSpeak();
		}
	}
	
	private static native void nativeStopSpeak();
	
	public static String angle2DirectionString(int angle) {
		return nativeAngle2DirectionString(angle);
	}
	
	private static native String nativeAngle2DirectionString(int angle);

	public static String formatRelativePosition(Point o, Point pos, int distUnit, boolean showRoughDistance) {
		return nativeFormatRelativePosition(o.x, o.y, pos.x, pos.y, distUnit, showRoughDistance);
	}
	
	private static native String nativeFormatRelativePosition(int ox, int oy, int x, int y, int distUnit, boolean showRoughDistance);

	/**
	 * Fixed scale between plain lengths and NDS lengths: len2NdsLen(10) is about 1193.05, and
	 * ndsLen2Len multiplies by the stored reciprocal to undo it.
	 */
	private static double NDS_COORD_TIMES = 119.30464711111111;
	
	private static double NDS_COORD_TIMES_INVERT = 1 / NDS_COORD_TIMES;
	
	public static float len2NdsLen(float len) {
		return (float) (len * NDS_COORD_TIMES); 
	}

	public static float ndsLen2Len(float ndsLen) {
		return (float) (ndsLen * NDS_COORD_TIMES_INVERT);  
	}
	
	private static native byte[] nativeAuthDecryptFromFile(String path);
	
	public static byte[] authDecryptFromFile(String path) {
		throw new RuntimeException("Function is not supported!");
	}

	private static native byte[] nativeAuthBase64Decode(String auth);
	
	public static byte[] authBase64decode(String auth) {
		throw new RuntimeException("Function is not supported!");
	}
}
