/*
 * Declares static native methods for opening, encoding, decoding and closing, backed by the
 * silk16_jni library, which is loaded when the class initializes.
 */
package com.meldeza.android.msg;

public class SILK16 {

    private static final int DEFAULT_COMPLEXITY = 0;
    
    public static native int open(int complexity);
    public static native int encode(short[] pcm, int length, byte[] output, int complexity);
    public static native int decode(byte[] input, short[] output, int complexity);
    public static native void close();
    
    static {
        System.loadLibrary("silk16_jni");
    }
}
