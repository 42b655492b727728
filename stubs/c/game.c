/* Stand-in for the game's native library libgame: every native method of mobile.xyq.XyqMobile and
 * mobile.xyq.JAVASDKControllerDelegate prints its call with its arguments. It also keeps what it has
 * printed for stub.game.LibGame.taken (a test hook). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char printed[16384];
static size_t printed_len;

/* Prints one formatted line and keeps it for taken (as much as fits). */
static void say(const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fputs(line, stdout);
    fflush(stdout);
    size_t n = strlen(line);
    if (printed_len + n < sizeof printed) {
        memcpy(printed + printed_len, line, n + 1);
        printed_len += n;
    }
}

/* The Java string's UTF chars, or NULL for null; release with release_chars. */
static const char *chars_of(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release_chars(JNIEnv *env, jstring s, const char *chars)
{
    if (chars)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_mobile_xyq_XyqMobile_GameResume(JNIEnv *env, jobject self)
{
    say("libgame: GameResume()\n");
}

JNIEXPORT void JNICALL Java_mobile_xyq_XyqMobile_GamePause(JNIEnv *env, jobject self)
{
    say("libgame: GamePause()\n");
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_leavesdkrecall(JNIEnv *env, jobject self, jint i)
{
    say("libgame: leavesdkrecall(%d)\n", (int)i);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_logoutrecall(JNIEnv *env, jobject self, jint i)
{
    say("libgame: logoutrecall(%d)\n", (int)i);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_checkorderrecall(JNIEnv *env, jobject self,
        jstring orderId, jint orderStatus, jstring payChannel)
{
    const char *id = chars_of(env, orderId), *channel = chars_of(env, payChannel);
    say("libgame: checkorderrecall(%s, %d, %s)\n", id ? id : "null", (int)orderStatus, channel ? channel : "null");
    release_chars(env, orderId, id);
    release_chars(env, payChannel, channel);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_loginrecall(JNIEnv *env, jobject self, jint i)
{
    say("libgame: loginrecall(%d)\n", (int)i);
}

JNIEXPORT void JNICALL Java_mobile_xyq_JAVASDKControllerDelegate_setFriendList(JNIEnv *env, jobject self,
        jstring friendlist)
{
    const char *list = chars_of(env, friendlist);
    say("libgame: setFriendList(%s)\n", list ? list : "null");
    release_chars(env, friendlist, list);
}

/* Test hook: the lines printed since the last call, then forgets them. */
JNIEXPORT jstring JNICALL Java_stub_game_LibGame_taken(JNIEnv *env, jclass cls)
{
    jstring lines = (*env)->NewStringUTF(env, printed);
    printed_len = 0;
    printed[0] = '\0';
    return lines;
}
