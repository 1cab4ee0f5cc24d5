/*
 * Stand-in for the native camera-kit engine ("perfect"), which is the maker's face tracker and
 * can't be had. It is no face detector: it measures the luma (Y) plane of each frame. The "face"
 * is the bounding box of the pixels brighter than the midpoint of the frame's darkest and
 * brightest luma, when these two differ by at least 64. Tracking's angle argument is read as a
 * tracker reads it, as the clockwise turn that makes the frame upright: the box is turned into the
 * upright picture, where its area and pose are measured. The lighting scores are plain luma
 * statistics of the frame as it came. Only the UICameraKitJNI natives that CameraKit calls are
 * here.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_com_renvivel_perfectlib_jniproxy_UICameraKitJNI_##name
#define VERSION "1.0"

typedef struct {
    int models_loaded;
    float size_ratio, yaw_max, pitch_pos, pitch_neg, lighting_upper, lighting_lower;
    int area, frontal;
    float yaw, pitch, roll;
    float over_exposure, under_exposure, uneven_lighting, backlighting;
} Engine;

static Engine *engine(jlong ptr) {
    return (Engine *) (intptr_t) ptr;
}

static int readable(JNIEnv *env, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

/*
 * Turns the box (x0, y0)-(x1, y1) of a w x h frame clockwise by the angle (0, 90, 180 or 270; any
 * other value counts as 0) into the upright picture, whose size w and h then hold.
 */
static void turn_upright(int angle, int *w, int *h, int *x0, int *y0, int *x1, int *y1) {
    const int a = *x0, b = *y0, c = *x1, d = *y1, width = *w, height = *h;
    if (angle == 90) {
        *x0 = height - 1 - d; *x1 = height - 1 - b; *y0 = a; *y1 = c;
    } else if (angle == 180) {
        *x0 = width - 1 - c; *x1 = width - 1 - a; *y0 = height - 1 - d; *y1 = height - 1 - b;
    } else if (angle == 270) {
        *x0 = b; *x1 = d; *y0 = width - 1 - c; *y1 = width - 1 - a;
    }
    if (angle == 90 || angle == 270) {
        *w = height;
        *h = width;
    }
}

static void put_names(JNIEnv *env, jobjectArray out, const char **names, int n) {
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, names[i]));
    }
}

static float get_float(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F"));
}

static void set_float(JNIEnv *env, jobject o, const char *name, float v) {
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F"), v);
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

JNIEXPORT jlong FN(new_1CUICameraKit)(JNIEnv *env, jclass cls, jstring dataDir) {
    if (!readable(env, dataDir)) return 0;
    return (jlong) (intptr_t) calloc(1, sizeof(Engine));
}

JNIEXPORT void FN(delete_1CUICameraKit)(JNIEnv *env, jclass cls, jlong ptr) {
    free(engine(ptr));
}

JNIEXPORT jboolean FN(CUICameraKit_1GetInternalModelVersion)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jobjectArray out) {
    if (ptr == 0) return JNI_FALSE;
    const char *names[] = {"YMK_Davinci_" VERSION ".mnn", "YMK_Venus_" VERSION ".mnn"};
    put_names(env, out, names, 2);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1SetInternalModelPaths)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring model, jstring config) {
    if (ptr == 0 || !readable(env, model) || !readable(env, config)) return JNI_FALSE;
    engine(ptr)->models_loaded = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1IsModelLoaded)(JNIEnv *env, jclass cls, jlong ptr, jobject self) {
    return ptr != 0 && engine(ptr)->models_loaded;
}

JNIEXPORT jboolean FN(CUICameraKit_1GetBadLightingModelVersion)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jobjectArray out) {
    if (ptr == 0) return JNI_FALSE;
    const char *names[] = {"backlighting_net_" VERSION ".bin", "exposure_net_" VERSION ".bin", "uneven_lighting_net_" VERSION ".bin"};
    put_names(env, out, names, 3);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1SetBadLightingModelPath)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jstring a, jstring b, jstring c) {
    return ptr != 0 && readable(env, a) && readable(env, b) && readable(env, c);
}

JNIEXPORT jboolean FN(CUICameraKit_1SetMaxDetectedFaceNumber)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jint n) {
    return ptr != 0;
}

JNIEXPORT jboolean FN(CUICameraKit_1SetIsBadLightingDetectionEnabled)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jboolean enable) {
    return ptr != 0;
}

JNIEXPORT jboolean FN(CUICameraKit_1EnableSkinCareFaceQualityCheck)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jboolean enable) {
    return ptr != 0;
}

JNIEXPORT jboolean FN(CUICameraKit_1SetFaceCheckParameters)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jobject p) {
    if (ptr == 0 || p == NULL) return JNI_FALSE;
    Engine *e = engine(ptr);
    e->size_ratio = get_float(env, p, "face_size_ratio_threshold");
    e->yaw_max = get_float(env, p, "face_yaw_threshold");
    e->pitch_pos = get_float(env, p, "face_pitch_pos_threshold");
    e->pitch_neg = get_float(env, p, "face_pitch_neg_threshold");
    e->lighting_upper = get_float(env, p, "lighting_upper_threshold");
    e->lighting_lower = get_float(env, p, "lighting_lower_threshold");
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1TrackYUV420Biplanar)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jbyteArray luma,
        jint width, jint height, jint angle, jboolean forceSync, jboolean extractFeature) {
    if (ptr == 0 || luma == NULL || width <= 0 || height <= 0) return JNI_FALSE;
    const long n = (long) width * height;
    if ((*env)->GetArrayLength(env, luma) < n) return JNI_FALSE;
    Engine *e = engine(ptr);
    unsigned char *y = (unsigned char *) (*env)->GetByteArrayElements(env, luma, NULL);

    int lo = 255, hi = 0;
    long over = 0, under = 0;
    double left = 0, right = 0;
    for (int r = 0; r < height; r++) {
        for (int c = 0; c < width; c++) {
            const int v = y[(long) r * width + c];
            if (v < lo) lo = v;
            if (v > hi) hi = v;
            if (v >= 235) over++;
            if (v <= 20) under++;
            if (c < width / 2) left += v; else right += v;
        }
    }
    int x0 = width, y0 = height, x1 = -1, y1 = -1;
    if (hi - lo >= 64) {
        const int mid = (lo + hi) / 2;
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                if (y[(long) r * width + c] > mid) {
                    if (c < x0) x0 = c;
                    if (c > x1) x1 = c;
                    if (r < y0) y0 = r;
                    if (r > y1) y1 = r;
                }
            }
        }
    }
    double inside = 0;
    for (int r = y0; r <= y1; r++) {
        for (int c = x0; c <= x1; c++) {
            inside += y[(long) r * width + c];
        }
    }
    const long inside_count = x1 < 0 ? 0 : (long) (x1 - x0 + 1) * (y1 - y0 + 1);
    const double outside = left + right - inside;
    (*env)->ReleaseByteArrayElements(env, luma, (jbyte *) y, JNI_ABORT);

    e->roll = 0;
    if (x1 < 0) {
        e->area = e->frontal = 0;
        e->yaw = e->pitch = 0;
    } else {
        int w = width, h = height;
        turn_upright(angle, &w, &h, &x0, &y0, &x1, &y1);
        const float box_width = x1 - x0 + 1;
        e->yaw = 45.0f * ((x0 + x1 + 1) / 2.0f - w / 2.0f) / (w / 2.0f);
        e->pitch = 45.0f * (h / 2.0f - (y0 + y1 + 1) / 2.0f) / (h / 2.0f);
        if (x0 == 0 || y0 == 0 || x1 == w - 1 || y1 == h - 1) e->area = 2;
        else if (box_width / w < e->size_ratio) e->area = 1;
        else e->area = 3;
        e->frontal = fabsf(e->yaw) <= e->yaw_max && e->pitch >= e->pitch_neg && e->pitch <= e->pitch_pos ? 2 : 1;
    }
    e->over_exposure = (float) over / n;
    e->under_exposure = (float) under / n;
    const long outside_count = n - inside_count;
    const double back = inside_count > 0 && outside_count > 0
            ? (outside / outside_count - inside / inside_count) / 255.0 : 0;
    e->backlighting = back > 0 ? (float) back : 0;
    const long left_count = (long) (width / 2) * height;
    const long right_count = n - left_count;
    e->uneven_lighting = left_count > 0
            ? (float) (fabs(left / left_count - right / right_count) / 255.0) : 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1GetSkinCareCheckResult)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jobject out) {
    if (ptr == 0 || out == NULL) return JNI_FALSE;
    Engine *e = engine(ptr);
    set_int(env, out, "m_face_area_quality", e->area);
    set_int(env, out, "m_face_frontal_quality", e->frontal);
    set_float(env, out, "m_yaw", e->yaw);
    set_float(env, out, "m_pitch", e->pitch);
    set_float(env, out, "m_roll", e->roll);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(CUICameraKit_1GetBadLightingReport)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jobject out) {
    if (ptr == 0 || out == NULL) return JNI_FALSE;
    Engine *e = engine(ptr);
    (*env)->SetBooleanField(env, out, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), "is_valid", "Z"), JNI_TRUE);
    set_float(env, out, "over_exposure", e->over_exposure);
    set_float(env, out, "under_exposure", e->under_exposure);
    set_float(env, out, "uneven_lighting", e->uneven_lighting);
    set_float(env, out, "backlighting", e->backlighting);
    return JNI_TRUE;
}
