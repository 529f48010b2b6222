/*
 * Stand-in for the game's native engine (libschp.so and libStormGLOFT.so), which is not part of
 * this project. The build compiles this one file into both libraries. It defines every native
 * method that the Java declares, reports each call with its arguments through the Java
 * SCHP.DebugLog(String) (log tag "Vendor"), and returns only the plain values the Java needs to
 * run: the engine can always be interrupted, it has 681 sounds with up to 3 instances of one sound.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(cls, name) Java_com_solsatra_android_GAND_GloftSCHP_glive_##cls##_##name

/* Formats one message and hands it to SCHP.DebugLog. */
static void report(JNIEnv *env, const char *fmt, ...)
{
	char buf[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);

	jclass cls = (*env)->FindClass(env, "com/solsatra/android/GAND/GloftSCHP/glive/SCHP");
	if (cls == NULL) return;
	jmethodID log = (*env)->GetStaticMethodID(env, cls, "DebugLog", "(Ljava/lang/String;)V");
	jstring msg = log ? (*env)->NewStringUTF(env, buf) : NULL;
	if (msg != NULL) {
		(*env)->CallStaticVoidMethod(env, cls, log, msg);
		(*env)->DeleteLocalRef(env, msg);
	}
	(*env)->DeleteLocalRef(env, cls);
}

/* SCHP */
JNIEXPORT void JNICALL FN(SCHP, nativeAccelerator)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ report(env, "SCHP.nativeAccelerator(%g, %g, %g)", x, y, z); }

JNIEXPORT void JNICALL FN(SCHP, nativeOrientation)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ report(env, "SCHP.nativeOrientation(%g, %g, %g)", x, y, z); }

JNIEXPORT jint JNICALL FN(SCHP, nativeCanInterrupt)(JNIEnv *env, jclass c)
{ report(env, "SCHP.nativeCanInterrupt()"); return 1; }

JNIEXPORT void JNICALL FN(SCHP, nativeInit)(JNIEnv *env, jclass c)
{ report(env, "SCHP.nativeInit()"); }

JNIEXPORT void JNICALL FN(SCHP, nativeOnKeyDown)(JNIEnv *env, jclass c, jint key)
{ report(env, "SCHP.nativeOnKeyDown(%d)", key); }

JNIEXPORT void JNICALL FN(SCHP, nativeOnKeyUp)(JNIEnv *env, jclass c, jint key)
{ report(env, "SCHP.nativeOnKeyUp(%d)", key); }

JNIEXPORT void JNICALL FN(SCHP, nativeGetInfo)(JNIEnv *env, jclass c, jstring country, jstring deviceId,
		jstring deviceInfo, jstring firmware)
{
	jstring in[4] = { country, deviceId, deviceInfo, firmware };
	const char *s[4];
	for (int i = 0; i < 4; i++)
		s[i] = in[i] ? (*env)->GetStringUTFChars(env, in[i], NULL) : NULL;
	report(env, "SCHP.nativeGetInfo(%s, %s, %s, %s)", s[0] ? s[0] : "null", s[1] ? s[1] : "null",
			s[2] ? s[2] : "null", s[3] ? s[3] : "null");
	for (int i = 0; i < 4; i++)
		if (s[i]) (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
}

/* GameRenderer */
JNIEXPORT void JNICALL FN(GameRenderer, nativeInit)(JNIEnv *env, jclass c, jint motoType, jint width,
		jint height, jint lang)
{ report(env, "GameRenderer.nativeInit(%d, %d, %d, %d)", motoType, width, height, lang); }

JNIEXPORT void JNICALL FN(GameRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{ report(env, "GameRenderer.nativeResize(%d, %d)", w, h); }

JNIEXPORT void JNICALL FN(GameRenderer, nativeRender)(JNIEnv *env, jclass c)
{ report(env, "GameRenderer.nativeRender()"); }

JNIEXPORT void JNICALL FN(GameRenderer, nativeDone)(JNIEnv *env, jclass c)
{ report(env, "GameRenderer.nativeDone()"); }

/* GameGLSurfaceView */
JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativeOnTouch)(JNIEnv *env, jclass c, jint action, jint x,
		jint y, jint id)
{ report(env, "GameGLSurfaceView.nativeOnTouch(%d, %d, %d, %d)", action, x, y, id); }

JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativePause)(JNIEnv *env, jclass c)
{ report(env, "GameGLSurfaceView.nativePause()"); }

JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativeResume)(JNIEnv *env, jclass c)
{ report(env, "GameGLSurfaceView.nativeResume()"); }

/* GLMediaPlayer */
JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeInit)(JNIEnv *env, jclass c, jint useHeadset)
{ report(env, "GLMediaPlayer.nativeInit(%d)", useHeadset); }

JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeSetStopOnMusic)(JNIEnv *env, jclass c, jint flag)
{ report(env, "GLMediaPlayer.nativeSetStopOnMusic(%d)", flag); }

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSounds)(JNIEnv *env, jclass c)
{ report(env, "GLMediaPlayer.nativeGetTotalSounds()"); return 681; }

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSoundsOfSameInstance)(JNIEnv *env, jclass c)
{ report(env, "GLMediaPlayer.nativeGetTotalSoundsOfSameInstance()"); return 3; }

/* GLResLoader */
JNIEXPORT void JNICALL FN(GLResLoader, nativeInit)(JNIEnv *env, jclass c, jint bufferSize)
{ report(env, "GLResLoader.nativeInit(%d)", bufferSize); }
