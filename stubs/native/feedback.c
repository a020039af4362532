/*
 * libfeedback stand-in: the log/pingback library behind com.beldevo.feedback.interfaceJNI.
 *
 * The real library reports usage events ("pingback") and uploads log files to the maker's
 * servers. Here everything lands in a local folder, the Java system property feedback.dir
 * (default "target/feedback", created when needed):
 *   pingback.log   one line per event: "<unix seconds> <event>[ <value>]", plus
 *                  "<unix seconds> pingback start <url>" / "... pingback stop".
 *   uploads.log    one line per sendLoggingToServer:
 *                  "<unix seconds> <logging id> <code> <file> url=<url> format=<fmt> encrypt=<0|1>"
 *                  (url from startLoggingServer, format/encrypt from setDefaultLogFormat; the
 *                  file is copied as it is, neither zipped nor encrypted).
 *   <id>-<name>    the uploaded file: sendLoggingToServer copies zfilePath (and any entry of
 *                  filesPath that names a readable file) into the folder under the logging id.
 *   <id>.info      the encryInformation text, when not empty.
 * On completion sendLoggingToServer calls LoggingTransCallback(code, loggingId) on the object
 * that last called registerCallBack (none registered: no call); code is "0x0220" (sent),
 * "0x0212" (zfilePath missing), "0x0222" (startLoggingServer not called, or stopped since) or
 * "0x0221" (copy failed). The logging id is 16 hex digits (time, pid, counter).
 * The parameter setters store their values; ToString lists them.
 *
 * Encryption is real, done by javax.crypto through JNI: AES/ECB/PKCS5Padding, and the results
 * are Base64 text (standard alphabet, no line breaks) so callers can put them in file names.
 *   aes256_encrypt_string(data)        key: system property feedback.aes.key if it is exactly
 *                                      32 bytes, else SHA-256 of that property, else SHA-256 of
 *                                      "dvr-client feedback".
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- helpers */

static int failed(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static char *cstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *out;
    if (!s)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    out = c ? strdup(c) : NULL;
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return out;
}

static char *get_property(JNIEnv *env, const char *name)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring val = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
    if (failed(env))
        return NULL;
    return cstr(env, val);
}

/* The output folder, created with its parents; malloc'd. */
static char *out_dir(JNIEnv *env)
{
    char *dir = get_property(env, "feedback.dir"), *p;
    if (!dir || !*dir) {
        free(dir);
        dir = strdup("target/feedback");
    }
    for (p = dir + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(dir, 0777);
            *p = '/';
        }
    }
    mkdir(dir, 0777);
    return dir;
}

/* Appends one line, prefixed with the time, to <feedback.dir>/<file>. */
static void append_line(JNIEnv *env, const char *file, const char *fmt, ...)
{
    char *dir = out_dir(env), path[4096];
    FILE *f;
    va_list ap;
    snprintf(path, sizeof path, "%s/%s", dir, file);
    free(dir);
    pthread_mutex_lock(&lock);
    f = fopen(path, "a");
    if (f) {
        fprintf(f, "%ld ", (long)time(NULL));
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        va_end(ap);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- parameters */

enum { APP_VERSION, APP_ID, UUID, PB_VERSION, HW_MODEL, FW_VERSION, MCC, NET_TYPE, LOGIN_TIME, NSTR };
static const char *str_names[NSTR] = {"appVersion", "appID", "uuid", "pbVersion", "hwModel",
                                      "mobileDevFwVersion", "mobileDevMCC", "mobileDevNetConnType",
                                      "appLoginTime"};
static char *str_params[NSTR];
static int is_register, memory_num, cpu_core_num;

static void set_str(JNIEnv *env, int which, jstring value)
{
    char *v = cstr(env, value);
    pthread_mutex_lock(&lock);
    free(str_params[which]);
    str_params[which] = v;
    pthread_mutex_unlock(&lock);
}

#define STRING_SETTER(name, which) \
    JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_##name(JNIEnv *env, jobject self, jstring v) \
    { set_str(env, which, v); }

STRING_SETTER(setAppVersion, APP_VERSION)
STRING_SETTER(setAppID, APP_ID)
STRING_SETTER(setUUID, UUID)
STRING_SETTER(setPbVersion, PB_VERSION)
STRING_SETTER(setHwModel, HW_MODEL)
STRING_SETTER(setMobileDevFwVersion, FW_VERSION)
STRING_SETTER(setMobileDevMCC, MCC)
STRING_SETTER(setMobileDevNetConnType, NET_TYPE)
STRING_SETTER(setAppLoginTime, LOGIN_TIME)

JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_initParameter(JNIEnv *env, jobject self)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < NSTR; i++) {
        free(str_params[i]);
        str_params[i] = NULL;
    }
    is_register = memory_num = cpu_core_num = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_setIsRegister(JNIEnv *env, jobject self, jboolean v)
{
    is_register = v ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_setMemoryNum(JNIEnv *env, jobject self, jint v)
{
    memory_num = v;
}

JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_setCpuCoreNum(JNIEnv *env, jobject self, jint v)
{
    cpu_core_num = v;
}

JNIEXPORT jstring JNICALL Java_com_beldevo_feedback_interfaceJNI_ToString(JNIEnv *env, jobject self)
{
    char buf[4096];
    size_t n = 0;
    int i;
    jstring out;
    pthread_mutex_lock(&lock);
    for (i = 0; i < NSTR && n < sizeof buf; i++)
        n += snprintf(buf + n, sizeof buf - n, "%s=%s, ", str_names[i],
                      str_params[i] ? str_params[i] : "");
    if (n < sizeof buf)
        snprintf(buf + n, sizeof buf - n, "isRegister=%s, memoryNum=%d, cpuCoreNum=%d",
                 is_register ? "true" : "false", memory_num, cpu_core_num);
    pthread_mutex_unlock(&lock);
    out = (*env)->NewStringUTF(env, buf);
    return out;
}

/* ---------------------------------------------------------------- encryption */

static jbyteArray bytes_of(JNIEnv *env, const void *p, size_t n)
{
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, p);
    return a;
}

/* SHA-256 of n bytes, through java.security.MessageDigest; NULL on failure. */
static jbyteArray sha256(JNIEnv *env, const void *p, size_t n)
{
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject d = (*env)->CallStaticObjectMethod(env, md,
        (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
        (*env)->NewStringUTF(env, "SHA-256"));
    jbyteArray out;
    if (failed(env))
        return NULL;
    out = (*env)->CallObjectMethod(env, d, (*env)->GetMethodID(env, md, "digest", "([B)[B"),
                                   bytes_of(env, p, n));
    return failed(env) ? NULL : out;
}

/* The AES key: the raw bytes when they have the wanted length, else (part of) their SHA-256. */
static jbyteArray make_key(JNIEnv *env, const char *text, size_t want)
{
    jbyteArray h;
    jbyte k[32];
    if (strlen(text) == want)
        return bytes_of(env, text, want);
    h = sha256(env, text, strlen(text));
    if (!h)
        return NULL;
    (*env)->GetByteArrayRegion(env, h, 0, (jsize)want, k);
    return bytes_of(env, k, want);
}

static jbyteArray aes256_key(JNIEnv *env)
{
    char *prop = get_property(env, "feedback.aes.key");
    jbyteArray k = make_key(env, prop ? prop : "dvr-client feedback", 32);
    free(prop);
    return k;
}

/* Calls java.util.Base64.get<Coder>().<method>(data). */
static jbyteArray base64(JNIEnv *env, jbyteArray data, int encode)
{
    jclass b64 = (*env)->FindClass(env, "java/util/Base64");
    const char *cls = encode ? "java/util/Base64$Encoder" : "java/util/Base64$Decoder";
    char sig[64];
    jobject coder;
    jclass cc;
    jbyteArray out;
    snprintf(sig, sizeof sig, "()L%s;", cls);
    coder = (*env)->CallStaticObjectMethod(env, b64,
        (*env)->GetStaticMethodID(env, b64, encode ? "getEncoder" : "getDecoder", sig));
    if (failed(env))
        return NULL;
    cc = (*env)->FindClass(env, cls);
    out = (*env)->CallObjectMethod(env, coder,
        (*env)->GetMethodID(env, cc, encode ? "encode" : "decode", "([B)[B"), data);
    return failed(env) ? NULL : out;
}

/* AES/ECB/PKCS5Padding through javax.crypto.Cipher. Encrypting returns Base64 text of the
 * cipher text; decrypting takes Base64 text. Returns NULL on any failure. */
static jbyteArray aes(JNIEnv *env, jbyteArray key, jbyteArray data, int encrypt)
{
    jclass cipher_cls, spec_cls;
    jobject cipher, spec;
    jbyteArray out;
    if (!key || !data)
        return NULL;
    if (!encrypt && !(data = base64(env, data, 0)))
        return NULL;
    cipher_cls = (*env)->FindClass(env, "javax/crypto/Cipher");
    cipher = (*env)->CallStaticObjectMethod(env, cipher_cls,
        (*env)->GetStaticMethodID(env, cipher_cls, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
        (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
    if (failed(env))
        return NULL;
    spec_cls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    spec = (*env)->NewObject(env, spec_cls,
        (*env)->GetMethodID(env, spec_cls, "<init>", "([BLjava/lang/String;)V"),
        key, (*env)->NewStringUTF(env, "AES"));
    if (failed(env))
        return NULL;
    (*env)->CallVoidMethod(env, cipher,
        (*env)->GetMethodID(env, cipher_cls, "init", "(ILjava/security/Key;)V"),
        encrypt ? 1 : 2 /* Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE */, spec);
    if (failed(env))
        return NULL;
    out = (*env)->CallObjectMethod(env, cipher,
        (*env)->GetMethodID(env, cipher_cls, "doFinal", "([B)[B"), data);
    if (failed(env))
        return NULL;
    return encrypt ? base64(env, out, 1) : out;
}

static jbyteArray or_empty(JNIEnv *env, jbyteArray a)
{
    return a ? a : (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_beldevo_feedback_interfaceJNI_aes256_1encrypt_1string(JNIEnv *env, jobject self, jbyteArray data)
{
    return or_empty(env, aes(env, aes256_key(env), data, 1));
}

/* ---------------------------------------------------------------- logging upload */

static jobject callback_obj;  /* global ref, set by registerCallBack */
static char *logging_url, *log_format;
static int log_encrypt;
static int logging_started;

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_registerCallBack(JNIEnv *env, jobject self)
{
    jobject ref = (*env)->NewGlobalRef(env, self), old;
    pthread_mutex_lock(&lock);
    old = callback_obj;
    callback_obj = ref;
    pthread_mutex_unlock(&lock);
    if (old)
        (*env)->DeleteGlobalRef(env, old);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_setDefaultLogFormat(
    JNIEnv *env, jobject self, jboolean encrypt, jstring format, jboolean encryptCache, jstring secret)
{
    char *f = cstr(env, format);
    pthread_mutex_lock(&lock);
    free(log_format);
    log_format = f;
    log_encrypt = encrypt ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_startLoggingServer(JNIEnv *env, jobject self, jstring url)
{
    char *u = cstr(env, url);
    pthread_mutex_lock(&lock);
    free(logging_url);
    logging_url = u;
    logging_started = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_stopLoggingServer(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    logging_started = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Copies src to <dir>/<id>-<basename of src>. 0 on success, -1 when src can't be read,
 * -2 when writing fails. */
static int copy_file(const char *src, const char *dir, const char *id)
{
    const char *base = strrchr(src, '/') ? strrchr(src, '/') + 1 : src;
    char path[4096], buf[65536];
    struct stat st;
    FILE *in, *out;
    size_t n;
    int ret = 0;
    if (stat(src, &st) || !S_ISREG(st.st_mode) || !(in = fopen(src, "rb")))
        return -1;
    snprintf(path, sizeof path, "%s/%s-%s", dir, id, base);
    if (!(out = fopen(path, "wb"))) {
        fclose(in);
        return -2;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, n, out) != n)
            ret = -2;
    if (ferror(in))
        ret = -2;
    fclose(in);
    if (fclose(out))
        ret = -2;
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_sendLoggingToServer(
    JNIEnv *env, jobject self, jstring zfile, jobjectArray files, jstring info)
{
    static unsigned counter;
    char *dir = out_dir(env), *src = cstr(env, zfile), *text = cstr(env, info), id[17], path[4096];
    const char *code;
    jobject cb;
    int r, i, started, n = files ? (*env)->GetArrayLength(env, files) : 0;

    pthread_mutex_lock(&lock);
    started = logging_started;
    snprintf(id, sizeof id, "%08lx%04x%04x", (unsigned long)time(NULL) & 0xffffffffUL,
             (unsigned)getpid() & 0xffff, ++counter & 0xffff);
    pthread_mutex_unlock(&lock);

    r = !started ? -3 : src ? copy_file(src, dir, id) : -1;
    for (i = 0; i < n && r == 0; i++) {
        jstring e = (*env)->GetObjectArrayElement(env, files, i);
        char *extra = cstr(env, e);
        if (extra && copy_file(extra, dir, id) == -2)
            r = -2;  /* entries that are not readable files are ids, not paths: skipped */
        free(extra);
        (*env)->DeleteLocalRef(env, e);
    }
    if (r == 0 && text && *text) {
        FILE *f;
        snprintf(path, sizeof path, "%s/%s.info", dir, id);
        if (!(f = fopen(path, "w")) || fputs(text, f) < 0)
            r = -2;
        if (f && fclose(f))
            r = -2;
    }
    code = r == 0 ? "0x0220" : r == -1 ? "0x0212" : r == -3 ? "0x0222" : "0x0221";
    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "url=%s format=%s encrypt=%d", logging_url ? logging_url : "",
             log_format ? log_format : "", log_encrypt);
    pthread_mutex_unlock(&lock);
    append_line(env, "uploads.log", "%s %s %s %s", id, code, src ? src : "", path);

    pthread_mutex_lock(&lock);
    cb = callback_obj ? (*env)->NewLocalRef(env, callback_obj) : NULL;
    pthread_mutex_unlock(&lock);
    if (cb) {
        jclass cls = (*env)->GetObjectClass(env, cb);
        jmethodID m = (*env)->GetMethodID(env, cls, "LoggingTransCallback",
                                          "(Ljava/lang/String;Ljava/lang/String;)V");
        if (m)
            (*env)->CallVoidMethod(env, cb, m, (*env)->NewStringUTF(env, code),
                                   (*env)->NewStringUTF(env, id));
        /* an exception thrown by the callback is left pending for the Java caller */
    }
    free(dir);
    free(src);
    free(text);
    return r == 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- pingback */

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_startPingbackServer(JNIEnv *env, jobject self, jstring url)
{
    char *u = cstr(env, url);
    append_line(env, "pingback.log", "pingback start %s", u ? u : "");
    free(u);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_beldevo_feedback_interfaceJNI_stopPingbackServer(JNIEnv *env, jobject self)
{
    append_line(env, "pingback.log", "pingback stop");
    return JNI_TRUE;
}

#define EVENT(name) \
    JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_##name(JNIEnv *env, jobject self) \
    { append_line(env, "pingback.log", "%s", #name); }
#define INT_EVENT(name) \
    JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_##name(JNIEnv *env, jobject self, jint v) \
    { append_line(env, "pingback.log", "%s %d", #name, (int)v); }
#define BOOL_EVENT(name) \
    JNIEXPORT void JNICALL Java_com_beldevo_feedback_interfaceJNI_##name(JNIEnv *env, jobject self, jboolean v) \
    { append_line(env, "pingback.log", "%s %s", #name, v ? "true" : "false"); }

INT_EVENT(sendInfoEventDevNumber)
INT_EVENT(sendInfoEventIPCNumber)
BOOL_EVENT(sendStateEventPushSettingSubscription)
BOOL_EVENT(sendStateEventMenuLocalNotification)
BOOL_EVENT(sendStateEventPushSettingDev)
EVENT(sendEventGotoAlivePage)
EVENT(sendEventExitAlivePage)
EVENT(sendClickEventAliveDevListPlay)
EVENT(sendClickEventAliveDevListAdding)
EVENT(sendClickEventAliveCollection)
EVENT(sendClickEventAliveMoreAlarmSwitch)
EVENT(sendClickEventAliveMoreAlarmManual)
EVENT(sendClickEventAliveMorePage)
EVENT(sendClickEventAliveNumberChlMode)
EVENT(sendClickEventAliveNameChlMode)
EVENT(sendClickEventAliveDivisionMode)
EVENT(sendClickEventAliveIPCChlTalk)
EVENT(sendClickEventAliveIPCFishEyeMode)
EVENT(sendClickEventAliveIPCVideoDefinition)
EVENT(sendClickEventAliveIPCPTZmode)
EVENT(sendClickEventAliveIPCDeviceSetting)
EVENT(sendClickEventAliveIPCSpeedUp)
EVENT(sendClickEventAliveIPCFullScreen)
EVENT(sendClickEventAliveDevList)
EVENT(sendClickEventAliveDevListSelect)
EVENT(sendClickEventAliveCameraView)
EVENT(sendClickEventAliveVideo)
EVENT(sendClickEventAliveTwoSideTalk)
EVENT(sendClickEventAliveVideoView)
EVENT(sendClickEventAliveAudio)
EVENT(sendClickEventAliveCamera)
EVENT(sendClickEventAlivePlaybackMode)
EVENT(sendClickEventMenuDevList)
EVENT(sendClickEventMenuRemoteSetting)
EVENT(sendClickEventMenuLocalSetting)
EVENT(sendClickEventMenuFile)
EVENT(sendClickEventMenuLocalCollection)
EVENT(sendClickEventMenuSettingPage)
EVENT(sendClickEventMenuDevListInfo)
EVENT(sendClickEventMenuDevListEdit)
EVENT(sendClickEventMenuDevListDel)
EVENT(sendClickEventMenuDevListPlay)
EVENT(sendClickEventMenuDevListAdding)
EVENT(sendClickEventMenuDevListQRcode)
EVENT(sendClickEventMenuFileSearch)
EVENT(sendClickEventMenuFileAdvSearch)
EVENT(sendClickEventPushSetting)
EVENT(sendClickEventAliveFaceSearchByName)
EVENT(sendClickEventAliveFaceSearchByImg)
EVENT(sendClickEventAliveFacePage)
EVENT(sendClickEventAliveFaceAddMembers)
EVENT(sendClickEventAliveChlClose)
EVENT(sendClickEventAliveChlLeftChange)
EVENT(sendClickEventAliveChlRightChange)
EVENT(sendClickEventAliveNotification)
EVENT(sendClickEventPlaybackVideo)
EVENT(sendClickEventPlaybackAudio)
EVENT(sendClickEventPlaybackClose)
EVENT(sendClickEventPlaybackCamera)
EVENT(sendClickEventPlaybackRecordingType)
EVENT(sendClickEventPlaybackDateChange)
EVENT(sendClickEventPlaybackDevSelect)
EVENT(sendClickEventAboutPage)
EVENT(sendClickEventPlaybackDivisionMode)
EVENT(sendClickEventNotificationsPage)
EVENT(sendEventGotoBlivePage)
EVENT(sendEventExitBlivePage)
EVENT(sendClickEventBliveIPCFishEyeMode)
EVENT(sendClickEventBliveIPCVideoDefinition)
EVENT(sendClickEventBliveIPCPTZmode)
EVENT(sendClickEventBliveIPCDeviceSetting)
EVENT(sendClickEventBliveIPCSpeedUp)
EVENT(sendClickEventBliveVideo)
EVENT(sendClickEventBliveCamera)
EVENT(sendClickEventBlivePlaybackMode)
EVENT(sendClickEventBliveChlClose)
EVENT(sendClickEventBliveChlLeftChange)
EVENT(sendClickEventBliveChlRightChange)
