/*
 * Stand-in for the maker's native engine (libems), which can't be had. This file: the remote
 * administration module of RaWrappers: its own password encoding (hex of the bytes XORed with a
 * fixed key) and hash (FNV-1a), RAExecute's session with the stand-in RA server, RAStop, and
 * settings/log export and import as plain XML:
 *   <settings><value key="30000" type="0">1</value><value key="400a0000" type="1">host</value>
 *   </settings>
 * (RAXmlConfigImport sets each value through RASetValue, RAXmlConfigExport writes the app's
 * setting keys read through RAGetValue; RAXmlLogExport(path, log id, entry id) writes a log).
 * Upcalls go to RaWrappers through the class cached in JNI_OnLoad.
 *
 * # RAExecute wire protocol (stand-in engine libems <-> stand-in RA server)
 *
 * Java side: the stand-in RA server in stubs/servers.
 *
 * ## Connection
 * - RAExecute() reads through the RAGetValue upcall: primary host `400a0000` (type 1),
 *   port `a0001` (type 0, 0 -> 2222), password `400a0002` (type 1, stored as RAPasswordEncode
 *   output; the engine decodes it), want-password `a0003` (type 0). If the primary host is empty
 *   or the connection fails it tries the secondary: `400a000a`, `a000b`, `400a000c`, `a000d`.
 * - Host names go through the C resolver (getaddrinfo, /etc/hosts), NOT jdk.net.hosts.file:
 *   tests should set `127.0.0.1` (or `localhost`) and the port their server listens on.
 * - Plain TCP. One session per RAExecute call; RAExecute blocks until the session ends.
 *   Read timeout 30 s per line.
 *
 * ## Framing
 * - Lines of UTF-8 text ending in LF (a CR before the LF is ignored).
 * - Fields are separated by ONE space. Text fields are form-encoded exactly as
 *   `java.net.URLEncoder.encode(s, "UTF-8")` / `URLDecoder.decode(s, "UTF-8")` do
 *   (space = `+`, other bytes `%XX`), so a text field never holds a space; it may be empty
 *   (two spaces in a row, or nothing after the last space).
 * - Numbers are signed decimal ints.
 * - Value fields: type 0 (DWORD) = decimal int; type 1 (UTF-8) and type 2 (UTF-16; sent as UTF-8
 *   on the wire, the engine converts) = text field.
 *
 * ## Session
 * ```
 * C: HELLO <raVersion>                 raVersion = RAVersion() value (0x00010000 = 1.0 -> 65536)
 * S: OK
 * C: AUTH <password>                   decoded password if want-password != 0, else empty text
 * S: OK | DENIED                       DENIED -> engine closes, RAExecute returns -4
 * C: VALUE <key> <type> <value>        one line per reported setting (device, application,
 * C: ...                                 security states, licence login, list keys and lengths)
 * C: END
 * then the server sends commands; the client answers each with exactly one line:
 * S: GET <key> <type>                  C: VALUE <key> <type> <value>   (RAGetValue)  | ERROR <rc>
 * S: SET <key> <type> <value>          C: DONE <rc>   RASetValue(key, type, bytes, size)
 * S: CONFIG <task>                     C: DONE <rc>   RATaskConfig(task)   (1 = apply config)
 * S: NOTIFY <level> <title> <message>  C: DONE <rc>   RATaskNotify(title, message, level)
 * S: SCAN <readOnly> <taskId> <paths> <user>
 *                                      C: DONE <rc>   RATaskScan(paths, readOnly, taskId, user)
 *                                                     paths '|'-separated or ${ScanAll}
 * S: AUDIT <type> <logPath>            C: DONE <rc>   RATaskSecurityAudit(type, logPath)
 * S: UPDATE                            C: DONE <rc>   RATaskUpdate()
 * S: BYE                               C: BYE, both close; RAExecute returns 0
 * unknown command                      C: ERROR -22
 * ```
 * - Keys are the app's hex setting keys as text (e.g. `400a0000`, `a0001`).
 * - For SET type 0 the engine passes 4 little-endian bytes; for type 1 the UTF-8 bytes plus a
 *   NUL; for type 2 the UTF-16LE bytes with the byte-order mark FF FE plus two NULs.
 * - Texts handed to the task upcalls (NOTIFY title/message, SCAN paths/user, AUDIT logPath) are
 *   the decoded UTF-8 bytes, exactly as long as the text (no NUL).
 * - Reported keys (VALUE lines before END), type 1 if the key has the 0x40000000 bit or is
 *   `10006`, else type 0: 40000000 40000001 40000002 3 4 40000005 40000006 7 8 40000009
 *   4000000a 40010000 40010001 40010003 10004 10005 10006 1000e 10010 10014 10015 10016 10017
 *   10018 10019 1001a 1001b 40090000 60001 70007 70008 4006000a 4007000f 40070010.
 *   A key whose RAGetValue upcall fails is left out.
 *
 * ## RAExecute return codes
 * 0 session ended with BYE; -19 not initialised (module 400 not loaded, or the RAGetValue
 * upcall returns -1 because no RA implementation is registered); -1 no server host set;
 * -2 cannot resolve/connect; -3 protocol error or connection lost before BYE; -4 password
 * DENIED; -5 stopped by RAStop(); -16 a session is already running.
 * RAStop() returns 0 if it stopped a running session, 1 if none was running.
 */
#define _GNU_SOURCE
#include "ems.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define RA_VERSION 0x00010000
#define RA_DEFAULT_PORT 2222
#define RA_VALUE_CAP (256 * 1024)
#define RA_TIMEOUT_S 30

#define E_NOT_INIT (-19)
#define E_NO_SERVER (-1)
#define E_CONNECT (-2)
#define E_PROTOCOL (-3)
#define E_DENIED (-4)
#define E_STOPPED (-5)
#define E_BUSY (-16)
#define E_UNKNOWN (-22)

static pthread_mutex_t ra_lock = PTHREAD_MUTEX_INITIALIZER;
static int ra_running = 0;
static int ra_sock = -1;
static volatile int ra_stopped = 0;

/* keys a session reports before END */
static const char *reported[] = { "40000000", "40000001", "40000002", "3", "4", "40000005",
	"40000006", "7", "8", "40000009", "4000000a", "40010000", "40010001", "40010003", "10004",
	"10005", "10006", "1000e", "10010", "10014", "10015", "10016", "10017", "10018", "10019",
	"1001a", "1001b", "40090000", "60001", "70007", "70008", "4006000a", "4007000f", "40070010",
	NULL };

/* settings RAXmlConfigExport writes (the app's setting keys) */
static const char *config_keys[] = { "40000000", "40000001", "40000002", "3", "4", "40000005",
	"40000006", "7", "8", "40000009", "4000000a", "40010000", "40010001", "40010002", "40010003",
	"10004", "10005", "10006", "40010007", "40010008", "40010009", "4001000a", "4001000b",
	"4001000c", "4001000d", "1000e", "1000f", "10010", "10011", "10012", "10013", "10014", "10015",
	"10016", "10017", "10018", "10019", "1001a", "1001b", "4001001c", "1001d", "1001e", "1001f",
	"40010020", "40010021", "40010022", "40010023", "40010024", "40010025", "40010026", "10027",
	"10028", "10029", "4001002a", "20000", "20001", "40020002", "20003", "40020004", "20005",
	"20006", "20007", "30000", "30001", "30002", "30003", "30004", "30005", "30006", "30007",
	"30008", "30009", "40000", "40001", "40002", "40003", "40004", "40005", "50000", "50001",
	"50002", "50003", "50004", "60000", "60001", "60002", "60003", "60004", "60005", "60006",
	"60007", "60008", "60009", "4006000a", "6000b", "70000", "70001", "70002", "70003", "70004",
	"70005", "40070006", "70007", "70008", "70009", "7000a", "4007000b", "7000c", "7000d",
	"4007000e", "4007000f", "40070010", "70011", "70012", "70013", "80000", "80001", "80002",
	"80003", "80004", "80005", "80006", "80007", "80008", "80009", "8000a", "8000b", "8000c",
	"8000d", "8000e", "8000f", "80010", "80011", "80012", "40090000", "40090001", "90002",
	"40090003", "90004", "90005", "90006", "40090007", "40090008", "400a0000", "a0001",
	"400a0002", "a0003", "400a000a", "a000b", "400a000c", "a000d", "a0014", "a0015", "a0016",
	"400a0017", "400a0018", NULL };

static int key_type(const char *key)
{
	if (strlen(key) == 8 && key[0] == '4')
		return 1;
	return strcmp(key, "10006") == 0 ? 1 : 0;
}

/* ------------------------------------------------------------ upcalls */

static JNIEnv *ra_env(void)
{
	JNIEnv *env = NULL;
	if (ems_vm == NULL)
		return NULL;
	if ((*ems_vm)->GetEnv(ems_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED)
		(*ems_vm)->AttachCurrentThread(ems_vm, (void **) &env, NULL);
	return env;
}

static jmethodID ra_method(JNIEnv *env, const char *name, const char *sig)
{
	if (ems_ra_class == NULL)
		return NULL;
	jmethodID m = (*env)->GetStaticMethodID(env, ems_ra_class, name, sig);
	if (m == NULL)
		(*env)->ExceptionClear(env);
	return m;
}

static jbyteArray new_bytes(JNIEnv *env, const void *p, size_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
	if (a != NULL && n > 0)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) p);
	return a;
}

static int call_int(JNIEnv *env, jmethodID m, ...)
{
	va_list ap;
	if (m == NULL)
		return E_NOT_INIT;
	va_start(ap, m);
	int r = (*env)->CallStaticIntMethodV(env, ems_ra_class, m, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		r = -1;
	}
	return r;
}

/* UTF-16 (with or without byte-order mark, big endian without) to UTF-8 */
static char *utf16_to_utf8(const unsigned char *p, size_t n)
{
	int le = 0;
	if (n >= 2 && p[0] == 0xFF && p[1] == 0xFE) {
		le = 1;
		p += 2;
		n -= 2;
	} else if (n >= 2 && p[0] == 0xFE && p[1] == 0xFF) {
		p += 2;
		n -= 2;
	}
	char *out = malloc(n * 2 + 1), *o = out;
	if (out == NULL)
		return NULL;
	for (size_t i = 0; i + 1 < n; i += 2) {
		uint32_t c = le ? (uint32_t) (p[i] | p[i + 1] << 8) : (uint32_t) (p[i] << 8 | p[i + 1]);
		if (c >= 0xD800 && c < 0xDC00 && i + 3 < n) {
			uint32_t c2 = le ? (uint32_t) (p[i + 2] | p[i + 3] << 8)
					: (uint32_t) (p[i + 2] << 8 | p[i + 3]);
			if (c2 >= 0xDC00 && c2 < 0xE000) {
				c = 0x10000 + ((c - 0xD800) << 10) + (c2 - 0xDC00);
				i += 2;
			}
		}
		if (c == 0)
			break;
		if (c < 0x80)
			*o++ = (char) c;
		else if (c < 0x800) {
			*o++ = (char) (0xC0 | c >> 6);
			*o++ = (char) (0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			*o++ = (char) (0xE0 | c >> 12);
			*o++ = (char) (0x80 | ((c >> 6) & 0x3F));
			*o++ = (char) (0x80 | (c & 0x3F));
		} else {
			*o++ = (char) (0xF0 | c >> 18);
			*o++ = (char) (0x80 | ((c >> 12) & 0x3F));
			*o++ = (char) (0x80 | ((c >> 6) & 0x3F));
			*o++ = (char) (0x80 | (c & 0x3F));
		}
	}
	*o = 0;
	return out;
}

/* UTF-8 to UTF-16LE with byte-order mark and two NULs; *n gets the byte count */
static unsigned char *utf8_to_utf16(const char *s, size_t *n)
{
	size_t len = strlen(s);
	unsigned char *out = malloc(len * 4 + 4), *o = out;
	if (out == NULL)
		return NULL;
	*o++ = 0xFF;
	*o++ = 0xFE;
	const unsigned char *p = (const unsigned char *) s;
	while (*p) {
		uint32_t c;
		if (*p < 0x80)
			c = *p++;
		else if ((*p & 0xE0) == 0xC0 && p[1]) {
			c = (uint32_t) (*p & 0x1F) << 6 | (p[1] & 0x3F);
			p += 2;
		} else if ((*p & 0xF0) == 0xE0 && p[1] && p[2]) {
			c = (uint32_t) (*p & 0x0F) << 12 | (uint32_t) (p[1] & 0x3F) << 6 | (p[2] & 0x3F);
			p += 3;
		} else if ((*p & 0xF8) == 0xF0 && p[1] && p[2] && p[3]) {
			c = (uint32_t) (*p & 0x07) << 18 | (uint32_t) (p[1] & 0x3F) << 12
					| (uint32_t) (p[2] & 0x3F) << 6 | (p[3] & 0x3F);
			p += 4;
		} else {
			c = '?';
			p++;
		}
		if (c >= 0x10000) {
			c -= 0x10000;
			uint32_t hi = 0xD800 + (c >> 10), lo = 0xDC00 + (c & 0x3FF);
			*o++ = (unsigned char) hi;
			*o++ = (unsigned char) (hi >> 8);
			*o++ = (unsigned char) lo;
			*o++ = (unsigned char) (lo >> 8);
		} else {
			*o++ = (unsigned char) c;
			*o++ = (unsigned char) (c >> 8);
		}
	}
	*o++ = 0;
	*o++ = 0;
	*n = (size_t) (o - out);
	return out;
}

/*
 * RAGetValue upcall. Returns its result; on 0 *value gets a malloc'd UTF-8 text (types 1, 2)
 * or the decimal number (type 0).
 */
static int get_value(JNIEnv *env, const char *key, int type, char **value)
{
	*value = NULL;
	jmethodID m = ra_method(env, "RAGetValue", "(Ljava/lang/String;I[B[I)I");
	if (m == NULL)
		return E_NOT_INIT;
	jstring jk = (*env)->NewStringUTF(env, key);
	jbyteArray buf = (*env)->NewByteArray(env, RA_VALUE_CAP);
	jintArray size = (*env)->NewIntArray(env, 1);
	if (jk == NULL || buf == NULL || size == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	int r = call_int(env, m, jk, (jint) type, buf, size);
	if (r == 0) {
		int n = ems_get_int_at(env, size);
		if (n < 0)
			n = 0;
		if (n > RA_VALUE_CAP)
			n = RA_VALUE_CAP;
		unsigned char *b = malloc((size_t) n + 1);
		if (b != NULL) {
			(*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) b);
			b[n] = 0;
			if (type == 0) {
				int32_t v = n >= 4 ? (int32_t) (b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24) : 0;
				*value = malloc(16);
				if (*value)
					snprintf(*value, 16, "%d", v);
			} else if (type == 2) {
				*value = utf16_to_utf8(b, n >= 2 ? (size_t) n - 2 : 0);
			} else {
				*value = strndup((char *) b, n > 0 ? (size_t) n - 1 : 0);
			}
			free(b);
		}
		if (*value == NULL)
			r = -1;
	}
	(*env)->DeleteLocalRef(env, jk);
	(*env)->DeleteLocalRef(env, buf);
	(*env)->DeleteLocalRef(env, size);
	return r;
}

/* RASetValue upcall with a value given as text (decimal for type 0) */
static int set_value(JNIEnv *env, const char *key, int type, const char *value)
{
	jmethodID m = ra_method(env, "RASetValue", "(Ljava/lang/String;I[BI)I");
	if (m == NULL)
		return E_NOT_INIT;
	unsigned char num[4];
	unsigned char *bytes;
	size_t n;
	unsigned char *owned = NULL;
	if (type == 0) {
		uint32_t v = (uint32_t) strtol(value, NULL, 10);
		num[0] = (unsigned char) v;
		num[1] = (unsigned char) (v >> 8);
		num[2] = (unsigned char) (v >> 16);
		num[3] = (unsigned char) (v >> 24);
		bytes = num;
		n = 4;
	} else if (type == 2) {
		bytes = owned = utf8_to_utf16(value, &n);
	} else {
		n = strlen(value) + 1;
		bytes = (unsigned char *) value;
	}
	if (bytes == NULL)
		return -1;
	jstring jk = (*env)->NewStringUTF(env, key);
	jbyteArray a = new_bytes(env, bytes, n);
	int r = (jk && a) ? call_int(env, m, jk, (jint) type, a, (jint) n) : -1;
	(*env)->DeleteLocalRef(env, jk);
	(*env)->DeleteLocalRef(env, a);
	free(owned);
	return r;
}

/* ------------------------------------------------------------ password encoding */

static const char pw_key[] = "ra-stand-in";

static int pw_encode(const unsigned char *in, size_t n, char *out)
{
	static const char hex[] = "0123456789ABCDEF";
	for (size_t i = 0; i < n; i++) {
		unsigned char b = in[i] ^ (unsigned char) pw_key[i % (sizeof(pw_key) - 1)];
		out[2 * i] = hex[b >> 4];
		out[2 * i + 1] = hex[b & 15];
	}
	return (int) (2 * n);
}

static int hexdigit(int c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return -1;
}

/* decodes n hex chars; -1 if not an encoded password */
static int pw_decode(const char *in, size_t n, unsigned char *out)
{
	if (n % 2 != 0)
		return -1;
	for (size_t i = 0; i < n / 2; i++) {
		int hi = hexdigit((unsigned char) in[2 * i]), lo = hexdigit((unsigned char) in[2 * i + 1]);
		if (hi < 0 || lo < 0)
			return -1;
		out[i] = (unsigned char) (hi << 4 | lo) ^ (unsigned char) pw_key[i % (sizeof(pw_key) - 1)];
	}
	return (int) (n / 2);
}

#define RW(name) Java_com_quanorix_emswbe_jniwrappers_RaWrappers_##name

JNIEXPORT jint JNICALL RW(RAPasswordEncode)(JNIEnv *env, jclass c, jbyteArray in, jint len,
		jbyteArray out, jintArray outLen)
{
	(void) c;
	char *p = ems_bytes(env, in, len);
	if (p == NULL || len < 0)
		return -1;
	size_t n = (size_t) len;
	int need = (int) (2 * n);
	int cap = out ? (*env)->GetArrayLength(env, out) : 0;
	ems_set_int_at(env, outLen, need);
	if (cap < need) {
		free(p);
		return 1;
	}
	char *enc = malloc((size_t) need + 1);
	if (enc == NULL) {
		free(p);
		return -1;
	}
	pw_encode((unsigned char *) p, n, enc);
	ems_put_bytes(env, out, enc, need);
	free(enc);
	free(p);
	return 0;
}

JNIEXPORT jint JNICALL RW(RAPasswordDecode)(JNIEnv *env, jclass c, jbyteArray in, jint len,
		jbyteArray out, jintArray outLen)
{
	(void) c;
	char *p = ems_bytes(env, in, len);
	if (p == NULL || len < 0)
		return -1;
	unsigned char *dec = malloc((size_t) len / 2 + 1);
	int n = dec ? pw_decode(p, (size_t) len, dec) : -1;
	int cap = out ? (*env)->GetArrayLength(env, out) : 0;
	if (n >= 0 && n <= cap)
		ems_set_int_at(env, outLen, ems_put_bytes(env, out, dec, n));
	free(dec);
	free(p);
	return n < 0 ? -1 : n > cap ? 1 : 0;
}

JNIEXPORT jint JNICALL RW(RAPasswordHash)(JNIEnv *env, jclass c, jbyteArray pw, jintArray out)
{
	(void) c;
	if (pw == NULL)
		return -1;
	jsize n = (*env)->GetArrayLength(env, pw);
	char *p = ems_bytes(env, pw, -1);
	if (p == NULL)
		return -1;
	uint32_t h = 0x811C9DC5u;
	for (jsize i = 0; i < n; i++) {
		h ^= (unsigned char) p[i];
		h *= 16777619u;
	}
	free(p);
	ems_set_int_at(env, out, (int) h);
	return 0;
}

JNIEXPORT jint JNICALL RW(RAVersion)(JNIEnv *env, jclass c, jintArray out)
{
	(void) c;
	ems_set_int_at(env, out, RA_VERSION);
	return 0;
}

/* ------------------------------------------------------------ wire helpers */

static char *form_encode(const char *s)
{
	static const char hex[] = "0123456789ABCDEF";
	size_t n = strlen(s);
	char *out = malloc(n * 3 + 1), *o = out;
	if (out == NULL)
		return NULL;
	for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
		if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9')
				|| *p == '.' || *p == '-' || *p == '*' || *p == '_')
			*o++ = (char) *p;
		else if (*p == ' ')
			*o++ = '+';
		else {
			*o++ = '%';
			*o++ = hex[*p >> 4];
			*o++ = hex[*p & 15];
		}
	}
	*o = 0;
	return out;
}

/* decodes in place; returns the decoded length */
static size_t form_decode(char *s)
{
	char *o = s;
	for (char *p = s; *p; p++) {
		if (*p == '+')
			*o++ = ' ';
		else if (*p == '%' && hexdigit((unsigned char) p[1]) >= 0 && hexdigit((unsigned char) p[2]) >= 0) {
			*o++ = (char) (hexdigit((unsigned char) p[1]) << 4 | hexdigit((unsigned char) p[2]));
			p += 2;
		} else
			*o++ = *p;
	}
	*o = 0;
	return (size_t) (o - s);
}

typedef struct {
	int fd;
	char *buf;
	size_t len, cap;
} conn;

static int send_line(conn *c, const char *fmt, ...)
{
	va_list ap;
	char *line = NULL;
	va_start(ap, fmt);
	int n = vasprintf(&line, fmt, ap);
	va_end(ap);
	if (n < 0)
		return -1;
	size_t off = 0;
	int r = 0;
	while (off < (size_t) n + 1) {
		const char *src = off < (size_t) n ? line + off : "\n";
		size_t cnt = off < (size_t) n ? (size_t) n - off : 1;
		ssize_t w = send(c->fd, src, cnt, MSG_NOSIGNAL);
		if (w <= 0) {
			r = -1;
			break;
		}
		off += (size_t) w;
	}
	free(line);
	return r;
}

/* next line without its end, malloc'd; NULL on EOF, error or timeout */
static char *read_line(conn *c)
{
	for (;;) {
		char *nl = c->len ? memchr(c->buf, '\n', c->len) : NULL;
		if (nl != NULL) {
			size_t n = (size_t) (nl - c->buf);
			char *line = strndup(c->buf, n > 0 && c->buf[n - 1] == '\r' ? n - 1 : n);
			memmove(c->buf, nl + 1, c->len - n - 1);
			c->len -= n + 1;
			return line;
		}
		if (c->len == c->cap) {
			size_t cap = c->cap ? c->cap * 2 : 4096;
			char *nb = realloc(c->buf, cap);
			if (nb == NULL)
				return NULL;
			c->buf = nb;
			c->cap = cap;
		}
		ssize_t r = recv(c->fd, c->buf + c->len, c->cap - c->len, 0);
		if (r <= 0)
			return NULL;
		c->len += (size_t) r;
	}
}

/* splits on single spaces, keeping empty fields; returns the field count */
static int split(char *line, char **f, int max)
{
	int n = 0;
	f[n++] = line;
	for (char *p = line; *p && n < max; p++) {
		if (*p == ' ') {
			*p = 0;
			f[n++] = p + 1;
		}
	}
	return n;
}

static int connect_to(const char *host, int port)
{
	struct addrinfo hints, *res, *ai;
	char service[16];
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return -1;
	int fd = -1;
	for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
		if (fd < 0)
			continue;
		int fl = fcntl(fd, F_GETFL);
		fcntl(fd, F_SETFL, fl | O_NONBLOCK);
		int r = connect(fd, ai->ai_addr, ai->ai_addrlen);
		if (r != 0 && errno == EINPROGRESS) {
			struct pollfd pfd = { fd, POLLOUT, 0 };
			int err = 0;
			socklen_t el = sizeof(err);
			if (poll(&pfd, 1, 10000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) == 0
					&& err == 0)
				r = 0;
		}
		if (r != 0) {
			close(fd);
			fd = -1;
			continue;
		}
		fcntl(fd, F_SETFL, fl);
		struct timeval tv = { RA_TIMEOUT_S, 0 };
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
	}
	freeaddrinfo(res);
	return fd;
}

/* ------------------------------------------------------------ session */

static int answer_value(JNIEnv *env, conn *c, const char *key, int type)
{
	char *v;
	int r = get_value(env, key, type, &v);
	if (r != 0)
		return send_line(c, "ERROR %d", r);
	char *e = type == 0 ? strdup(v) : form_encode(v);
	free(v);
	if (e == NULL)
		return send_line(c, "ERROR -1");
	r = send_line(c, "VALUE %s %d %s", key, type, e);
	free(e);
	return r;
}

/* runs one command; 1 after BYE, 0 to go on, <0 on a broken connection */
static int command(JNIEnv *env, conn *c, char *line)
{
	char *f[8];
	int n = split(line, f, 8);
	int r;
	if (!strcmp(f[0], "BYE")) {
		send_line(c, "BYE");
		return 1;
	}
	if (!strcmp(f[0], "GET") && n >= 3)
		return answer_value(env, c, f[1], atoi(f[2]));
	if (!strcmp(f[0], "SET") && n >= 4) {
		int type = atoi(f[2]);
		if (type != 0)
			form_decode(f[3]);
		r = set_value(env, f[1], type, f[3]);
	} else if (!strcmp(f[0], "CONFIG") && n >= 2) {
		r = call_int(env, ra_method(env, "RATaskConfig", "(I)I"), (jint) atoi(f[1]));
	} else if (!strcmp(f[0], "NOTIFY") && n >= 4) {
		size_t tl = form_decode(f[2]), ml = form_decode(f[3]);
		jbyteArray t = new_bytes(env, f[2], tl), m = new_bytes(env, f[3], ml);
		r = call_int(env, ra_method(env, "RATaskNotify", "([B[BI)I"), t, m, (jint) atoi(f[1]));
		(*env)->DeleteLocalRef(env, t);
		(*env)->DeleteLocalRef(env, m);
	} else if (!strcmp(f[0], "SCAN") && n >= 5) {
		size_t pl = form_decode(f[3]), ul = form_decode(f[4]);
		jbyteArray p = new_bytes(env, f[3], pl), u = new_bytes(env, f[4], ul);
		r = call_int(env, ra_method(env, "RATaskScan", "([BII[B)I"), p, (jint) atoi(f[1]),
				(jint) atoi(f[2]), u);
		(*env)->DeleteLocalRef(env, p);
		(*env)->DeleteLocalRef(env, u);
	} else if (!strcmp(f[0], "AUDIT") && n >= 3) {
		size_t ll = form_decode(f[2]);
		jbyteArray l = new_bytes(env, f[2], ll);
		r = call_int(env, ra_method(env, "RATaskSecurityAudit", "(I[B)I"), (jint) atoi(f[1]), l);
		(*env)->DeleteLocalRef(env, l);
	} else if (!strcmp(f[0], "UPDATE")) {
		r = call_int(env, ra_method(env, "RATaskUpdate", "()I"));
	} else {
		return send_line(c, "ERROR %d", E_UNKNOWN);
	}
	return send_line(c, "DONE %d", r);
}

static int session(JNIEnv *env, const char *host, int port, const char *password)
{
	conn c = { -1, NULL, 0, 0 };
	c.fd = connect_to(host, port);
	if (c.fd < 0)
		return E_CONNECT;
	pthread_mutex_lock(&ra_lock);
	ra_sock = c.fd;
	int stopped = ra_stopped;
	pthread_mutex_unlock(&ra_lock);
	int r = E_PROTOCOL;
	char *line = NULL, *e = NULL;
	if (stopped)
		goto done;
	if (send_line(&c, "HELLO %d", RA_VERSION) != 0 || (line = read_line(&c)) == NULL
			|| strcmp(line, "OK") != 0)
		goto done;
	free(line);
	e = form_encode(password);
	if (e == NULL || send_line(&c, "AUTH %s", e) != 0 || (line = read_line(&c)) == NULL)
		goto done;
	if (!strcmp(line, "DENIED")) {
		r = E_DENIED;
		goto done;
	}
	if (strcmp(line, "OK") != 0)
		goto done;
	free(line);
	line = NULL;
	for (int i = 0; reported[i]; i++) {
		char *v;
		int type = key_type(reported[i]);
		if (get_value(env, reported[i], type, &v) != 0)
			continue;
		char *ev = type == 0 ? strdup(v) : form_encode(v);
		free(v);
		int w = ev ? send_line(&c, "VALUE %s %d %s", reported[i], type, ev) : -1;
		free(ev);
		if (w != 0)
			goto done;
	}
	if (send_line(&c, "END") != 0)
		goto done;
	for (;;) {
		line = read_line(&c);
		if (line == NULL)
			break;
		int k = command(env, &c, line);
		free(line);
		line = NULL;
		if (k == 1) {
			r = 0;
			break;
		}
		if (k < 0)
			break;
	}
done:
	free(line);
	free(e);
	pthread_mutex_lock(&ra_lock);
	ra_sock = -1;
	if (r != 0 && ra_stopped)
		r = E_STOPPED;
	pthread_mutex_unlock(&ra_lock);
	close(c.fd);
	free(c.buf);
	return r;
}

/* reads one server's settings; 0 and host set, E_NOT_INIT, or 1 when its host is empty */
static int server_settings(JNIEnv *env, const char *hk, const char *pk, const char *wk,
		const char *wpk, char **host, int *port, char **password)
{
	char *v = NULL;
	*host = NULL;
	*password = NULL;
	int r = get_value(env, hk, 1, host);
	if (r == -1 || r == E_NOT_INIT)
		return E_NOT_INIT;
	if (r != 0 || *host == NULL || **host == 0) {
		free(*host);
		*host = NULL;
		return 1;
	}
	*port = RA_DEFAULT_PORT;
	if (get_value(env, pk, 0, &v) == 0 && atoi(v) > 0)
		*port = atoi(v);
	free(v);
	v = NULL;
	int want = get_value(env, wpk, 0, &v) == 0 && atoi(v) != 0;
	free(v);
	v = NULL;
	*password = strdup("");
	if (want && get_value(env, wk, 1, &v) == 0) {
		unsigned char *dec = malloc(strlen(v) / 2 + 1);
		int n = dec ? pw_decode(v, strlen(v), dec) : -1;
		free(*password);
		if (n >= 0) {
			dec[n] = 0;
			*password = (char *) dec;
		} else {
			free(dec);
			*password = strdup(v);
		}
	}
	free(v);
	return 0;
}

JNIEXPORT jint JNICALL RW(RAExecute)(JNIEnv *unused, jclass cls)
{
	(void) unused; (void) cls;
	JNIEnv *env = ra_env();
	if (env == NULL || ems_ra_class == NULL || !ems_module_loaded(EMS_MODULE_RA))
		return E_NOT_INIT;
	pthread_mutex_lock(&ra_lock);
	if (ra_running) {
		pthread_mutex_unlock(&ra_lock);
		return E_BUSY;
	}
	ra_running = 1;
	ra_stopped = 0;
	pthread_mutex_unlock(&ra_lock);

	static const char *keys[2][4] = { { "400a0000", "a0001", "400a0002", "a0003" },
		{ "400a000a", "a000b", "400a000c", "a000d" } };
	int r = E_NO_SERVER;
	for (int i = 0; i < 2; i++) {
		char *host, *password;
		int port;
		int s = server_settings(env, keys[i][0], keys[i][1], keys[i][2], keys[i][3], &host, &port,
				&password);
		if (s == E_NOT_INIT) {
			r = E_NOT_INIT;
			break;
		}
		if (s != 0)
			continue;
		r = session(env, host, port, password);
		free(host);
		free(password);
		if (r != E_CONNECT || ra_stopped)
			break;
	}
	pthread_mutex_lock(&ra_lock);
	if (ra_stopped && r != 0)
		r = E_STOPPED;
	ra_running = 0;
	pthread_mutex_unlock(&ra_lock);
	return r;
}

int ems_ra_stop(void)
{
	int r = 1;
	pthread_mutex_lock(&ra_lock);
	if (ra_running) {
		ra_stopped = 1;
		if (ra_sock >= 0)
			shutdown(ra_sock, SHUT_RDWR);
		r = 0;
	}
	pthread_mutex_unlock(&ra_lock);
	return r;
}

JNIEXPORT jint JNICALL RW(RAStop)(JNIEnv *env, jclass c)
{
	(void) env; (void) c;
	return ems_ra_stop();
}

/* ------------------------------------------------------------ XML settings and logs */

static void xml_escape(FILE *out, const char *s)
{
	for (; *s; s++) {
		switch (*s) {
		case '<': fputs("&lt;", out); break;
		case '>': fputs("&gt;", out); break;
		case '&': fputs("&amp;", out); break;
		case '"': fputs("&quot;", out); break;
		default: fputc(*s, out);
		}
	}
}

JNIEXPORT jint JNICALL RW(RAXmlConfigExport)(JNIEnv *unused, jclass cls, jbyteArray path)
{
	(void) cls;
	JNIEnv *env = ra_env();
	if (env == NULL || ems_ra_class == NULL || !ems_module_loaded(EMS_MODULE_RA))
		return E_NOT_INIT;
	char *p = ems_bytes(unused, path, -1);
	FILE *out = p ? fopen(p, "w") : NULL;
	free(p);
	if (out == NULL)
		return -2;
	fputs("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<settings>\n", out);
	int written = 0;
	for (int i = 0; config_keys[i]; i++) {
		char *v;
		int type = key_type(config_keys[i]);
		if (get_value(env, config_keys[i], type, &v) != 0)
			continue;
		if (type != 0 && *v == 0) {
			free(v);
			continue;
		}
		fprintf(out, "  <value key=\"%s\" type=\"%d\">", config_keys[i], type);
		xml_escape(out, v);
		fputs("</value>\n", out);
		free(v);
		written++;
	}
	fputs("</settings>\n", out);
	if (fclose(out) != 0)
		return -3;
	return written > 0 ? 0 : E_NOT_INIT;
}

static void xml_unescape(char *s)
{
	char *o = s;
	for (char *p = s; *p; ) {
		if (*p == '&') {
			if (!strncmp(p, "&lt;", 4)) { *o++ = '<'; p += 4; continue; }
			if (!strncmp(p, "&gt;", 4)) { *o++ = '>'; p += 4; continue; }
			if (!strncmp(p, "&amp;", 5)) { *o++ = '&'; p += 5; continue; }
			if (!strncmp(p, "&quot;", 6)) { *o++ = '"'; p += 6; continue; }
			if (!strncmp(p, "&apos;", 6)) { *o++ = '\''; p += 6; continue; }
			if (p[1] == '#') {
				char *end;
				long c = p[2] == 'x' ? strtol(p + 3, &end, 16) : strtol(p + 2, &end, 10);
				if (*end == ';' && c > 0 && c < 0x80) {
					*o++ = (char) c;
					p = end + 1;
					continue;
				}
			}
		}
		*o++ = *p++;
	}
	*o = 0;
}

static char *attr(const char *tag, const char *tag_end, const char *name)
{
	char pat[32];
	snprintf(pat, sizeof(pat), " %s=\"", name);
	const char *p = strstr(tag, pat);
	if (p == NULL || p > tag_end)
		return NULL;
	p += strlen(pat);
	const char *q = strchr(p, '"');
	if (q == NULL || q > tag_end)
		return NULL;
	return strndup(p, (size_t) (q - p));
}

JNIEXPORT jint JNICALL RW(RAXmlConfigImport)(JNIEnv *unused, jclass cls, jbyteArray path)
{
	(void) cls;
	JNIEnv *env = ra_env();
	if (env == NULL || ems_ra_class == NULL || !ems_module_loaded(EMS_MODULE_RA))
		return E_NOT_INIT;
	char *p = ems_bytes(unused, path, -1);
	char *xml = p ? ems_read_file(p, NULL) : NULL;
	free(p);
	if (xml == NULL)
		return -2;
	if (strstr(xml, "<settings") == NULL) {
		free(xml);
		return -3;
	}
	int r = 0;
	for (char *t = strstr(xml, "<value"); t != NULL; t = strstr(t + 1, "<value")) {
		char *gt = strchr(t, '>');
		if (gt == NULL)
			break;
		char *close = strstr(gt, "</value>");
		char *key = attr(t, gt, "key"), *type = attr(t, gt, "type");
		if (close != NULL && key != NULL && type != NULL) {
			char *v = strndup(gt + 1, (size_t) (close - gt - 1));
			if (v != NULL) {
				xml_unescape(v);
				int s = set_value(env, key, atoi(type), v);
				if (s != 0)
					r = s;
				free(v);
			}
		} else {
			r = -3;
		}
		free(key);
		free(type);
	}
	free(xml);
	return r;
}

JNIEXPORT jint JNICALL RW(RAXmlLogExport)(JNIEnv *env, jclass c, jbyteArray path, jint log,
		jint id)
{
	(void) c;
	if (!ems_module_loaded(EMS_MODULE_RA))
		return E_NOT_INIT;
	char *p = ems_bytes(env, path, -1);
	FILE *out = p ? fopen(p, "w") : NULL;
	free(p);
	if (out == NULL)
		return -2;
	fputs("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n", out);
	int r = ems_log_export_xml(out, log, id);
	if (fclose(out) != 0 && r == 0)
		r = -3;
	return r;
}
