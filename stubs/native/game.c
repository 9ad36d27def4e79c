/* Stand-in for the game's native engine, libgame.so, which is not in the sources. It implements every
 * native method that the Java side declares and prints one line per call ("engine: <name> <arguments>")
 * through System.out, so a run can be read. Behaviour, no more: startup calls back the factory's create
 * methods and starts the engine, shutdown shuts it down, the back button raises the quit flag, and every
 * frame is reported as rendered. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static volatile int quit_game = 0;

static void say(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    strcpy(line, "engine: ");
    vsnprintf(line + 8, sizeof(line) - 8, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "flush", "()V"));
}

/* Calls a no-argument method of obj; returns its result, or NULL if it threw. */
static jobject call(JNIEnv *env, jobject obj, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    if (method == NULL) {
        return NULL;
    }
    if (signature[strlen(signature) - 1] == 'V') {
        (*env)->CallVoidMethod(env, obj, method);
        return NULL;
    }
    return (*env)->CallObjectMethod(env, obj, method);
}

#define FACTORY(name) Java_com_tormelia_jni_JNIFactory_##name
#define ENGINE(name) Java_com_tormelia_jni_JNIEngine_##name
#define STORE(name) Java_com_tormelia_jni_JNIStore_##name
#define PRINT_ONLY(prefix, name) \
    JNIEXPORT void JNICALL prefix(name)(JNIEnv *env, jobject self) { say(env, #name); }

JNIEXPORT jboolean JNICALL FACTORY(isDistribution)(JNIEnv *env, jclass cls) {
    say(env, "isDistribution");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FACTORY(isSubmission)(JNIEnv *env, jclass cls) {
    say(env, "isSubmission");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL FACTORY(startup)(JNIEnv *env, jobject factory) {
    static const char *creates[][2] = {
        {"createEngine", "()Lcom/tormelia/jni/JNIEngine;"},
        {"createFileManager", "()Lcom/tormelia/jni/JNIFileManager;"},
        {"createFontLoader", "()Lcom/tormelia/jni/JNIFontLoader;"},
        {"createAdManager", "()Lcom/tormelia/jni/JNIAdManager;"},
        {"createAnalyticsManager", "()Lcom/tormelia/jni/JNIAnalyticsManager;"},
        {"createTwitter", "()Lcom/tormelia/jni/JNITwitter;"},
        {"createStore", "()Lcom/tormelia/jni/JNIStore;"},
        {"createHttpClient", "()Lcom/tormelia/jni/JNIHttpClient;"},
    };
    jobject engine = NULL;
    say(env, "startup");
    for (size_t i = 0; i < sizeof(creates) / sizeof(creates[0]); i++) {
        jobject created = call(env, factory, creates[i][0], creates[i][1]);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        if (i == 0) {
            engine = created;
        }
    }
    call(env, engine, "startup", "()V");
    if (!(*env)->ExceptionCheck(env)) {
        call(env, engine, "setInitialLoadComplete", "()V");
    }
}

JNIEXPORT void JNICALL FACTORY(shutdown)(JNIEnv *env, jobject factory) {
    say(env, "shutdown");
    call(env, factory, "shutdownEngine", "()V");
    if (!(*env)->ExceptionCheck(env)) {
        jclass cls = (*env)->GetObjectClass(env, factory);
        (*env)->CallVoidMethod(env, factory, (*env)->GetMethodID(env, cls, "signalMemoryManagerDone", "(I)V"), 0);
    }
}

JNIEXPORT void JNICALL FACTORY(onSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height) {
    say(env, "onSurfaceChanged %d %d", width, height);
}

JNIEXPORT void JNICALL FACTORY(onLowMemory)(JNIEnv *env, jobject self, jboolean inBackground) {
    say(env, "onLowMemory %s", inBackground ? "true" : "false");
}

PRINT_ONLY(FACTORY, onSurfaceCreated)
PRINT_ONLY(FACTORY, onSurfaceDestroyed)
PRINT_ONLY(FACTORY, beginNativeProfiling)
PRINT_ONLY(FACTORY, endNativeProfiling)

PRINT_ONLY(ENGINE, shutdown)
PRINT_ONLY(ENGINE, suspend)
PRINT_ONLY(ENGINE, resume)
PRINT_ONLY(ENGINE, suspendAudio)
PRINT_ONLY(ENGINE, resumeAudio)
PRINT_ONLY(ENGINE, menuButtonPressed)
PRINT_ONLY(ENGINE, powerButtonPressed)
PRINT_ONLY(ENGINE, schedlueNotifications)

JNIEXPORT void JNICALL ENGINE(onKeyPress)(JNIEnv *env, jobject self, jint key) {
    say(env, "onKeyPress %d", key);
}

JNIEXPORT void JNICALL ENGINE(backButtonPressed)(JNIEnv *env, jobject self) {
    say(env, "backButtonPressed");
    quit_game = 1;
}

JNIEXPORT jboolean JNICALL ENGINE(getQuitGame)(JNIEnv *env, jobject self) {
    return quit_game ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL ENGINE(clearQuitGame)(JNIEnv *env, jobject self) {
    say(env, "clearQuitGame");
    quit_game = 0;
}

JNIEXPORT jboolean JNICALL ENGINE(update)(JNIEnv *env, jobject self) {
    say(env, "update");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(isTextureStreamingFinished)(JNIEnv *env, jobject self) {
    say(env, "isTextureStreamingFinished");
    return JNI_TRUE;
}

/* One line per call: each event's position, a move's previous position, and its tap count. */
static void touches(JNIEnv *env, const char *name, int stride, jfloatArray positions, jintArray tapCounts, jint count) {
    char line[2048];
    size_t used = 0;
    jfloat *xy = (*env)->GetFloatArrayElements(env, positions, NULL);
    jint *taps = (*env)->GetIntArrayElements(env, tapCounts, NULL);
    line[0] = '\0';
    for (jint i = 0; i < count && used < sizeof(line) - 64; i++) {
        const jfloat *event = xy + i * stride;
        used += snprintf(line + used, sizeof(line) - used, "%s%.1f,%.1f", i ? "; " : "", event[0], event[1]);
        if (stride == 4) {
            used += snprintf(line + used, sizeof(line) - used, " from %.1f,%.1f", event[2], event[3]);
        }
        used += snprintf(line + used, sizeof(line) - used, " tap %d", taps[i]);
    }
    (*env)->ReleaseFloatArrayElements(env, positions, xy, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, tapCounts, taps, JNI_ABORT);
    say(env, "%s %s", name, line);
}

JNIEXPORT void JNICALL ENGINE(touchesBegan)(JNIEnv *env, jobject self, jfloatArray xy, jintArray taps, jint count) {
    touches(env, "touchesBegan", 2, xy, taps, count);
}

JNIEXPORT void JNICALL ENGINE(touchesMoved)(JNIEnv *env, jobject self, jfloatArray xy, jintArray taps, jint count) {
    touches(env, "touchesMoved", 4, xy, taps, count);
}

JNIEXPORT void JNICALL ENGINE(touchesEnded)(JNIEnv *env, jobject self, jfloatArray xy, jintArray taps, jint count) {
    touches(env, "touchesEnded", 2, xy, taps, count);
}

/* Copies a Java string into buffer, or "null". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size) {
    if (string == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

JNIEXPORT void JNICALL STORE(onPurchaseStateChanged)(JNIEnv *env, jobject self, jstring sku, jint state) {
    char skuText[256];
    say(env, "onPurchaseStateChanged %s %d", text(env, sku, skuText, sizeof(skuText)), state);
}

JNIEXPORT void JNICALL STORE(onPurchaseFailed)(JNIEnv *env, jobject self, jstring sku, jstring message) {
    char skuText[256], messageText[1024];
    say(env, "onPurchaseFailed %s %s", text(env, sku, skuText, sizeof(skuText)),
            text(env, message, messageText, sizeof(messageText)));
}

/* The items are printed in brackets, separated by ", ". */
JNIEXPORT void JNICALL STORE(onBillingItemsUpdated)(JNIEnv *env, jobject self, jobjectArray items) {
    char line[3072], item[1024];
    size_t used = 0;
    jsize count = (*env)->GetArrayLength(env, items);
    line[0] = '\0';
    for (jsize i = 0; i < count && used < sizeof(line) - 1; i++) {
        jstring string = (jstring)(*env)->GetObjectArrayElement(env, items, i);
        used += snprintf(line + used, sizeof(line) - used, "%s%s", i ? ", " : "", text(env, string, item, sizeof(item)));
    }
    say(env, "onBillingItemsUpdated [%s]", line);
}
