/* Stand-in for BlazeFaceNcnn's native face/part detector (not available): keeps what the app sets; reports no
 * part in view unless the Java system property blazeface.part names one. No camera, no frames. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PARTS 64
#define MAX_STATUS 16

static int model_id;
static int facial_mode;
static int facial_parts[MAX_PARTS];
static int facial_part_modes[MAX_PARTS];
static int facial_part_count;
static int number_of_times[MAX_PARTS];
static int number_of_times_count;
static int emitter;
static int current_status[MAX_STATUS];
static float imu_data[3];
static int camera_open;

#define FN(name) Java_com_velrivik_moduledevice_activity_BlazeFaceNcnn_##name

static int copy_ints(JNIEnv *env, jintArray from, int *to, int count)
{
    if (from == NULL || count <= 0)
        return 0;
    jsize len = (*env)->GetArrayLength(env, from);
    if (count > len) count = len;
    if (count > MAX_PARTS) count = MAX_PARTS;
    (*env)->GetIntArrayRegion(env, from, 0, count, (jint *) to);
    return count;
}

/* System.getProperty("blazeface.part"): the part code in view, or 0 (nothing) when unset or not a number. */
static int part_in_view(JNIEnv *env)
{
    int part = 0;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) { (*env)->ExceptionClear(env); return 0; }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "blazeface.part");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = NULL;
    }
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        if (s != NULL) {
            char *end;
            long v = strtol(s, &end, 10);
            if (end != s) part = (int) v;
            (*env)->ReleaseStringUTFChars(env, value, s);
        }
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return part;
}

JNIEXPORT jboolean JNICALL FN(loadModel)(JNIEnv *env, jobject thiz, jobject mgr, jint modelid, jint cpugpu)
{
    model_id = modelid;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(openCamera)(JNIEnv *env, jobject thiz, jint facing)
{
    camera_open = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(closeCamera)(JNIEnv *env, jobject thiz)
{
    camera_open = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(setOutputWindow)(JNIEnv *env, jobject thiz, jobject surface)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(set_1model)(JNIEnv *env, jobject thiz, jint id)
{
    model_id = id;
}

JNIEXPORT void JNICALL FN(set_1facial_1mode)(JNIEnv *env, jobject thiz, jint mode)
{
    facial_mode = mode;
}

JNIEXPORT void JNICALL FN(set_1facial_1parts)(JNIEnv *env, jobject thiz, jintArray parts, jintArray modes, jint count)
{
    facial_part_count = copy_ints(env, parts, facial_parts, count);
    copy_ints(env, modes, facial_part_modes, count);
}

JNIEXPORT void JNICALL FN(set_1facial_1number_1of_1times)(JNIEnv *env, jobject thiz, jintArray number, jint count)
{
    number_of_times_count = copy_ints(env, number, number_of_times, count);
}

JNIEXPORT void JNICALL FN(emitter_1type)(JNIEnv *env, jobject thiz, jint type)
{
    emitter = type;
}

JNIEXPORT jint JNICALL FN(get_1part)(JNIEnv *env, jobject thiz)
{
    return part_in_view(env);
}

JNIEXPORT jint JNICALL FN(get_1current_1status)(JNIEnv *env, jobject thiz, jint type)
{
    if (type < 0 || type >= MAX_STATUS)
        return 0;
    return current_status[type];
}

JNIEXPORT void JNICALL FN(set_1current_1status)(JNIEnv *env, jobject thiz, jint type, jint status)
{
    if (type >= 0 && type < MAX_STATUS)
        current_status[type] = status;
}

JNIEXPORT jboolean JNICALL FN(report_1imu_1data)(JNIEnv *env, jobject thiz, jfloatArray data)
{
    if (data == NULL)
        return JNI_FALSE;
    jsize len = (*env)->GetArrayLength(env, data);
    if (len > 3) len = 3;
    (*env)->GetFloatArrayRegion(env, data, 0, len, imu_data);
    return JNI_TRUE;
}
