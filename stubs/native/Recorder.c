/*
 * libRecorder stand-in: the recording file library behind com.beldevo.network.RecorderInterface.
 *
 * The real library writes and reads the app's local recordings. This one keeps recordings in
 * its own simple container (H264Decode's stand-in writes the live page's recordings in it too),
 * all numbers little-endian:
 *
 *   header, 24 bytes:
 *     0  4  magic "DVRC"
 *     4  4  version, 1
 *     8  4  video width
 *    12  4  video height
 *    16  4  frame rate
 *    20  4  type: the fifth argument of ceateAviFile (audio length / stream kind, 0 = none);
 *           readFrameType returns it
 *   then records, one per frame, in the order written:
 *     0  1  kind: 1 video, 2 audio
 *     1  1  flags: bit 0 set for a key frame
 *     2  2  0
 *     4  4  payload length n
 *     8  8  timestamp, signed, as the writer gave it (the app uses microseconds)
 *    16  n  payload
 *
 * ceateAviFile writes to "<path>.part" and closing renames it to <path>, so a reader of an
 * older file at <path> keeps working meanwhile. openreadavifile reads the header and builds an
 * index of the video and audio records (a cut-off record at the end is left out). A handle
 * (> 0, never reused) serves reads on a file being written too; either close call ends it.
 * writeAviFile(h, data, n, key, ts) and writeAudioFile(h, data, n, ts) take the byte count
 * (n <= 0 or past the array means the whole array) and, for video, the key flag, as
 * VideoClipEditor passes them. Reads address frames by index; an index < 0 means the position
 * set by setframeposition, which readframe moves on by one.
 * openreadavifile errors: -1 can't open, -2 not this format, -3 other version, -4 no memory.
 * Other calls return -1 (or null) for an unknown handle or index.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define HEADER_SIZE 24
#define RECORD_HEAD 16
#define KIND_VIDEO 1
#define KIND_AUDIO 2

typedef struct {
    int64_t off;  /* payload offset */
    int64_t ts;
    uint32_t len;
    int key;
} entry;

typedef struct {
    entry *v;
    int n, cap;
} list;

typedef struct {
    int fd;
    char *path, *part;  /* part != NULL while writing */
    int width, height, rate, type;
    int64_t end;        /* where the next record goes */
    int pos;            /* video position for index < 0 */
    list video, audio;
} file;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static file **table;
static long table_len;
static long next_handle = 1;

static void put32(unsigned char *p, uint32_t v) { for (int i = 0; i < 4; i++) p[i] = v >> (8 * i); }
static void put64(unsigned char *p, uint64_t v) { for (int i = 0; i < 8; i++) p[i] = v >> (8 * i); }
static uint32_t get32(const unsigned char *p) { uint32_t v = 0; for (int i = 3; i >= 0; i--) v = v << 8 | p[i]; return v; }
static uint64_t get64(const unsigned char *p) { uint64_t v = 0; for (int i = 7; i >= 0; i--) v = v << 8 | p[i]; return v; }

static int add(list *l, entry e)
{
    if (l->n == l->cap) {
        int cap = l->cap ? l->cap * 2 : 256;
        entry *v = realloc(l->v, cap * sizeof *v);
        if (!v)
            return -1;
        l->v = v;
        l->cap = cap;
    }
    l->v[l->n++] = e;
    return 0;
}

static int full_pwrite(int fd, const void *buf, size_t n, int64_t off)
{
    const char *p = buf;
    while (n > 0) {
        ssize_t w = pwrite(fd, p, n, off);
        if (w <= 0)
            return -1;
        p += w;
        n -= w;
        off += w;
    }
    return 0;
}

static int full_pread(int fd, void *buf, size_t n, int64_t off)
{
    char *p = buf;
    while (n > 0) {
        ssize_t r = pread(fd, p, n, off);
        if (r <= 0)
            return -1;
        p += r;
        n -= r;
        off += r;
    }
    return 0;
}

/* Registers f and returns its handle, or -4 when the table can't grow. */
static jlong put_handle(file *f)
{
    jlong h = -4;
    pthread_mutex_lock(&lock);
    if (next_handle >= table_len) {
        long n = table_len ? table_len * 2 : 16;
        file **t = realloc(table, n * sizeof *t);
        if (t) {
            memset(t + table_len, 0, (n - table_len) * sizeof *t);
            table = t;
            table_len = n;
        }
    }
    if (next_handle < table_len) {
        h = next_handle++;
        table[h] = f;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

static void free_file(file *f)
{
    if (f->fd >= 0)
        close(f->fd);
    free(f->path);
    free(f->part);
    free(f->video.v);
    free(f->audio.v);
    free(f);
}

/* Looks h up and takes the lock; the caller calls unlock() when done. NULL: unlocked. */
static file *get(jlong h)
{
    pthread_mutex_lock(&lock);
    if (h > 0 && h < table_len && table[h])
        return table[h];
    pthread_mutex_unlock(&lock);
    return NULL;
}

static void unlock(void) { pthread_mutex_unlock(&lock); }

/* Removes h; a file being written is renamed to its final name. 0, or -1. */
static int close_handle(jlong h)
{
    file *f = get(h);
    int ret = 0;
    if (!f)
        return -1;
    table[h] = NULL;
    unlock();
    if (f->part) {
        if (close(f->fd) || rename(f->part, f->path))
            ret = -1;
        f->fd = -1;
    }
    free_file(f);
    return ret;
}

/* ---------------------------------------------------------------- writing */

JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_initInterface(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_beldevo_network_RecorderInterface_ceateAviFile(
    JNIEnv *env, jclass cls, jstring jpath, jint width, jint height, jint rate, jint type, jobject unused)
{
    unsigned char head[HEADER_SIZE];
    const char *path;
    file *f;
    jlong h;
    if (!jpath || !(f = calloc(1, sizeof *f)))
        return -1;
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    f->path = strdup(path);
    f->part = malloc(strlen(path) + 6);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    f->fd = -1;
    if (!f->path || !f->part) {
        free_file(f);
        return -1;
    }
    sprintf(f->part, "%s.part", f->path);
    f->width = width;
    f->height = height;
    f->rate = rate;
    f->type = type;
    memcpy(head, "DVRC", 4);
    put32(head + 4, 1);
    put32(head + 8, (uint32_t)width);
    put32(head + 12, (uint32_t)height);
    put32(head + 16, (uint32_t)rate);
    put32(head + 20, (uint32_t)type);
    f->fd = open(f->part, O_RDWR | O_CREAT | O_TRUNC | O_CLOEXEC, 0666);
    if (f->fd < 0 || full_pwrite(f->fd, head, HEADER_SIZE, 0)) {
        if (f->fd >= 0)
            unlink(f->part);
        free_file(f);
        return -1;
    }
    f->end = HEADER_SIZE;
    h = put_handle(f);
    if (h < 0) {
        unlink(f->part);
        free_file(f);
        return -1;
    }
    return h;
}

/* Appends one record; returns the payload length, or -1. */
static jint append(JNIEnv *env, jlong h, int kind, jbyteArray data, jint n, int key, jlong ts)
{
    unsigned char head[RECORD_HEAD] = {0};
    jsize size = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *bytes;
    file *f;
    entry e;
    int ret = -1;
    if (!data)
        return -1;
    if (n <= 0 || n > size)
        n = size;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (!bytes)
        return -1;
    f = get(h);
    if (f && f->part) {
        head[0] = (unsigned char)kind;
        head[1] = key ? 1 : 0;
        put32(head + 4, (uint32_t)n);
        put64(head + 8, (uint64_t)ts);
        e.off = f->end + RECORD_HEAD;
        e.ts = ts;
        e.len = (uint32_t)n;
        e.key = key ? 1 : 0;
        if (!full_pwrite(f->fd, head, RECORD_HEAD, f->end) && !full_pwrite(f->fd, bytes, n, e.off) &&
            !add(kind == KIND_VIDEO ? &f->video : &f->audio, e)) {
            f->end = e.off + n;
            ret = n;
        }
    }
    if (f)
        unlock();
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_writeAviFile(
    JNIEnv *env, jclass cls, jlong h, jbyteArray data, jint n, jint key, jlong ts)
{
    return append(env, h, KIND_VIDEO, data, n, key, ts);
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_writeAudioFile(
    JNIEnv *env, jclass cls, jlong h, jbyteArray data, jint n, jlong ts)
{
    return append(env, h, KIND_AUDIO, data, n, 0, ts);
}

JNIEXPORT jlong JNICALL Java_com_beldevo_network_RecorderInterface_closeWriteAviFile(JNIEnv *env, jclass cls, jlong h)
{
    return close_handle(h);
}

/* ---------------------------------------------------------------- reading */

JNIEXPORT jlong JNICALL Java_com_beldevo_network_RecorderInterface_openreadavifile(JNIEnv *env, jclass cls, jstring jpath)
{
    unsigned char head[HEADER_SIZE];
    const char *path;
    file *f;
    int64_t off, size;
    jlong h;
    if (!jpath)
        return -1;
    if (!(f = calloc(1, sizeof *f)))
        return -4;
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    f->fd = open(path, O_RDONLY | O_CLOEXEC);
    f->path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f->fd < 0) {
        free_file(f);
        return -1;
    }
    if (full_pread(f->fd, head, HEADER_SIZE, 0) || memcmp(head, "DVRC", 4)) {
        free_file(f);
        return -2;
    }
    if (get32(head + 4) != 1) {
        free_file(f);
        return -3;
    }
    f->width = (int)get32(head + 8);
    f->height = (int)get32(head + 12);
    f->rate = (int)get32(head + 16);
    f->type = (int)get32(head + 20);
    size = lseek(f->fd, 0, SEEK_END);
    for (off = HEADER_SIZE; off + RECORD_HEAD <= size;) {
        unsigned char rec[RECORD_HEAD];
        entry e;
        if (full_pread(f->fd, rec, RECORD_HEAD, off))
            break;
        e.len = get32(rec + 4);
        e.ts = (int64_t)get64(rec + 8);
        e.key = rec[1] & 1;
        e.off = off + RECORD_HEAD;
        if (e.off + e.len > size)
            break;
        if ((rec[0] == KIND_VIDEO || rec[0] == KIND_AUDIO) &&
            add(rec[0] == KIND_VIDEO ? &f->video : &f->audio, e)) {
            free_file(f);
            return -4;
        }
        off = e.off + e.len;
    }
    f->end = off;
    h = put_handle(f);
    if (h < 0)
        free_file(f);
    return h;
}

JNIEXPORT void JNICALL Java_com_beldevo_network_RecorderInterface_closereadfile(JNIEnv *env, jclass cls, jlong h)
{
    close_handle(h);
}

/* One header field or count: which = 0 rate, 1 width, 2 height, 3 type, 4 video, 5 audio. */
static jint info(jlong h, int which)
{
    file *f = get(h);
    int v;
    if (!f)
        return -1;
    v = which == 0 ? f->rate : which == 1 ? f->width : which == 2 ? f->height :
        which == 3 ? f->type : which == 4 ? f->video.n : f->audio.n;
    unlock();
    return v;
}

JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_getframerate(JNIEnv *env, jclass cls, jlong h) { return info(h, 0); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_getvideowidth(JNIEnv *env, jclass cls, jlong h) { return info(h, 1); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_getvideoheight(JNIEnv *env, jclass cls, jlong h) { return info(h, 2); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_readFrameType(JNIEnv *env, jclass cls, jlong h) { return info(h, 3); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_getframecounts(JNIEnv *env, jclass cls, jlong h) { return info(h, 4); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_getAudioCount(JNIEnv *env, jclass cls, jlong h) { return info(h, 5); }

JNIEXPORT void JNICALL Java_com_beldevo_network_RecorderInterface_setframeposition(JNIEnv *env, jclass cls, jlong h, jint page)
{
    file *f = get(h);
    if (f) {
        f->pos = page;
        unlock();
    }
}

/* Copies entry seq of the video (audio == 0) or audio list; the lock is held on success. */
static file *find(jlong h, int audio, jint *seq, entry *e)
{
    file *f = get(h);
    list *l;
    if (!f)
        return NULL;
    l = audio ? &f->audio : &f->video;
    if (*seq < 0 && !audio)
        *seq = f->pos;
    if (*seq < 0 || *seq >= l->n) {
        unlock();
        return NULL;
    }
    *e = l->v[*seq];
    return f;
}

static jbyteArray payload(JNIEnv *env, jlong h, int audio, jint seq)
{
    file *f;
    entry e;
    char *buf;
    jbyteArray a = NULL;
    int ok;
    if (!(f = find(h, audio, &seq, &e)))
        return NULL;
    buf = malloc(e.len ? e.len : 1);
    ok = buf && !full_pread(f->fd, buf, e.len, e.off);
    if (!audio)
        f->pos = seq + 1;
    unlock();
    if (ok && (a = (*env)->NewByteArray(env, (jsize)e.len)))
        (*env)->SetByteArrayRegion(env, a, 0, (jsize)e.len, (const jbyte *)buf);
    free(buf);
    return a;
}

/* which = 0 length, 1 key flag, 2 timestamp. */
static jlong field(jlong h, int audio, jint seq, int which)
{
    entry e;
    if (!find(h, audio, &seq, &e))
        return -1;
    unlock();
    return which == 0 ? (jlong)e.len : which == 1 ? e.key : e.ts;
}

JNIEXPORT jbyteArray JNICALL Java_com_beldevo_network_RecorderInterface_readframe(JNIEnv *env, jclass cls, jlong h, jint seq) { return payload(env, h, 0, seq); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_readframelength(JNIEnv *env, jclass cls, jlong h, jint seq) { return (jint)field(h, 0, seq, 0); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_readframekey(JNIEnv *env, jclass cls, jlong h, jint seq) { return (jint)field(h, 0, seq, 1); }
JNIEXPORT jlong JNICALL Java_com_beldevo_network_RecorderInterface_readframetimestamp(JNIEnv *env, jclass cls, jlong h, jint seq) { return field(h, 0, seq, 2); }
JNIEXPORT jbyteArray JNICALL Java_com_beldevo_network_RecorderInterface_readAduio(JNIEnv *env, jclass cls, jlong h, jint seq) { return payload(env, h, 1, seq); }
JNIEXPORT jint JNICALL Java_com_beldevo_network_RecorderInterface_readAudiolength(JNIEnv *env, jclass cls, jlong h, jint seq) { return (jint)field(h, 1, seq, 0); }
JNIEXPORT jlong JNICALL Java_com_beldevo_network_RecorderInterface_readAudiotimestamp(JNIEnv *env, jclass cls, jlong h, jint seq) { return field(h, 1, seq, 2); }
