/*
 * Stand-in for libsilk16_jni, the SILK voice codec behind com.meldeza.android.msg.SILK16. Only the
 * decoder calls that playing a WeChat voice message makes are here; the codec itself cannot be had,
 * so a frame decodes to no samples.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_meldeza_android_msg_SILK16_open(JNIEnv *env, jclass cls, jint complexity)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meldeza_android_msg_SILK16_decode(JNIEnv *env, jclass cls,
		jbyteArray input, jshortArray output, jint complexity)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_meldeza_android_msg_SILK16_close(JNIEnv *env, jclass cls)
{
}
