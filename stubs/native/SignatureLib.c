/*
 * Stand-in for the native library "SignatureLib" that cc.prirelia.ningsignature.NingSignature
 * loads. The real library holds the app's signing certificate check and its keys; none of them
 * is here. Every method answers "none": the signature check does not pass and no key, signature
 * or other text is returned.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_cc_prirelia_ningsignature_NingSignature_checkAppSignature(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadAppSignature(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadAppKey(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadBaiduOCRAK(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadBaiduOCRSK(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadBaiduTransAK(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_cc_prirelia_ningsignature_NingSignature_loadBaiduTransSK(JNIEnv *env, jobject self) {
    return NULL;
}
