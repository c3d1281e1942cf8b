/*
 * Stand-in for "sharewind", the Weibo SDK's native library (shipped only as Android .so files).
 * On a device riseWind builds the SDK's visitor-login request; this host has no Weibo service,
 * so the stand-in builds none and returns null.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7,
        jstring a8, jstring a9, jstring a10, jint i1, jint i2) {
    return NULL;
}
