/*
 * Stand-in for the game's native C++ core (libka3d.so), which is not part of this project.
 * Each JNI function only logs its name and arguments through android.util.Log under the tag
 * "ka3d-core", so a run or a test can read what the core received. nativeInit and nativeUpdate
 * answer true and nativeGetPossibleOrientations answers 1 (landscape only).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
	char message[512];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);

	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "ka3d-core");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, logClass, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, logClass);
}

/* com.cydevan.ka3d.MyRenderer */

JNIEXPORT jboolean JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeInit(JNIEnv *env, jobject self, jint w, jint h, jstring folderName)
{
	const char *folder = (*env)->GetStringUTFChars(env, folderName, NULL);
	logCall(env, "nativeInit %d %d %s", w, h, folder);
	(*env)->ReleaseStringUTFChars(env, folderName, folder);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeUpdate(JNIEnv *env, jobject self)
{
	logCall(env, "nativeUpdate");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeDeinit(JNIEnv *env, jobject self)
{
	logCall(env, "nativeDeinit");
}

JNIEXPORT jboolean JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeResize(JNIEnv *env, jobject self, jint w, jint h)
{
	logCall(env, "nativeResize %d %d", w, h);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeInput(JNIEnv *env, jobject self, jint event, jfloat x, jfloat y, jint index)
{
	logCall(env, "nativeInput %d %g %g %d", event, x, y, index);
}

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeKeyInput(JNIEnv *env, jobject self, jint keyCode, jint event)
{
	logCall(env, "nativeKeyInput %d %d", keyCode, event);
}

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_MyRenderer_nativePause(JNIEnv *env, jobject self)
{
	logCall(env, "nativePause");
}

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeResume(JNIEnv *env, jobject self)
{
	logCall(env, "nativeResume");
}

JNIEXPORT jint JNICALL Java_com_cydevan_ka3d_MyRenderer_nativeGetPossibleOrientations(JNIEnv *env, jobject self)
{
	logCall(env, "nativeGetPossibleOrientations");
	return 1;
}

/* com.cydevan.ka3d.ShowAlertRunnable */

JNIEXPORT void JNICALL Java_com_cydevan_ka3d_ShowAlertRunnable_nativeAlertButtonPressed(JNIEnv *env, jobject self, jlong postPanelPtr, jlong continuePtr, jint panelId, jint button)
{
	logCall(env, "nativeAlertButtonPressed %lld %lld %d %d", (long long) postPanelPtr, (long long) continuePtr, panelId, button);
}

/* com.cydevan.angrybirds ad wrappers */

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_BannerAdWrapper_onBannerAdRequestCompleted(JNIEnv *env, jobject self, jlong handle, jboolean succeeded)
{
	logCall(env, "onBannerAdRequestCompleted %lld %s", (long long) handle, succeeded ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_BannerAdWrapper_onBannerAdWasHidden(JNIEnv *env, jobject self, jlong handle)
{
	logCall(env, "onBannerAdWasHidden %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_InterstitialAdWrapper_onInterstitialAdRequestCompleted(JNIEnv *env, jobject self, jlong handle, jboolean result)
{
	logCall(env, "onInterstitialAdRequestCompleted %lld %s", (long long) handle, result ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_ExpandableAdWrapper_onExpandableAdReady(JNIEnv *env, jobject self, jlong handle)
{
	logCall(env, "onExpandableAdReady %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_ExpandableAdWrapper_onExpandableAdRequestFailed(JNIEnv *env, jobject self, jlong handle)
{
	logCall(env, "onExpandableAdRequestFailed %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_ExpandableAdWrapper_onExpandableAdWillExpand(JNIEnv *env, jobject self, jlong handle)
{
	logCall(env, "onExpandableAdWillExpand %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_ExpandableAdWrapper_onExpandableAdWasHidden(JNIEnv *env, jobject self, jlong handle)
{
	logCall(env, "onExpandableAdWasHidden %lld", (long long) handle);
}
