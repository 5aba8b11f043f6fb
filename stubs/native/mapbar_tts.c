/*
 * Stand-in for libmapbar_tts, the native navigation/speech engine behind com.ellaza.mapdal, which
 * cannot be had. It lets NativeEnv.init/cleanup, the 20 ms nativeRun pump, TTSManager, OBDManager,
 * the GPS feed, the data manager and the licence calls return what their Java callers expect.
 * It computes no routes, voices, k-codes or pinyin: where a result comes only from the engine, the
 * plain answer here is the result. Licence checks (Auth, SdkAuth, device auth) always refuse.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define FN(cls, name) JNICALL Java_com_ellaza_mapdal_##cls##_##name

/* codes of SdkAuth.ErrorCode, Auth.Error and Auth.Listener */
#define SDK_KEY_IS_INVALID 0x12f
#define AUTH_LICENSE_MISSING 4
#define AUTH_NO_PERMISSION 8
#define AUTH_LISTENER_FAILED 1

static jobject g_exceptionHandler, g_ttsHandler, g_authListener, g_dataListener, g_gpsHandler, g_gpsData;
static jstring g_dataUrlBase;
static int g_networkStatus, g_authEnabled, g_sdkAuthEnabled = 1, g_obdOpen, g_obdSpeed;

static void setRef(JNIEnv *env, jobject *slot, jobject value)
{
	if (*slot)
		(*env)->DeleteGlobalRef(env, *slot);
	*slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

static jobject newObject(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	return c ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")) : NULL;
}

/* ---- NativeEnv ---- */

void FN(NativeEnv, nativeInit)(JNIEnv *env, jclass cls, jstring appDir, jstring appName, jint dpi,
		jint packageLocation, jobject handler, jstring privatePath, jstring apkPath)
{
	setRef(env, &g_exceptionHandler, handler);
}

void FN(NativeEnv, nativeRun)(JNIEnv *env, jclass cls)
{
}

void FN(NativeEnv, nativeCleanup)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_exceptionHandler, NULL);
}

void FN(NativeEnv, nativeNetworkStatusChangedCallback)(JNIEnv *env, jclass cls, jint status)
{
	g_networkStatus = status;
}

/* a stable file name for the device id: FNV-1a hash in hex */
jstring FN(NativeEnv, nativeUnique)(JNIEnv *env, jclass cls, jbyteArray buf)
{
	uint64_t h = 1469598103934665603ULL;
	jsize n = (*env)->GetArrayLength(env, buf), i;
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	char out[17];
	for (i = 0; i < n; i++)
		h = (h ^ (uint8_t) b[i]) * 1099511628211ULL;
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
	return (*env)->NewStringUTF(env, out);
}

void FN(NativeEnv, nativeStartLogging)(JNIEnv *env, jclass cls, jstring fileName)
{
}

jstring FN(NativeEnv, nativeLoadDeviceSDCardIDs)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

void FN(NativeEnv, nativeLoadDeviceAuthInfo)(JNIEnv *env, jclass cls, jobject callback, jstring key,
		jstring model, jboolean report, jboolean offlineOnly)
{
	jclass c = (*env)->GetObjectClass(env, callback);
	(*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, c, "onSdkAuthComplete", "(I)V"), SDK_KEY_IS_INVALID);
	(*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, c, "onDataAuthComplete", "(I)V"), AUTH_LICENSE_MISSING);
}

void FN(NativeEnv, nativeTest)(JNIEnv *env, jclass cls)
{
}

/* data = {function pointer, argument pointer} */
jint FN(NativeEnv, nativeRunFunctionInMainThread)(JNIEnv *env, jclass cls, jlongArray data)
{
	jlong d[2] = { 0, 0 };
	(*env)->GetLongArrayRegion(env, data, 0, 2, d);
	return d[0] ? ((int (*)(void *)) (intptr_t) d[0])((void *) (intptr_t) d[1]) : 0;
}

jstring FN(NativeEnv, nativeGetImagePostfix)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, ".png");
}

/* ---- TTSManager ---- */

void FN(TTSManager, nativeInit)(JNIEnv *env, jclass cls, jobject handler)
{
	setRef(env, &g_ttsHandler, handler);
}

void FN(TTSManager, nativeSetInternalListener)(JNIEnv *env, jclass cls, jobject handler)
{
	setRef(env, &g_ttsHandler, handler);
}

void FN(TTSManager, nativeCleanup)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_ttsHandler, NULL);
}

void FN(TTSManager, nativeCallback)(JNIEnv *env, jclass cls)
{
}

/* no synthesis here: the text goes straight to the Java player */
void FN(TTSManager, nativePlayTTSText)(JNIEnv *env, jclass cls, jstring text)
{
	if (g_ttsHandler) {
		jclass c = (*env)->GetObjectClass(env, g_ttsHandler);
		(*env)->CallVoidMethod(env, g_ttsHandler,
				(*env)->GetMethodID(env, c, "onPlayTTSText", "(Ljava/lang/String;)V"), text);
	}
}

void FN(TTSManager, nativeSetTTSRoleByFileName)(JNIEnv *env, jclass cls, jstring fileName)
{
}

/* only the default voice */
jobjectArray FN(TTSManager, nativeEnumTTSRoles)(JNIEnv *env, jclass cls)
{
	jclass c = (*env)->FindClass(env, "com/ellaza/mapdal/TTSRoleDescription");
	jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;Ljava/lang/String;I)V");
	jobjectArray roles = (*env)->NewObjectArray(env, 1, c, NULL);
	(*env)->SetObjectArrayElement(env, roles, 0,
			(*env)->NewObject(env, c, ctor, 1, (*env)->NewStringUTF(env, "\xe9\xbb\x98\xe8\xae\xa4"), NULL, 0));
	return roles;
}

jboolean FN(TTSManager, nativeIsForceStop)(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

/* ---- OBDManager ---- */

void FN(OBDManager, nativeInit)(JNIEnv *env, jclass cls)
{
}

void FN(OBDManager, nativeCleanup)(JNIEnv *env, jclass cls)
{
	g_obdOpen = 0;
}

void FN(OBDManager, nativeCallback)(JNIEnv *env, jclass cls, jboolean open, jintArray data)
{
	g_obdOpen = open;
	if (data && (*env)->GetArrayLength(env, data) > 0)
		(*env)->GetIntArrayRegion(env, data, 0, 1, &g_obdSpeed);
}

/* ---- GPSManager, GpsTracker ---- */

void FN(GPSManager, nativeInit)(JNIEnv *env, jclass cls)
{
}

void FN(GPSManager, nativeCleanup)(JNIEnv *env, jclass cls)
{
}

void FN(GPSManager, nativeSetSignalLostDelay)(JNIEnv *env, jclass cls, jint delay)
{
}

void FN(GPSManager, nativeCallback)(JNIEnv *env, jclass cls, jboolean valid, jint lon, jint lat,
		jint alt, jint hop, jint orient, jint speed, jint satMax, jint satNum, jshortArray satId,
		jshortArray elevation, jshortArray azimuth, jshortArray snr, jint number)
{
}

void FN(GpsTracker, nativeInit)(JNIEnv *env, jclass cls, jboolean debug)
{
}

void FN(GpsTracker, nativeCleanup)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_gpsHandler, NULL);
	setRef(env, &g_gpsData, NULL);
}

jboolean FN(GpsTracker, nativeStartLogging)(JNIEnv *env, jclass cls, jstring fileName)
{
	return JNI_FALSE;
}

jboolean FN(GpsTracker, nativeStopLogging)(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

void FN(GpsTracker, nativeRegisterGpsTrackerListener)(JNIEnv *env, jclass cls, jobject handler, jobject data)
{
	setRef(env, &g_gpsHandler, handler);
	setRef(env, &g_gpsData, data);
}

void FN(GpsTracker, nativeUnregisterGpsTrackerListener)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_gpsHandler, NULL);
	setRef(env, &g_gpsData, NULL);
}

jobject FN(GpsTracker, nativeGetGpsInfo)(JNIEnv *env, jclass cls)
{
	return NULL;
}

jboolean FN(GpsTracker, nativeSaveLogOfTheLastFewSeconds)(JNIEnv *env, jclass cls, jint seconds, jstring fileName)
{
	return JNI_FALSE;
}

/* ---- DateTime: seconds since 1970 (UTC) ---- */

jlong FN(DateTime, nativeToTimestamp)(JNIEnv *env, jclass cls, jshort hours, jshort minutes,
		jshort seconds, jshort year, jshort month, jshort day)
{
	long y = year - (month <= 2), era = (y >= 0 ? y : y - 399) / 400;
	long yoe = y - era * 400, mp = (month + 9) % 12;
	long doy = (153 * mp + 2) / 5 + day - 1, doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
	long days = era * 146097 + doe - 719468;
	return (jlong) days * 86400 + hours * 3600 + minutes * 60 + seconds;
}

/* ---- NaviCore, NaviDataManager: no data packages here ---- */

jstring FN(NaviCore, nativeGetVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "0.0.0");
}

jint FN(NaviCore, nativeGetLastDataChangeVersion)(JNIEnv *env, jclass cls)
{
	return 0;
}

jobject FN(NaviCore, nativeGetNaviDataMetadata)(JNIEnv *env, jclass cls, jstring path)
{
	return NULL;
}

void FN(NaviDataManager, nativeInit)(JNIEnv *env, jclass cls, jobject listener)
{
	setRef(env, &g_dataListener, listener);
}

void FN(NaviDataManager, nativeCleanup)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_dataListener, NULL);
}

void FN(NaviDataManager, nativeSetUrlBase)(JNIEnv *env, jclass cls, jstring urlBase)
{
	setRef(env, (jobject *) &g_dataUrlBase, urlBase);
}

jstring FN(NaviDataManager, nativeGetUrlBase)(JNIEnv *env, jclass cls)
{
	return g_dataUrlBase;
}

jint FN(NaviDataManager, nativeGetEntityNumber)(JNIEnv *env, jclass cls)
{
	return 0;
}

/* an entity with both fields null means "not found" */
jobject FN(NaviDataManager, nativeGetEntityByIndex)(JNIEnv *env, jclass cls, jint index)
{
	return newObject(env, "com/ellaza/mapdal/NaviDataEntity");
}

jobject FN(NaviDataManager, nativeGetEntityByDataId)(JNIEnv *env, jclass cls, jstring dataId)
{
	return newObject(env, "com/ellaza/mapdal/NaviDataEntity");
}

void FN(NaviDataManager, nativeRefreshDataStore)(JNIEnv *env, jclass cls)
{
}

jboolean FN(NaviDataManager, nativeApplyDataById)(JNIEnv *env, jclass cls, jstring dataId)
{
	return JNI_FALSE;
}

jboolean FN(NaviDataManager, nativeApplyDataByIndex)(JNIEnv *env, jclass cls, jint index)
{
	return JNI_FALSE;
}

void FN(NaviDataManager, nativeSetPurchasedDataIds)(JNIEnv *env, jclass cls, jstring dataIds)
{
}

void FN(NaviDataManager, nativeDeleteLocalDataById)(JNIEnv *env, jclass cls, jstring dataId)
{
}

void FN(NaviDataManager, nativeDeleteLocalDataByIndex)(JNIEnv *env, jclass cls, jint index)
{
}

/* ---- Auth (data licence) and SdkAuth: always refused ---- */

jint FN(Auth, nativeInit)(JNIEnv *env, jclass cls, jstring serial, jint type, jstring config)
{
	return AUTH_LICENSE_MISSING;
}

void FN(Auth, nativeCleanup)(JNIEnv *env, jclass cls)
{
	setRef(env, &g_authListener, NULL);
}

void FN(Auth, nativeSetListener)(JNIEnv *env, jclass cls, jobject listener)
{
	setRef(env, &g_authListener, listener);
}

static void refuseUpdate(JNIEnv *env)
{
	if (g_authListener) {
		jclass c = (*env)->GetObjectClass(env, g_authListener);
		(*env)->CallVoidMethod(env, g_authListener, (*env)->GetMethodID(env, c, "onCompletion", "(II)V"),
				AUTH_LISTENER_FAILED, AUTH_LICENSE_MISSING);
	}
}

void FN(Auth, nativeUpdateLicense)(JNIEnv *env, jclass cls)
{
	refuseUpdate(env);
}

void FN(Auth, nativeUpdateLicenseWithParamString)(JNIEnv *env, jclass cls, jstring param)
{
	refuseUpdate(env);
}

void FN(Auth, nativeSetServerUrlBase)(JNIEnv *env, jclass cls, jstring url)
{
}

jboolean FN(Auth, nativeDataIsAvailable)(JNIEnv *env, jclass cls, jstring name)
{
	return JNI_FALSE;
}

jint FN(Auth, nativeGetDataPermissionState)(JNIEnv *env, jclass cls, jstring name)
{
	return AUTH_NO_PERMISSION;
}

jint FN(Auth, nativeGetDataInfo)(JNIEnv *env, jclass cls, jstring name, jobject info)
{
	return AUTH_NO_PERMISSION;
}

jobjectArray FN(Auth, nativeGetAllDataInfo)(JNIEnv *env, jclass cls)
{
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/ellaza/mapdal/DataInfo"), NULL);
}

jint FN(Auth, nativeCheckLicense)(JNIEnv *env, jclass cls)
{
	return AUTH_LICENSE_MISSING;
}

jboolean FN(Auth, nativeReloadLicense)(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

jstring FN(Auth, nativeGetLicenseUpdateTIme)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

void FN(Auth, nativeEnable)(JNIEnv *env, jclass cls, jint mode)
{
	g_authEnabled = mode;
}

jint FN(Auth, nativeIsEnabled)(JNIEnv *env, jclass cls)
{
	return g_authEnabled;
}

jboolean FN(Auth, nativeGetLimitDataVersion)(JNIEnv *env, jclass cls, jobject version)
{
	return JNI_FALSE;
}

jobject FN(SdkAuth, nativeGetUpdateTime)(JNIEnv *env, jclass cls)
{
	return newObject(env, "com/ellaza/mapdal/DateTime");
}

jobject FN(SdkAuth, nativeGetExpiredTime)(JNIEnv *env, jclass cls)
{
	return newObject(env, "com/ellaza/mapdal/DateTime");
}

jint FN(SdkAuth, nativeGetPermissions)(JNIEnv *env, jclass cls)
{
	return 0;
}

void FN(SdkAuth, nativeSetServerUrlBase)(JNIEnv *env, jclass cls, jstring url)
{
}

void FN(SdkAuth, nativeSetTimeServerUrlBase)(JNIEnv *env, jclass cls, jstring url)
{
}

void FN(SdkAuth, nativeEnable)(JNIEnv *env, jclass cls, jboolean enable)
{
	g_sdkAuthEnabled = enable;
}

jboolean FN(SdkAuth, nativeIsEnable)(JNIEnv *env, jclass cls)
{
	return (jboolean) g_sdkAuthEnabled;
}

/* ---- GLFontImp: the engine's glyph structs are not kept here ---- */

void FN(GLFontImp, nativeSetGlyphData)(JNIEnv *env, jclass cls, jlong glyph, jint width, jint height,
		jint advance, jint pen, jint dx, jint dy)
{
}

void FN(GLFontImp, nativeSetFontRect)(JNIEnv *env, jclass cls, jlong rect, jint left, jint top,
		jint width, jint height)
{
}

void FN(GLFontImp, nativeSetFontMetrics)(JNIEnv *env, jclass cls, jlong metrics, jint ascent,
		jint lineHeight, jint bitDepth, jint ellipsisWidth)
{
}
