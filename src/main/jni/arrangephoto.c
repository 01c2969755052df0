/*
 * libarrangephoto: NdkFilterManager.copy(Bitmap source, Bitmap destination).
 * Copies the source's pixels into the destination, scaled to the destination's size
 * (nearest pixel), through Bitmap.getPixels/setPixels so that it needs no libjnigraphics.
 */
#include <jni.h>
#include <stdlib.h>

static jint call_int(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

JNIEXPORT void JNICALL
Java_jp_co_dradanor_Snapeee_filter_NdkFilterManager_copy(JNIEnv *env, jclass clazz, jobject source, jobject destination) {
    jint sw = call_int(env, source, "getWidth"), sh = call_int(env, source, "getHeight");
    jint dw = call_int(env, destination, "getWidth"), dh = call_int(env, destination, "getHeight");
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return;
    jclass cls = (*env)->GetObjectClass(env, source);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    jintArray src = (*env)->NewIntArray(env, sw * sh);
    jintArray dst = (*env)->NewIntArray(env, dw * dh);
    if (src == NULL || dst == NULL) return;
    (*env)->CallVoidMethod(env, source, getPixels, src, 0, sw, 0, 0, sw, sh);
    if ((*env)->ExceptionCheck(env)) return;
    jint *s = (*env)->GetIntArrayElements(env, src, NULL);
    jint *d = (*env)->GetIntArrayElements(env, dst, NULL);
    for (jint y = 0; y < dh; y++) {
        jint sy = (jint) ((long long) y * sh / dh);
        for (jint x = 0; x < dw; x++) {
            d[y * dw + x] = s[sy * sw + (jint) ((long long) x * sw / dw)];
        }
    }
    (*env)->ReleaseIntArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dst, d, 0);
    (*env)->CallVoidMethod(env, destination, setPixels, dst, 0, dw, 0, 0, dw, dh);
}
