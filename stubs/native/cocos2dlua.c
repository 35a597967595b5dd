/*
 * Stand-in for the game's native library (the Lua/C++ side of the game). It implements
 * PlatformSDK's native methods by handing each call and its arguments to
 * com.mu77.aam.NativeRecorder.record(method, arg1, arg2, arg3).
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *method, jstring a1, jstring a2, jstring a3) {
    jclass rec = (*env)->FindClass(env, "com/mu77/aam/NativeRecorder");
    jmethodID m = (*env)->GetStaticMethodID(env, rec, "record",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, rec, m, (*env)->NewStringUTF(env, method), a1, a2, a3);
}

static jstring num(JNIEnv *env, jint value) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", value);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_messageReceive(JNIEnv *env, jclass c) {
    record(env, "messageReceive", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_sharePlatformResult(JNIEnv *env, jclass c, jint state) {
    record(env, "sharePlatformResult", num(env, state), NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_onSignInResult(JNIEnv *env, jclass c, jint code, jstring data, jstring extra) {
    record(env, "onSignInResult", num(env, code), data, extra);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_onSignOutResult(JNIEnv *env, jclass c) {
    record(env, "onSignOutResult", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_onPayResult(JNIEnv *env, jclass c, jint code, jstring message) {
    record(env, "onPayResult", num(env, code), message, NULL);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_onQuitResult(JNIEnv *env, jclass c) {
    record(env, "onQuitResult", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_mu77_aam_PlatformSDK_LuaGameCallback(JNIEnv *env, jclass c, jstring method, jstring arg1, jint arg2) {
    record(env, "LuaGameCallback", method, arg1, num(env, arg2));
}
