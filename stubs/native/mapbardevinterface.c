/*
 * Stand-in for libmapbardevinterface, the native push socket client behind
 * com.ellaza.jniclient.JniClientChannel. A plain TCP client with the frame that
 * IPushSocketConn.sendMessage documents: fixed-width ASCII fields, NUL-padded,
 * command 32 (GETLB login, ACK, HEART), ESB service 32, service domain 64,
 * from-service 32, from-domain 64, data format 32, data length 32 (decimal),
 * then the data bytes.
 * open("host:port", deviceId) connects and logs in (GETLB, data = deviceId) and
 * returns <0 on failure; sendMessage sends one ACK frame; a reader thread hands
 * each received frame's data to messageReceived(byte[]) (HEART frames are
 * skipped) and calls disconnectCall() when the link drops without close().
 * Only the natives the push service calls are here.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define HEAD_LEN 288
#define MAX_DATA (1 << 20)

static const int widths[7] = { 32, 32, 64, 32, 64, 32, 32 };
static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int cur_fd = -1;
static char device_id[33];

struct reader_arg {
	int fd;
	jobject channel;
	jmethodID received;
	jmethodID disconnected;
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	jvm = vm;
	return JNI_VERSION_1_6;
}

/* one frame; the caller holds the lock */
static int send_frame(int fd, const char *cmd, const char *data, int len) {
	const char *fields[7] = { cmd, "APKLB9999", "MCS1", device_id, "", "JSON", NULL };
	char head[HEAD_LEN], num[32];
	int i, off = 0, sent = 0;
	snprintf(num, sizeof num, "%d", len);
	fields[6] = num;
	memset(head, 0, sizeof head);
	for (i = 0; i < 7; i++) {
		strncpy(head + off, fields[i], widths[i]);
		off += widths[i];
	}
	if (send(fd, head, HEAD_LEN, MSG_NOSIGNAL) != HEAD_LEN)
		return -1;
	while (sent < len) {
		int n = send(fd, data + sent, len - sent, MSG_NOSIGNAL);
		if (n <= 0)
			return -1;
		sent += n;
	}
	return len;
}

static int read_full(int fd, char *buf, int len) {
	int got = 0;
	while (got < len) {
		int n = recv(fd, buf + got, len - got, 0);
		if (n <= 0)
			return -1;
		got += n;
	}
	return 0;
}

static void check(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env); /* prints and clears */
}

static void *reader(void *p) {
	struct reader_arg *a = p;
	JNIEnv *env;
	JavaVMAttachArgs args = { JNI_VERSION_1_6, "mapbarpush-reader", NULL };
	char head[HEAD_LEN], num[33];
	int dropped;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args);
	for (;;) {
		long len;
		char *data;
		if (read_full(a->fd, head, HEAD_LEN) < 0)
			break;
		memcpy(num, head + HEAD_LEN - 32, 32);
		num[32] = 0;
		len = strtol(num, NULL, 10);
		if (len < 0 || len > MAX_DATA)
			break; /* not a frame: drop the link */
		data = malloc(len + 1);
		if (read_full(a->fd, data, len) < 0) {
			free(data);
			break;
		}
		if (len > 0 && strncmp(head, "HEART", 32) != 0) {
			jbyteArray msg = (*env)->NewByteArray(env, len);
			(*env)->SetByteArrayRegion(env, msg, 0, len, (const jbyte *) data);
			(*env)->CallVoidMethod(env, a->channel, a->received, msg);
			check(env);
			(*env)->DeleteLocalRef(env, msg);
		}
		free(data);
	}
	pthread_mutex_lock(&lock);
	dropped = cur_fd == a->fd;
	if (dropped)
		cur_fd = -1;
	close(a->fd);
	pthread_mutex_unlock(&lock);
	if (dropped) {
		(*env)->CallVoidMethod(env, a->channel, a->disconnected);
		check(env);
	}
	(*env)->DeleteGlobalRef(env, a->channel);
	free(a);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static int connect_to(const char *addr) {
	char host[256];
	const char *colon = strrchr(addr, ':');
	struct addrinfo hints, *res, *ai;
	int fd = -1;
	if (colon == NULL || colon - addr >= (long) sizeof host)
		return -1;
	memcpy(host, addr, colon - addr);
	host[colon - addr] = 0;
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, colon + 1, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		if (fd >= 0)
			close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_open(JNIEnv *env, jobject self,
		jstring ip, jstring cmdAddr) {
	const char *addr = (*env)->GetStringUTFChars(env, ip, NULL);
	const char *id = (*env)->GetStringUTFChars(env, cmdAddr, NULL);
	int fd = connect_to(addr), rc = -2;
	pthread_t thread;
	if (fd >= 0) {
		pthread_mutex_lock(&lock);
		if (cur_fd >= 0)
			shutdown(cur_fd, SHUT_RDWR); /* its reader ends quietly */
		cur_fd = fd;
		strncpy(device_id, id, sizeof device_id - 1);
		rc = send_frame(fd, "GETLB", id, strlen(id)) < 0 ? -3 : 0;
		if (rc < 0) {
			close(fd);
			cur_fd = fd = -1;
		}
		pthread_mutex_unlock(&lock);
	}
	(*env)->ReleaseStringUTFChars(env, ip, addr);
	(*env)->ReleaseStringUTFChars(env, cmdAddr, id);
	if (fd >= 0) {
		struct reader_arg *a = malloc(sizeof *a);
		jclass cls = (*env)->GetObjectClass(env, self);
		a->fd = fd;
		a->channel = (*env)->NewGlobalRef(env, self);
		a->received = (*env)->GetMethodID(env, cls, "messageReceived", "([B)V");
		a->disconnected = (*env)->GetMethodID(env, cls, "disconnectCall", "()V");
		if (pthread_create(&thread, NULL, reader, a) == 0)
			pthread_detach(thread);
	}
	return rc;
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_getConnStatus(JNIEnv *env, jobject self) {
	return cur_fd >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_sendMessage(JNIEnv *env, jobject self,
		jstring str) {
	const char *msg = (*env)->GetStringUTFChars(env, str, NULL);
	int rc = -1;
	pthread_mutex_lock(&lock);
	if (cur_fd >= 0)
		rc = send_frame(cur_fd, "ACK", msg, strlen(msg));
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, str, msg);
	return rc;
}

JNIEXPORT void JNICALL Java_com_ellaza_jniclient_JniClientChannel_close(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	if (cur_fd >= 0)
		shutdown(cur_fd, SHUT_RDWR);
	cur_fd = -1;
	pthread_mutex_unlock(&lock);
}
