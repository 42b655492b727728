/* Stand-in for the game's native library libgame: every native method of mobile.xyq.XyqMobile and
 * mobile.xyq.JAVASDKControllerDelegate prints its call with its arguments. */
#include <jni.h>
#include <stdio.h>

/* Prints prefix, the Java string (or "null") and suffix. */
static void print_string(JNIEnv *env, const char *prefix, jstring s, const char *suffix)
{
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    printf("%s%s%s", prefix, chars ? chars : "null", suffix);
    if (chars)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_mobile_xyq_XyqMobile_GameResume(JNIEnv *env, jobject self)
{
    printf("libgame: GameResume()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_XyqMobile_GamePause(JNIEnv *env, jobject self)
{
    printf("libgame: GamePause()\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_leavesdkrecall(JNIEnv *env, jobject self, jint i)
{
    printf("libgame: leavesdkrecall(%d)\n", (int)i);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_logoutrecall(JNIEnv *env, jobject self, jint i)
{
    printf("libgame: logoutrecall(%d)\n", (int)i);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_checkorderrecall(JNIEnv *env, jobject self,
        jstring orderId, jint orderStatus, jstring payChannel)
{
    print_string(env, "libgame: checkorderrecall(", orderId, ", ");
    printf("%d, ", (int)orderStatus);
    print_string(env, "", payChannel, ")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_loginrecall(JNIEnv *env, jobject self, jint i)
{
    printf("libgame: loginrecall(%d)\n", (int)i);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_setFriendList(JNIEnv *env, jobject self,
        jstring friendlist)
{
    print_string(env, "libgame: setFriendList(", friendlist, ")\n");
    fflush(stdout);
}
