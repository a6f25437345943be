/*
 * Stand-in for the positioning SDK's native engine (libengine), which is a device-side library
 * that can't be had here. It implements the native methods of jp.co.draratro.ips.ippf.sdk.InLocEngine
 * in the plainest way: the position is that of the strongest beacon heard in the last few
 * seconds among those the positioning map lists.
 *
 * Positioning map file (the format this stand-in defines; the stand-in server serves it):
 * one beacon a line, "[major, minor, x, y]" (lines that don't fit are skipped), e.g.
 *   {"beacons": [
 *   [1, 411, 12.0, 30.0],
 *   [1, 412, 40.0, 30.0]
 *   ]}
 *
 * Output array (28 doubles), as InLocEngine.processOutputData and IppfLib read it:
 * [14], [15], [16] x, y, z; [5..8] the attitude quaternion (w, x, y, z), here the identity;
 * [4] the accuracy in metres; [2] the calibration status (1 = calibrated); [1] the engine state.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ILS_ERROR_SUCCESS 0
#define ILS_ERROR_SEQUENCE 22
#define ILS_ERROR_NOT_IN_RANGE 40
#define ILS_BEACON_TYPE_IBEACON 100
#define MAX_BEACONS 256
#define RECENT_SECONDS 5.0
#define ACCURACY_METRES 3.0

struct beacon { int major, minor; double x, y; int heard; int rssi; double seen; };

static struct beacon beacons[MAX_BEACONS];
static int beacon_count = 0;
static int initialized = 0;
static int suspended = 0;
static int positioned = 0;
static double pos_x, pos_y;

#define FN(name) JNICALL Java_jp_co_draratro_ips_ippf_sdk_InLocEngine_##name

JNIEXPORT jint FN(initialize)(JNIEnv *env, jobject self) {
    initialized = 1;
    suspended = 0;
    positioned = 0;
    beacon_count = 0;
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jint FN(terminate)(JNIEnv *env, jobject self) {
    if (!initialized) return ILS_ERROR_SEQUENCE;
    initialized = 0;
    positioned = 0;
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jstring FN(getVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "engine-stand-in 1.0");
}

JNIEXPORT jint FN(setMagMap)(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL || !initialized) {
        if (f != NULL) fclose(f);
        return ILS_ERROR_SEQUENCE;
    }
    char line[512];
    beacon_count = 0;
    while (fgets(line, sizeof line, f) != NULL && beacon_count < MAX_BEACONS) {
        struct beacon b = {0};
        if (sscanf(line, " [%d , %d , %lf , %lf ]", &b.major, &b.minor, &b.x, &b.y) == 4) {
            beacons[beacon_count++] = b;
        }
    }
    fclose(f);
    positioned = 0;
    return beacon_count > 0 ? ILS_ERROR_SUCCESS : ILS_ERROR_NOT_IN_RANGE;
}

JNIEXPORT jint FN(setBleCalibValues)(JNIEnv *env, jobject self, jdoubleArray values) {
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jint FN(setTunableParams)(JNIEnv *env, jobject self, jdoubleArray values) {
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jint FN(suspend)(JNIEnv *env, jobject self) {
    if (!initialized || suspended) return ILS_ERROR_SEQUENCE;
    suspended = 1;
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jint FN(resume)(JNIEnv *env, jobject self) {
    if (!initialized || !suspended) return ILS_ERROR_SEQUENCE;
    suspended = 0;
    return ILS_ERROR_SUCCESS;
}

/* Fills the output with the last position; fails while there is none. */
static jint output(JNIEnv *env, jdoubleArray out) {
    if (!initialized || suspended) return ILS_ERROR_SEQUENCE;
    if (!positioned) return ILS_ERROR_NOT_IN_RANGE;
    double result[28] = {0};
    result[14] = pos_x;
    result[15] = pos_y;
    result[5] = 1.0;
    result[4] = ACCURACY_METRES;
    result[2] = 1.0;
    (*env)->SetDoubleArrayRegion(env, out, 0, 28, result);
    return ILS_ERROR_SUCCESS;
}

JNIEXPORT jint FN(runProcess)(JNIEnv *env, jobject self, jstring record, jdoubleArray out) {
    const char *s = (*env)->GetStringUTFChars(env, record, NULL);
    double ts;
    int rec, type, major, minor, tx, rssi;
    int n = sscanf(s, "0 %lf %d %d %d %d %d %d", &ts, &rec, &type, &major, &minor, &tx, &rssi);
    (*env)->ReleaseStringUTFChars(env, record, s);
    if (n != 7 || type != ILS_BEACON_TYPE_IBEACON) return ILS_ERROR_NOT_IN_RANGE;
    for (int i = 0; i < beacon_count; i++) {
        if (beacons[i].major == major && beacons[i].minor == minor) {
            beacons[i].heard = 1;
            beacons[i].rssi = rssi;
            beacons[i].seen = ts;
        }
    }
    struct beacon *best = NULL;
    for (int i = 0; i < beacon_count; i++) {
        struct beacon *b = &beacons[i];
        if (b->heard && ts - b->seen <= RECENT_SECONDS && (best == NULL || b->rssi > best->rssi)) {
            best = b;
        }
    }
    if (best != NULL) {
        positioned = 1;
        pos_x = best->x;
        pos_y = best->y;
    }
    return output(env, out);
}

JNIEXPORT jint FN(runProcessSensor)(JNIEnv *env, jobject self, jint type, jint record, jdouble ttsec,
                                    jdoubleArray data, jdoubleArray out) {
    return output(env, out);
}
