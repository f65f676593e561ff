/*
 * Stand-in for the game engine's native library (libnative-activity.so). The real engine is not
 * part of this project: this file only lets the Java side run. Each call it gets is printed with
 * its arguments on standard error, and also appended to the file named by ENGINE_STANDIN_LOG when
 * that is set (the tests read it); then it returns. decodeClientId returns its argument
 * unchanged: it decodes nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...)
{
    va_list ap;
    const char *path = getenv("ENGINE_STANDIN_LOG");

    va_start(ap, fmt);
    fputs("engine: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(ap);
    if (path != NULL && *path != '\0') {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            va_start(ap, fmt);
            vfprintf(f, fmt, ap);
            fputc('\n', f);
            va_end(ap);
            fclose(f);
        }
    }
}

static void say_string(JNIEnv *env, const char *name, jstring s, const char *rest)
{
    const char *c = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    say("%s(%s%s)", name, c != NULL ? c : "null", rest);
    if (c != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

/* VulkanView */
JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_VulkanView_mainloop(JNIEnv *env, jclass c)
{
    say("mainloop()");
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_VulkanView_onSurfaceChanged(JNIEnv *env, jclass c, jint w, jint h)
{
    say("onSurfaceChanged(%d, %d)", w, h);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_VulkanView_onSurfaceDestroyed(JNIEnv *env, jclass c)
{
    say("onSurfaceDestroyed()");
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_VulkanView_setTouchPoint(JNIEnv *env, jclass c,
        jint action, jint touchid, jfloat x, jfloat y, jint time)
{
    say("setTouchPoint(%d, %d, %.1f, %.1f, %d)", action, touchid, x, y, time);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_VulkanView_onSurfaceCreated(JNIEnv *env, jclass c, jobject surface)
{
    say("onSurfaceCreated(%s)", surface != NULL ? "surface" : "null");
}

/* muvluvaActivity */
JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_setObbProgress2(JNIEnv *env, jclass c,
        jint index, jint status, jint current, jint total, jint per)
{
    say("setObbProgress2(%d, %d, %d, %d, %d)", index, status, current, total, per);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_onGetLeaderBoardScoreRequestResult(JNIEnv *env, jclass c,
        jint result, jint value)
{
    say("onGetLeaderBoardScoreRequestResult(%d, %d)", result, value);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_setDeviceOrientation(JNIEnv *env, jobject self, jint o)
{
    say("setDeviceOrientation(%d)", o);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_setKeyAction(JNIEnv *env, jclass c,
        jint action, jint keycode, jint metastate)
{
    say("setKeyAction(%d, %d, %d)", action, keycode, metastate);
}

JNIEXPORT void JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_addNotificationSignalUid(JNIEnv *env, jclass c, jstring uid)
{
    say_string(env, "addNotificationSignalUid", uid, "");
}

JNIEXPORT jstring JNICALL Java_jp_jalretra_muvluva_muvluvaActivity_decodeClientId(JNIEnv *env, jclass c, jstring src)
{
    say("decodeClientId(...)");
    return src;
}

/* GuiManager */
JNIEXPORT void JNICALL Java_jp_co_lorretor_fzgui_GuiManager_onWebviewEvent(JNIEnv *env, jclass c, jstring url, jint event)
{
    char rest[32];
    snprintf(rest, sizeof rest, ", %d", (int) event);
    say_string(env, "onWebviewEvent", url, rest);
}
