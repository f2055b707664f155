/*
 * Stand-in for the maker's native engine (libems), which can't be had. This file: the scanner
 * module of ScannerWrappers (signature database, demand and one-file scans, file removal,
 * quarantine, CRC-32). Its database and quarantine formats are its own, not the maker's.
 *
 * Signature database (res/raw/esetav_ad, extracted as esetav_ad.smp):
 *   bytes 0-3   "EMSD"
 *   bytes 4-5   database build (minor version), little endian  (ResourceExtractor.extractData and
 *               the update check compare this one)
 *   bytes 6-7   product/platform code, little endian (1)
 *   bytes 8-9   database major version, little endian
 *   bytes 10-11 lowest application (engine) version the database needs, little endian (1)
 *   bytes 12-15 CRC-32 of everything after byte 15, little endian
 *   then UTF-8 text lines:  "# comment",  "<threat name>=<hex bytes>"  (found anywhere in a
 *   file's bytes) or "H:<threat name>=<hex bytes>" (only when ScannerSettings.heuristics != 0).
 * dbVersion = major << 16 | build. Files are matched on their raw bytes, archives included
 * (stored ZIP entries are found that way; the format unpacks nothing, so arch_scan and
 * arch_nesting select nothing more).
 *
 * Extension classes for check_extensions/extensions_mask: 1 .dex/.odex, 2 .so, 4 archives
 * (.zip .jar .apk .rar .7z .gz .tgz .tar .bz2), 8 all others.
 *
 * Quarantine file (QuarantineInsert name: absolute path, or a bare name put under
 * <module folder>/quarantine): "EMSQ", u32 format 1, i64 quarantine time (ms), i64 original
 * mtime (s), u64 size, u32 mode, u32 path length + path, u32 threat name length + name, then
 * the file's bytes XORed with 0x5A so they are not found again. QuarantineRemove flag 0
 * restores the file to its path (size, time and mode kept), flag 1 deletes the quarantined copy.
 */
#define _GNU_SOURCE
#include "ems.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define DB_FILE "esetav_ad.smp"
#define DB_MAGIC "EMSD"
#define DB_HEADER 16
#define ENGINE_APP_VERSION 1
#define ENGINE_MIN_APP_VERSION 1
#define ICODER_VALUE 0x45736574
#define CHUNK (64 * 1024)
#define MAX_HANDLES 32
#define QUAR_MAGIC "EMSQ"

/* ---------------------------------------------------------------- database */

typedef struct {
	char *name;
	unsigned char *bytes;
	size_t len;
	int heuristic;
} signature;

static pthread_rwlock_t db_lock = PTHREAD_RWLOCK_INITIALIZER;
static int db_open = 0;
static signature *db_sigs = NULL;
static int db_count = 0;
static size_t db_maxlen = 0;
static unsigned db_build, db_product, db_major, db_app;
static uint32_t db_crc, db_size;

static int hexval(int c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

static unsigned le16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static uint32_t le32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static void free_sigs(signature *s, int n)
{
	for (int i = 0; i < n; i++) {
		free(s[i].name);
		free(s[i].bytes);
	}
	free(s);
}

/*
 * Parses a database image. Returns 0 and fills the out values when valid; -2 bad header,
 * -3 CRC mismatch, -4 bad signature line.
 */
static int parse_db(const unsigned char *data, size_t len, signature **sigs, int *count,
		size_t *maxlen)
{
	if (len < DB_HEADER || memcmp(data, DB_MAGIC, 4) != 0)
		return -2;
	if (ems_crc32(0, data + DB_HEADER, len - DB_HEADER) != le32(data + 12))
		return -3;
	signature *out = NULL;
	int n = 0, cap = 0;
	size_t ml = 0;
	const char *p = (const char *) data + DB_HEADER, *end = (const char *) data + len;
	while (p < end) {
		const char *eol = memchr(p, '\n', (size_t) (end - p));
		if (eol == NULL)
			eol = end;
		const char *le = eol;
		if (le > p && le[-1] == '\r')
			le--;
		if (le > p && *p != '#') {
			int heur = 0;
			const char *s = p;
			if (le - s > 2 && s[0] == 'H' && s[1] == ':') {
				heur = 1;
				s += 2;
			}
			const char *eq = memrchr(s, '=', (size_t) (le - s));
			size_t hexlen = eq ? (size_t) (le - eq - 1) : 0;
			if (eq == NULL || eq == s || hexlen == 0 || hexlen % 2 != 0) {
				free_sigs(out, n);
				return -4;
			}
			if (n == cap) {
				cap = cap ? cap * 2 : 16;
				signature *ns = realloc(out, sizeof(signature) * (size_t) cap);
				if (ns == NULL) {
					free_sigs(out, n);
					return -4;
				}
				out = ns;
			}
			signature *sg = &out[n];
			sg->name = strndup(s, (size_t) (eq - s));
			sg->len = hexlen / 2;
			sg->bytes = malloc(sg->len);
			sg->heuristic = heur;
			n++;
			for (size_t i = 0; i < sg->len; i++) {
				int hi = hexval((unsigned char) eq[1 + 2 * i]), lo = hexval((unsigned char) eq[2 + 2 * i]);
				if (hi < 0 || lo < 0 || sg->bytes == NULL || sg->name == NULL) {
					free_sigs(out, n);
					return -4;
				}
				sg->bytes[i] = (unsigned char) (hi << 4 | lo);
			}
			if (sg->len > ml)
				ml = sg->len;
		}
		p = eol + 1;
	}
	*sigs = out;
	*count = n;
	*maxlen = ml;
	return 0;
}

int ems_db_load(void)
{
	char path[EMS_PATH_MAX];
	size_t len;
	ems_path(path, sizeof(path), DB_FILE);
	unsigned char *data = (unsigned char *) ems_read_file(path, &len);
	if (data == NULL)
		return -10;
	signature *sigs;
	int count;
	size_t maxlen;
	int r = parse_db(data, len, &sigs, &count, &maxlen);
	if (r == 0) {
		pthread_rwlock_wrlock(&db_lock);
		free_sigs(db_sigs, db_count);
		db_sigs = sigs;
		db_count = count;
		db_maxlen = maxlen;
		db_build = le16(data + 4);
		db_product = le16(data + 6);
		db_major = le16(data + 8);
		db_app = le16(data + 10);
		db_crc = le32(data + 12);
		db_size = (uint32_t) len;
		db_open = 1;
		pthread_rwlock_unlock(&db_lock);
	}
	free(data);
	return r == 0 ? 0 : r - 10;
}

void ems_db_unload(void)
{
	pthread_rwlock_wrlock(&db_lock);
	free_sigs(db_sigs, db_count);
	db_sigs = NULL;
	db_count = 0;
	db_open = 0;
	pthread_rwlock_unlock(&db_lock);
}

/* ---------------------------------------------------------------- scanning */

static int ext_class(const char *path)
{
	static const char *arch[] = { ".zip", ".jar", ".apk", ".rar", ".7z", ".gz", ".tgz", ".tar",
		".bz2", NULL };
	const char *slash = strrchr(path, '/');
	const char *dot = strrchr(slash ? slash : path, '.');
	if (dot == NULL)
		return 8;
	if (!strcasecmp(dot, ".dex") || !strcasecmp(dot, ".odex"))
		return 1;
	if (!strcasecmp(dot, ".so"))
		return 2;
	for (int i = 0; arch[i]; i++)
		if (!strcasecmp(dot, arch[i]))
			return 4;
	return 8;
}

typedef struct {
	int check_extensions, extensions_mask, heuristics;
} scan_opts;

/*
 * Scans one regular file. Returns 1 and copies the threat name when a signature matches, 0 when
 * clean, -1 when it can't be read, -2 when stopped.
 */
static int scan_file(const char *path, const scan_opts *o, volatile int *stop, char *threat,
		size_t cap)
{
	int fd = open(path, O_RDONLY | O_CLOEXEC | O_NONBLOCK);
	if (fd < 0)
		return -1;
	pthread_rwlock_rdlock(&db_lock);
	int result = 0;
	if (!db_open || db_count == 0) {
		pthread_rwlock_unlock(&db_lock);
		close(fd);
		return db_open ? 0 : -1;
	}
	size_t keep = db_maxlen > 0 ? db_maxlen - 1 : 0;
	unsigned char *buf = malloc(CHUNK + keep);
	size_t have = 0;
	ssize_t r;
	while (buf != NULL && result == 0 && (r = read(fd, buf + have, CHUNK)) > 0) {
		size_t n = have + (size_t) r;
		for (int i = 0; i < db_count; i++) {
			signature *s = &db_sigs[i];
			if (s->heuristic && !o->heuristics)
				continue;
			if (memmem(buf, n, s->bytes, s->len) != NULL) {
				snprintf(threat, cap, "%s", s->name);
				result = 1;
				break;
			}
		}
		if (stop != NULL && *stop)
			result = -2;
		have = n < keep ? n : keep;
		memmove(buf, buf + n - have, have);
	}
	pthread_rwlock_unlock(&db_lock);
	free(buf);
	close(fd);
	return result;
}

int ems_scan_path_for_threat(const char *path, char *threat, size_t cap)
{
	scan_opts o = { 0, 0, 1 };
	threat[0] = 0;
	return scan_file(path, &o, NULL, threat, cap);
}

typedef struct threat_item {
	char *obj;
	char *name;
	struct threat_item *next;
} threat_item;

typedef struct {
	int id;
	int used;
	int running;
	int closed;
	volatile int stop;
	int processed;
	int threats;
	char current[1024];
	threat_item *head, *tail;
} scan_handle;

static pthread_mutex_t handle_lock = PTHREAD_MUTEX_INITIALIZER;
static scan_handle handles[MAX_HANDLES];
static int next_handle_id = 1;
static char **sdcards = NULL;
static int sdcard_count = 0;
static int algorithm[3];
static volatile int one_file_stop = 0;

static scan_handle *find_handle(int id)
{
	for (int i = 0; i < MAX_HANDLES; i++)
		if (handles[i].used && !handles[i].closed && handles[i].id == id)
			return &handles[i];
	return NULL;
}

static void free_handle(scan_handle *h)
{
	threat_item *t = h->head;
	while (t) {
		threat_item *n = t->next;
		free(t->obj);
		free(t->name);
		free(t);
		t = n;
	}
	memset(h, 0, sizeof(*h));
}

static void walk(scan_handle *h, const char *path, const scan_opts *o, int depth)
{
	struct stat st;
	if (h->stop || depth > 64 || lstat(path, &st) != 0)
		return;
	if (S_ISDIR(st.st_mode)) {
		if (!strcmp(path, "/proc") || !strcmp(path, "/sys") || !strcmp(path, "/dev"))
			return;
		DIR *d = opendir(path);
		if (d == NULL)
			return;
		struct dirent *e;
		while (!h->stop && (e = readdir(d)) != NULL) {
			if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, ".."))
				continue;
			char child[EMS_PATH_MAX];
			size_t pl = strlen(path);
			if (snprintf(child, sizeof(child), "%s%s%s", path,
					(pl > 0 && path[pl - 1] == '/') ? "" : "/", e->d_name) >= (int) sizeof(child))
				continue;
			walk(h, child, o, depth + 1);
		}
		closedir(d);
		return;
	}
	if (!S_ISREG(st.st_mode))
		return;
	if (o->check_extensions && !(ext_class(path) & o->extensions_mask))
		return;
	char threat[256];
	pthread_mutex_lock(&handle_lock);
	snprintf(h->current, sizeof(h->current), "%s", path);
	pthread_mutex_unlock(&handle_lock);
	int r = scan_file(path, o, &h->stop, threat, sizeof(threat));
	if (r == -2)
		return;
	pthread_mutex_lock(&handle_lock);
	if (r >= 0)
		h->processed++;
	if (r == 1) {
		threat_item *t = calloc(1, sizeof(*t));
		if (t) {
			t->obj = strdup(path);
			t->name = strdup(threat);
			if (h->tail)
				h->tail->next = t;
			else
				h->head = t;
			h->tail = t;
			h->threats++;
		}
	}
	pthread_mutex_unlock(&handle_lock);
}

static void read_opts(JNIEnv *env, jobject s, scan_opts *o)
{
	o->check_extensions = ems_get_int(env, s, "check_extensions");
	o->extensions_mask = ems_get_int(env, s, "extensions_mask");
	o->heuristics = ems_get_int(env, s, "heuristics");
}

#define SW(name) Java_com_quanorix_emswbe_jniwrappers_ScannerWrappers_##name

JNIEXPORT jint JNICALL SW(OpenDemandScanHandle)(JNIEnv *env, jclass c)
{
	(void) env; (void) c;
	if (!ems_module_loaded(EMS_MODULE_SCANNER))
		return 0;
	int id = 0;
	pthread_mutex_lock(&handle_lock);
	for (int i = 0; i < MAX_HANDLES; i++) {
		if (!handles[i].used) {
			memset(&handles[i], 0, sizeof(handles[i]));
			handles[i].used = 1;
			handles[i].id = id = next_handle_id++;
			break;
		}
	}
	pthread_mutex_unlock(&handle_lock);
	return id;
}

JNIEXPORT jint JNICALL SW(StartOnDemandScan)(JNIEnv *env, jclass c, jbyteArray path, jobject s)
{
	(void) c;
	if (s == NULL || path == NULL || !ems_module_loaded(EMS_MODULE_SCANNER))
		return -1;
	scan_opts o;
	read_opts(env, s, &o);
	int id = ems_get_int(env, s, "handle");
	pthread_mutex_lock(&handle_lock);
	scan_handle *h = find_handle(id);
	if (h != NULL)
		h->running++;
	pthread_mutex_unlock(&handle_lock);
	if (h == NULL)
		return -2;
	char *p = ems_bytes(env, path, -1);
	if (p != NULL) {
		if (!strcmp(p, "/") && sdcard_count > 0) {
			for (int i = 0; i < sdcard_count && !h->stop; i++)
				walk(h, sdcards[i], &o, 0);
		} else {
			walk(h, p, &o, 0);
		}
		free(p);
	}
	pthread_mutex_lock(&handle_lock);
	ems_set_int(env, s, "scanned_files", h->processed);
	ems_set_int(env, s, "runflag", h->stop ? 0 : 1);
	h->running--;
	if (h->closed && h->running == 0)
		free_handle(h);
	pthread_mutex_unlock(&handle_lock);
	return 0;
}

JNIEXPORT jint JNICALL SW(GetDemandCurrentStatus)(JNIEnv *env, jclass c, jint id, jbyteArray obj,
		jintArray objLen, jintArray processed, jintArray threats)
{
	(void) c;
	char current[1024];
	int p, t;
	pthread_mutex_lock(&handle_lock);
	scan_handle *h = find_handle(id);
	if (h == NULL) {
		pthread_mutex_unlock(&handle_lock);
		return -1;
	}
	snprintf(current, sizeof(current), "%s", h->current);
	p = h->processed;
	t = h->threats;
	pthread_mutex_unlock(&handle_lock);
	ems_set_int_at(env, objLen, ems_put_bytes(env, obj, current, (int) strlen(current)));
	ems_set_int_at(env, processed, p);
	ems_set_int_at(env, threats, t);
	return 0;
}

JNIEXPORT jint JNICALL SW(TakeNextDemandThreat)(JNIEnv *env, jclass c, jint id, jbyteArray obj,
		jintArray objLen, jbyteArray threat, jintArray threatLen)
{
	(void) c;
	pthread_mutex_lock(&handle_lock);
	scan_handle *h = find_handle(id);
	threat_item *t = h ? h->head : NULL;
	if (t != NULL) {
		h->head = t->next;
		if (h->head == NULL)
			h->tail = NULL;
	}
	pthread_mutex_unlock(&handle_lock);
	if (t == NULL)
		return h ? 1 : -1;
	ems_set_int_at(env, objLen, ems_put_bytes(env, obj, t->obj, (int) strlen(t->obj)));
	ems_set_int_at(env, threatLen, ems_put_bytes(env, threat, t->name, (int) strlen(t->name)));
	free(t->obj);
	free(t->name);
	free(t);
	return 0;
}

JNIEXPORT jint JNICALL SW(StopOnDemandScan)(JNIEnv *env, jclass c, jint id)
{
	(void) env; (void) c;
	pthread_mutex_lock(&handle_lock);
	scan_handle *h = find_handle(id);
	if (h != NULL)
		h->stop = 1;
	pthread_mutex_unlock(&handle_lock);
	return h ? 0 : -1;
}

JNIEXPORT jint JNICALL SW(CloseDemandScanHandle)(JNIEnv *env, jclass c, jint id)
{
	(void) env; (void) c;
	pthread_mutex_lock(&handle_lock);
	scan_handle *h = find_handle(id);
	if (h != NULL) {
		h->closed = 1;
		h->stop = 1;
		if (h->running == 0)
			free_handle(h);
	}
	pthread_mutex_unlock(&handle_lock);
	return h ? 0 : -1;
}

JNIEXPORT jint JNICALL SW(StartOneFileScan)(JNIEnv *env, jclass c, jbyteArray path, jobject s,
		jbyteArray name, jintArray len)
{
	(void) c;
	if (!ems_module_loaded(EMS_MODULE_SCANNER) || path == NULL)
		return -1;
	scan_opts o = { 0, 0, 0 };
	if (s != NULL)
		read_opts(env, s, &o);
	char *p = ems_bytes(env, path, -1);
	if (p == NULL)
		return -1;
	struct stat st;
	int r = -1;
	char threat[256] = "";
	one_file_stop = 0;
	if (stat(p, &st) == 0 && S_ISREG(st.st_mode)) {
		if (o.check_extensions && !(ext_class(p) & o.extensions_mask))
			r = 0;
		else
			r = scan_file(p, &o, &one_file_stop, threat, sizeof(threat));
	}
	free(p);
	if (s != NULL)
		ems_set_int(env, s, "scanned_files", r >= 0 ? 1 : 0);
	if (r == 1)
		ems_set_int_at(env, len, ems_put_bytes(env, name, threat, (int) strlen(threat)));
	return r;
}

JNIEXPORT jint JNICALL SW(StopOneFileScan)(JNIEnv *env, jclass c)
{
	(void) env; (void) c;
	one_file_stop = 1;
	return 0;
}

JNIEXPORT jint JNICALL SW(RemoveFile)(JNIEnv *env, jclass c, jbyteArray path)
{
	(void) c;
	char *p = ems_bytes(env, path, -1);
	if (p == NULL)
		return -1;
	int r = unlink(p) == 0 ? 0 : -errno;
	free(p);
	return r;
}

JNIEXPORT jint JNICALL SW(ReloadDatabase)(JNIEnv *env, jclass c)
{
	(void) env; (void) c;
	if (!ems_module_loaded(EMS_MODULE_SCANNER))
		return -1;
	return ems_db_load();
}

JNIEXPORT jint JNICALL SW(SetSdcardsPaths)(JNIEnv *env, jclass c, jobjectArray paths)
{
	(void) c;
	int n = paths ? (*env)->GetArrayLength(env, paths) : 0;
	char **list = calloc((size_t) n + 1, sizeof(char *));
	int k = 0;
	for (int i = 0; list != NULL && i < n; i++) {
		jstring js = (*env)->GetObjectArrayElement(env, paths, i);
		if (js == NULL)
			continue;
		const char *s = (*env)->GetStringUTFChars(env, js, NULL);
		if (s != NULL && *s)
			list[k++] = strdup(s);
		if (s != NULL)
			(*env)->ReleaseStringUTFChars(env, js, s);
		(*env)->DeleteLocalRef(env, js);
	}
	pthread_mutex_lock(&handle_lock);
	char **old = sdcards;
	int oldn = sdcard_count;
	sdcards = list;
	sdcard_count = k;
	pthread_mutex_unlock(&handle_lock);
	for (int i = 0; i < oldn; i++)
		free(old[i]);
	free(old);
	return list ? 0 : -1;
}

JNIEXPORT jint JNICALL SW(SetAlgorithm)(JNIEnv *env, jclass c, jint a, jint b, jint d)
{
	(void) env; (void) c;
	algorithm[0] = a;
	algorithm[1] = b;
	algorithm[2] = d;
	return 0;
}

JNIEXPORT jint JNICALL SW(Crc32)(JNIEnv *env, jclass c, jbyteArray buf, jint init, jint size,
		jintArray out)
{
	(void) c;
	if (buf == NULL || size < 0)
		return -1;
	char *b = ems_bytes(env, buf, size);
	if (b == NULL)
		return -1;
	size_t len = (size_t) (*env)->GetArrayLength(env, buf);
	if ((size_t) size < len)
		len = (size_t) size;
	ems_set_int_at(env, out, (int) ems_crc32((uint32_t) init, b, len));
	free(b);
	return 0;
}

static void fill_header(JNIEnv *env, jobject h)
{
	ems_set_int(env, h, "appVersion", (int) db_app);
	ems_set_int(env, h, "dbVersion", (int) (db_major << 16 | db_build));
	ems_set_int(env, h, "sizeAndPlatform", (int) (db_product << 16 | (db_size & 0xFFFF)));
	ems_set_int(env, h, "crc", (int) db_crc);
	ems_set_int(env, h, "reserved0", db_count);
}

JNIEXPORT jint JNICALL SW(IsVirusDbOpened)(JNIEnv *env, jclass c, jobject h)
{
	(void) c;
	int r;
	pthread_rwlock_rdlock(&db_lock);
	if (!db_open || !ems_module_loaded(EMS_MODULE_SCANNER))
		r = -3;
	else {
		if (h != NULL)
			fill_header(env, h);
		r = db_app > ENGINE_APP_VERSION ? -1 : db_app < ENGINE_MIN_APP_VERSION ? -2 : 0;
	}
	pthread_rwlock_unlock(&db_lock);
	return r;
}

JNIEXPORT jint JNICALL SW(CompareDbVersion)(JNIEnv *env, jclass c, jobject h)
{
	(void) c;
	if (h == NULL)
		return -3;
	int app = ems_get_int(env, h, "appVersion");
	unsigned ver = (unsigned) ems_get_int(env, h, "dbVersion");
	if (app > ENGINE_APP_VERSION)
		return -1;
	if (app < ENGINE_MIN_APP_VERSION)
		return -2;
	int r;
	pthread_rwlock_rdlock(&db_lock);
	if (!db_open)
		r = -3;
	else
		r = (db_major << 16 | db_build) < ver ? 1 : 0;
	pthread_rwlock_unlock(&db_lock);
	return r;
}

JNIEXPORT jint JNICALL SW(CheckDBIntegrity)(JNIEnv *env, jclass c, jbyteArray path, jint icoder,
		jbyteArray out, jintArray outLen)
{
	(void) c;
	char msg[256];
	int r;
	if (icoder != ICODER_VALUE)
		return -1;
	char *p = ems_bytes(env, path, -1);
	size_t len = 0;
	unsigned char *data = p ? (unsigned char *) ems_read_file(p, &len) : NULL;
	free(p);
	if (data == NULL) {
		r = -2;
		snprintf(msg, sizeof(msg), "database file can't be read");
	} else {
		signature *sigs;
		int count;
		size_t maxlen;
		r = parse_db(data, len, &sigs, &count, &maxlen);
		if (r == 0) {
			snprintf(msg, sizeof(msg), "database %u.%u, %d signatures, crc %08x", le16(data + 8),
					le16(data + 4), count, (unsigned) le32(data + 12));
			free_sigs(sigs, count);
		} else {
			snprintf(msg, sizeof(msg), "%s", r == -2 ? "not a signature database" :
					r == -3 ? "checksum mismatch" : "damaged signature line");
		}
		free(data);
	}
	int cap = ems_get_int_at(env, outLen);
	int n = (int) strlen(msg);
	if (cap > 0 && n > cap)
		n = cap;
	ems_set_int_at(env, outLen, ems_put_bytes(env, out, msg, n));
	return r;
}

/* ---------------------------------------------------------------- quarantine */

static void quarantine_path(char *out, size_t cap, const char *name)
{
	if (name[0] == '/')
		snprintf(out, cap, "%s", name);
	else {
		char dir[EMS_PATH_MAX];
		ems_path(dir, sizeof(dir), "quarantine");
		ems_mkdirs(dir);
		snprintf(out, cap, "%s/%s", dir, name);
	}
}

typedef struct {
	uint32_t format;
	int64_t time_ms;
	int64_t mtime;
	uint64_t size;
	uint32_t mode;
	char path[EMS_PATH_MAX];
	char threat[256];
} quar_header;

static int write_u32(FILE *f, uint32_t v) { return fwrite(&v, 4, 1, f) == 1 ? 0 : -1; }

static int read_quar_header(FILE *f, quar_header *h)
{
	char magic[4];
	uint32_t n;
	if (fread(magic, 1, 4, f) != 4 || memcmp(magic, QUAR_MAGIC, 4) != 0)
		return -1;
	if (fread(&h->format, 4, 1, f) != 1 || fread(&h->time_ms, 8, 1, f) != 1
			|| fread(&h->mtime, 8, 1, f) != 1 || fread(&h->size, 8, 1, f) != 1
			|| fread(&h->mode, 4, 1, f) != 1)
		return -1;
	if (fread(&n, 4, 1, f) != 1 || n >= sizeof(h->path) || fread(h->path, 1, n, f) != n)
		return -1;
	h->path[n] = 0;
	if (fread(&n, 4, 1, f) != 1 || n >= sizeof(h->threat) || fread(h->threat, 1, n, f) != n)
		return -1;
	h->threat[n] = 0;
	return 0;
}

JNIEXPORT jint JNICALL SW(QuarantineInsert)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray name,
		jint flags)
{
	(void) c; (void) flags;
	char *s = ems_bytes(env, src, -1), *n = ems_bytes(env, name, -1);
	char qpath[EMS_PATH_MAX], threat[256] = "";
	struct stat st;
	int r = 0;
	if (s == NULL || n == NULL || !*n || stat(s, &st) != 0 || !S_ISREG(st.st_mode)) {
		r = -1;
		goto done;
	}
	if (ems_scan_path_for_threat(s, threat, sizeof(threat)) != 1)
		threat[0] = 0;
	quarantine_path(qpath, sizeof(qpath), n);
	FILE *in = fopen(s, "rb");
	FILE *out = in ? fopen(qpath, "wb") : NULL;
	if (out == NULL) {
		if (in)
			fclose(in);
		r = -2;
		goto done;
	}
	struct timeval tv;
	gettimeofday(&tv, NULL);
	int64_t now = (int64_t) tv.tv_sec * 1000 + tv.tv_usec / 1000, mtime = st.st_mtime;
	uint64_t size = (uint64_t) st.st_size;
	fwrite(QUAR_MAGIC, 1, 4, out);
	write_u32(out, 1);
	fwrite(&now, 8, 1, out);
	fwrite(&mtime, 8, 1, out);
	fwrite(&size, 8, 1, out);
	write_u32(out, (uint32_t) st.st_mode);
	write_u32(out, (uint32_t) strlen(s));
	fwrite(s, 1, strlen(s), out);
	write_u32(out, (uint32_t) strlen(threat));
	fwrite(threat, 1, strlen(threat), out);
	unsigned char buf[8192];
	size_t k;
	while ((k = fread(buf, 1, sizeof(buf), in)) > 0) {
		for (size_t i = 0; i < k; i++)
			buf[i] ^= 0x5A;
		if (fwrite(buf, 1, k, out) != k)
			r = -2;
	}
	fclose(in);
	if (fclose(out) != 0)
		r = -2;
	if (r == 0 && unlink(s) != 0)
		r = -3;
	if (r != 0)
		unlink(qpath);
done:
	free(s);
	free(n);
	return r;
}

JNIEXPORT jint JNICALL SW(QuarantineQuery)(JNIEnv *env, jclass c, jbyteArray name, jobject header,
		jbyteArray str, jintArray len)
{
	(void) c;
	char *n = ems_bytes(env, name, -1);
	char qpath[EMS_PATH_MAX];
	quar_header h;
	if (n == NULL)
		return -1;
	quarantine_path(qpath, sizeof(qpath), n);
	free(n);
	FILE *f = fopen(qpath, "rb");
	if (f == NULL)
		return -1;
	int r = read_quar_header(f, &h);
	fclose(f);
	if (r != 0)
		return -2;
	if (header != NULL) {
		ems_set_int(env, header, "signature", (int) le32((const unsigned char *) QUAR_MAGIC));
		ems_set_long(env, header, "fileTime", h.time_ms);
		ems_set_int(env, header, "fileSizeLow", (int) (h.size & 0xFFFFFFFFu));
		ems_set_int(env, header, "fileSizeHigh", (int) (h.size >> 32));
		ems_set_int(env, header, "pathLength", (int) strlen(h.path));
		jclass hc = (*env)->GetObjectClass(env, header);
		jfieldID f2 = (*env)->GetFieldID(env, hc, "srcFile", "Ljava/lang/String;");
		if (f2 != NULL) {
			jstring js = (*env)->NewStringUTF(env, h.path);
			(*env)->SetObjectField(env, header, f2, js);
		} else {
			(*env)->ExceptionClear(env);
		}
	}
	int cap = len ? ems_get_int_at(env, len) : 0;
	int tl = (int) strlen(h.threat);
	if (cap > 0 && tl > cap)
		tl = cap;
	ems_set_int_at(env, len, ems_put_bytes(env, str, h.threat, tl));
	return 0;
}

JNIEXPORT jint JNICALL SW(QuarantineRemove)(JNIEnv *env, jclass c, jbyteArray name, jint flags)
{
	(void) c;
	char *n = ems_bytes(env, name, -1);
	char qpath[EMS_PATH_MAX];
	quar_header h;
	if (n == NULL)
		return -1;
	quarantine_path(qpath, sizeof(qpath), n);
	free(n);
	FILE *f = fopen(qpath, "rb");
	if (f == NULL)
		return -1;
	if (read_quar_header(f, &h) != 0) {
		fclose(f);
		return -2;
	}
	if (flags == 0) {
		char dir[EMS_PATH_MAX];
		snprintf(dir, sizeof(dir), "%s", h.path);
		char *slash = strrchr(dir, '/');
		if (slash != NULL && slash != dir) {
			*slash = 0;
			ems_mkdirs(dir);
		}
		FILE *out = fopen(h.path, "wb");
		if (out == NULL) {
			fclose(f);
			return -3;
		}
		unsigned char buf[8192];
		size_t k;
		int r = 0;
		while ((k = fread(buf, 1, sizeof(buf), f)) > 0) {
			for (size_t i = 0; i < k; i++)
				buf[i] ^= 0x5A;
			if (fwrite(buf, 1, k, out) != k)
				r = -3;
		}
		if (fclose(out) != 0)
			r = -3;
		fclose(f);
		if (r != 0) {
			unlink(h.path);
			return r;
		}
		chmod(h.path, (mode_t) (h.mode & 07777));
		struct timeval times[2];
		times[0].tv_sec = times[1].tv_sec = (time_t) h.mtime;
		times[0].tv_usec = times[1].tv_usec = 0;
		utimes(h.path, times);
	} else {
		fclose(f);
	}
	return unlink(qpath) == 0 ? 0 : -4;
}
