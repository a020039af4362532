/*
 * libNatTraveral stand-in: the NAT traversal library behind com.beldevo.network.NatTraveral.
 *
 * The real library reaches a device by its serial number through a P2P server. Here the
 * Java system property nat.map says where each serial is reachable, e.g.
 *     -Dnat.map=SN1=127.0.0.1:7001,SN2=127.0.0.1:7002
 * (serials compare case-insensitively; the server host and port the app passes are ignored),
 * and a plain TCP connection to that address stands for the traversed link:
 *   GetVersionType  connects, sends "KIND <sn>\n", reads one line with an integer (the device's
 *                   NAT kind: 20001, 10001, 4 or 3), closes and returns it.
 *   SetValue        connects, sends "NAT <sn>\n" and keeps the socket (non-blocking) in the
 *                   session; after that line the device speaks its normal protocol on it.
 *   SendData        writes all bytes; RecvData reads what is there: >0 bytes, 0 none yet,
 *                   -1 end of stream or error.
 * Handles count up from 1 and are never reused, so Destroy twice (or with -1) is harmless.
 * Error codes (GetErrorCode): 0 none, 1 serial not in nat.map, 2 connect failed,
 * 3 send/receive failed or connection closed, 4 bad answer, 5 no such session or no connection.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define IO_TIMEOUT_MS 5000

typedef struct {
    int fd;          /* traversed connection, -1 before SetValue */
    int err;         /* last error code */
    int mode;        /* SetConnectTraversalMode */
    long last_recv;  /* time() of the last successful receive (connect time before that) */
    int refs;        /* calls in flight */
    int dead;        /* destroyed; freed when refs drops to 0 */
} session;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static session **table;  /* table[h] for handle h; slot 0 unused */
static long table_len;
static long next_handle = 1;
static int last_err;     /* for calls with a handle that no longer exists */

static session *acquire(jlong h)
{
    session *s = NULL;
    pthread_mutex_lock(&lock);
    if (h > 0 && h < table_len && table[h]) {
        s = table[h];
        s->refs++;
    }
    pthread_mutex_unlock(&lock);
    return s;
}

static void release(session *s)
{
    int free_it;
    pthread_mutex_lock(&lock);
    free_it = --s->refs == 0 && s->dead;
    pthread_mutex_unlock(&lock);
    if (free_it) {
        if (s->fd >= 0)
            close(s->fd);
        free(s);
    }
}

static void set_err(session *s, int code)
{
    if (s)
        s->err = code;
    last_err = code;
}

/* System.getProperty(name), as a malloc'd C string, or NULL. */
static char *get_property(JNIEnv *env, const char *name)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring val = (*env)->CallStaticObjectMethod(env, sys, get, key);
    char *out = NULL;
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (val) {
        const char *c = (*env)->GetStringUTFChars(env, val, NULL);
        out = strdup(c);
        (*env)->ReleaseStringUTFChars(env, val, c);
    }
    return out;
}

/* Finds sn in nat.map; fills host and port. Returns 0 when found. */
static int lookup(JNIEnv *env, jstring jsn, char *host, size_t hostlen, char *port, size_t portlen)
{
    char *map = get_property(env, "nat.map"), *entry, *save = NULL;
    const char *sn;
    int found = -1;
    if (!map || !jsn)
        goto out;
    sn = (*env)->GetStringUTFChars(env, jsn, NULL);
    for (entry = strtok_r(map, ", ", &save); entry && found; entry = strtok_r(NULL, ", ", &save)) {
        char *eq = strchr(entry, '='), *colon;
        if (!eq)
            continue;
        *eq = 0;
        colon = strrchr(eq + 1, ':');
        if (strcasecmp(entry, sn) || !colon)
            continue;
        *colon = 0;
        if (eq[1] == '[' && colon[-1] == ']') {  /* [::1]:7001 */
            colon[-1] = 0;
            eq++;
        }
        snprintf(host, hostlen, "%s", eq + 1);
        snprintf(port, portlen, "%s", colon + 1);
        found = 0;
    }
    (*env)->ReleaseStringUTFChars(env, jsn, sn);
out:
    free(map);
    return found;
}

/* Blocking TCP connect with a timeout; returns the fd (blocking mode) or -1. */
static int tcp_connect(const char *host, const char *port)
{
    struct addrinfo hints = {0}, *res, *ai;
    int fd = -1;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res))
        return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        struct pollfd p;
        int soerr = 0;
        socklen_t len = sizeof soerr;
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
        if (fd < 0)
            continue;
        fcntl(fd, F_SETFL, O_NONBLOCK);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        p.fd = fd;
        p.events = POLLOUT;
        if (errno == EINPROGRESS && poll(&p, 1, IO_TIMEOUT_MS) == 1 &&
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &soerr, &len) == 0 && soerr == 0)
            break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd >= 0)
        fcntl(fd, F_SETFL, 0);
    return fd;
}

/* Writes all of buf to fd (blocking or not); 0 on success. */
static int write_all(int fd, const char *buf, size_t len)
{
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n > 0) {
            buf += n;
            len -= n;
        } else if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
            struct pollfd p = {fd, POLLOUT, 0};
            if (errno != EINTR && poll(&p, 1, IO_TIMEOUT_MS) != 1)
                return -1;
        } else {
            return -1;
        }
    }
    return 0;
}

/* Connects to the address mapped for sn and sends "<verb> <sn>\n". Returns fd or -1 (err set). */
static int open_link(JNIEnv *env, session *s, jstring jsn, const char *verb)
{
    char host[256], port[16], line[300];
    const char *sn;
    int fd;
    if (lookup(env, jsn, host, sizeof host, port, sizeof port)) {
        set_err(s, 1);
        return -1;
    }
    fd = tcp_connect(host, port);
    if (fd < 0) {
        set_err(s, 2);
        return -1;
    }
    sn = (*env)->GetStringUTFChars(env, jsn, NULL);
    snprintf(line, sizeof line, "%s %s\n", verb, sn);
    (*env)->ReleaseStringUTFChars(env, jsn, sn);
    if (write_all(fd, line, strlen(line))) {
        close(fd);
        set_err(s, 3);
        return -1;
    }
    return fd;
}

JNIEXPORT jlong JNICALL Java_com_beldevo_network_NatTraveral_Initialize(JNIEnv *env, jclass cls)
{
    session *s = calloc(1, sizeof *s);
    jlong h = -1;
    if (!s)
        return -1;
    s->fd = -1;
    pthread_mutex_lock(&lock);
    if (next_handle >= table_len) {
        long n = table_len ? table_len * 2 : 16;
        session **t = realloc(table, n * sizeof *t);
        if (t) {
            memset(t + table_len, 0, (n - table_len) * sizeof *t);
            table = t;
            table_len = n;
        }
    }
    if (next_handle < table_len) {
        h = next_handle++;
        table[h] = s;
    }
    pthread_mutex_unlock(&lock);
    if (h < 0)
        free(s);
    return h;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_Destroy(JNIEnv *env, jclass cls, jlong h)
{
    session *s = NULL;
    pthread_mutex_lock(&lock);
    if (h > 0 && h < table_len && table[h]) {
        s = table[h];
        table[h] = NULL;
        s->dead = 1;
        s->refs++;  /* dropped by release below, which frees once no call is in flight */
        if (s->fd >= 0)
            shutdown(s->fd, SHUT_RDWR);  /* wakes a blocked send in another thread */
    }
    pthread_mutex_unlock(&lock);
    if (!s)
        return -1;
    release(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_registerCallBack(JNIEnv *env, jobject self, jlong h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_SetLogInfoLevel(JNIEnv *env, jobject self, jlong h, jint level)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_GetVersionType(
    JNIEnv *env, jclass cls, jlong h, jstring sn, jstring server, jint port, jbyteArray info,
    jint withP2P, jint mode, jboolean regNat, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5)
{
    session *s = acquire(h);
    char line[64];
    size_t n = 0;
    char *end;
    long kind = -1;
    int fd = open_link(env, s, sn, "KIND");
    if (fd >= 0) {
        struct pollfd p = {fd, POLLIN, 0};
        while (n < sizeof line - 1 && poll(&p, 1, IO_TIMEOUT_MS) == 1) {
            ssize_t r = recv(fd, line + n, 1, 0);
            if (r <= 0 || line[n] == '\n')
                break;
            n++;
        }
        line[n] = 0;
        close(fd);
        kind = strtol(line, &end, 10);
        if (end == line) {
            kind = -1;
            set_err(s, 4);
        } else {
            set_err(s, 0);
        }
    }
    if (s)
        release(s);
    return (jint)kind;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_SetValue(
    JNIEnv *env, jclass cls, jlong h, jstring sn, jstring server, jint port, jint mode)
{
    session *s = acquire(h);
    int fd;
    if (!s) {
        set_err(NULL, 5);
        return -1;
    }
    fd = open_link(env, s, sn, "NAT");
    if (fd >= 0) {
        fcntl(fd, F_SETFL, O_NONBLOCK);
        pthread_mutex_lock(&lock);
        if (s->fd >= 0)
            close(s->fd);
        s->fd = fd;
        pthread_mutex_unlock(&lock);
        s->last_recv = (long)time(NULL);
        set_err(s, 0);
    }
    release(s);
    return fd >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_SendData(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint len)
{
    session *s = acquire(h);
    jbyte *data;
    int ret = -1;
    if (!s || s->fd < 0 || !buf || len < 0 || len > (*env)->GetArrayLength(env, buf)) {
        set_err(s, s && s->fd >= 0 ? 3 : 5);
        goto out;
    }
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    if (write_all(s->fd, (const char *)data, (size_t)len) == 0)
        ret = len;
    else
        set_err(s, 3);
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
out:
    if (s)
        release(s);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_RecvData(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint len)
{
    session *s = acquire(h);
    char tmp[65536];
    ssize_t n;
    int ret = -1;
    if (!s || s->fd < 0 || !buf) {
        set_err(s, 5);
        goto out;
    }
    if (len > (*env)->GetArrayLength(env, buf))
        len = (*env)->GetArrayLength(env, buf);
    if (len > (jint)sizeof tmp)
        len = sizeof tmp;
    if (len <= 0) {
        ret = 0;
        goto out;
    }
    n = recv(s->fd, tmp, (size_t)len, MSG_DONTWAIT);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize)n, (const jbyte *)tmp);
        s->last_recv = (long)time(NULL);
        ret = (int)n;
    } else if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
        ret = 0;
    } else {
        set_err(s, 3);
    }
out:
    if (s)
        release(s);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_GetErrorCode(JNIEnv *env, jclass cls, jlong h)
{
    session *s = acquire(h);
    int err = last_err;
    if (s) {
        err = s->err;
        release(s);
    }
    return err;
}

JNIEXPORT jlong JNICALL Java_com_beldevo_network_NatTraveral_GetLastRecvTime(JNIEnv *env, jclass cls, jlong h)
{
    session *s = acquire(h);
    long t = 0;
    if (s) {
        t = s->last_recv;
        release(s);
    }
    return t;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_GetTraversalMode(JNIEnv *env, jclass cls, jlong h)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_SetConnectTraversalMode(JNIEnv *env, jclass cls, jlong h, jint mode)
{
    session *s = acquire(h);
    if (!s)
        return -1;
    s->mode = mode;
    release(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_NatTraveral_GetConnectType(JNIEnv *env, jclass cls, jlong h)
{
    return 1;
}
