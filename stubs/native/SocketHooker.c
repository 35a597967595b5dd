/*
 * Stand-in for the native socket hook library. The real hook calls SocketHooker.onConnect for
 * each outgoing connection; this one installs no hook, so Run and Release do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_pritatix_lthook_SocketHooker_Run(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_com_pritatix_lthook_SocketHooker_Release(JNIEnv *env, jclass c) {
}
