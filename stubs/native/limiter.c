/*
 * Stand-in for liblimiter, the native peak limiter behind dsp/Limiter.java (no source of the
 * original library exists). It keeps threshold (dB), attack and release (ms) and limits 16-bit
 * samples in place: the gain drops towards threshold/peak at the attack rate when a sample would
 * pass the threshold and recovers towards 1 at the release rate. Sample rate assumed 44.1 kHz.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define SAMPLE_RATE 44100.0

typedef struct {
    double thresh;   /* dB below full scale */
    double attack;   /* ms */
    double release;  /* ms */
    double gain;     /* current gain, 1 = untouched */
} limiter;

static limiter *get(jlong p) { return (limiter *) (intptr_t) p; }

static double coeff(double ms) {
    return ms <= 0 ? 0.0 : exp(-1.0 / (ms * SAMPLE_RATE / 1000.0));
}

JNIEXPORT jlong JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_newLimiter(JNIEnv *env, jclass c) {
    limiter *l = calloc(1, sizeof(limiter));
    l->thresh = 0.0;
    l->attack = 1.0;
    l->release = 10.0;
    l->gain = 1.0;
    return (jlong) (intptr_t) l;
}

JNIEXPORT void JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_initRuntime(JNIEnv *env, jclass c, jlong p) {
    if (p) get(p)->gain = 1.0;
}

JNIEXPORT void JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_setThresh(JNIEnv *env, jclass c, jlong p, jdouble v) {
    if (p) get(p)->thresh = v;
}

JNIEXPORT jdouble JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_getThresh(JNIEnv *env, jclass c, jlong p) {
    return p ? get(p)->thresh : 0.0;
}

JNIEXPORT void JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_setAttack(JNIEnv *env, jclass c, jlong p, jdouble v) {
    if (p) get(p)->attack = v;
}

JNIEXPORT jdouble JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_getAttack(JNIEnv *env, jclass c, jlong p) {
    return p ? get(p)->attack : 0.0;
}

JNIEXPORT void JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_setRelease(JNIEnv *env, jclass c, jlong p, jdouble v) {
    if (p) get(p)->release = v;
}

JNIEXPORT jdouble JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_getRelease(JNIEnv *env, jclass c, jlong p) {
    return p ? get(p)->release : 0.0;
}

/* The look-ahead the attack needs, in samples. */
JNIEXPORT jint JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_getLatency(JNIEnv *env, jclass c, jlong p) {
    return p ? (jint) (get(p)->attack * SAMPLE_RATE / 1000.0) : 0;
}

JNIEXPORT void JNICALL Java_com_zendanor_denonaudio_dsp_Limiter_processLimiter(JNIEnv *env, jclass c, jlong p,
        jint length, jshortArray data) {
    if (!p || data == NULL) return;
    limiter *l = get(p);
    jsize n = (*env)->GetArrayLength(env, data);
    if (length < n) n = length;
    jshort *s = (*env)->GetShortArrayElements(env, data, NULL);
    double ceiling = 32767.0 * pow(10.0, l->thresh / 20.0);
    double a = coeff(l->attack), r = coeff(l->release);
    for (jsize i = 0; i < n; i++) {
        double x = s[i], peak = fabs(x);
        double target = peak * l->gain > ceiling ? ceiling / peak : 1.0;
        l->gain = target < l->gain ? target + a * (l->gain - target) : target + r * (l->gain - target);
        double y = x * l->gain;
        /* the ceiling holds for every sample, also while the gain is still falling */
        if (y > ceiling) y = ceiling;
        if (y < -ceiling) y = -ceiling;
        s[i] = (jshort) lrint(y);
    }
    (*env)->ReleaseShortArrayElements(env, data, s, 0);
}
