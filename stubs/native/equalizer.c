/*
 * Stand-in for libequalizer, the native library dsp/DenonEqualizer.java loads (no source of the
 * original exists). DenonEqualizer declares no native method, so the library exports nothing;
 * loading it is all the Java side needs.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
