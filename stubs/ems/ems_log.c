/*
 * Stand-in for the maker's native engine (libems), which can't be had. This file: the log module
 * of LogWrappers (logs 0 debug, 1 threat, 2 firewall, 3 event, 4 scan, 5 audit, 6 antispam,
 * 7 secure store, 8 call), in a record format of its own.
 *
 * Files under <module folder>/logs: state.dat (per log: max count, purge count, last id, count),
 * log<N>.dat for the flat logs (one record per entry) and log4/<id>.dat, log5/<id>.dat for scans
 * and audits (a header record with id 0, then records 1..n). A record is
 *   u32 total length, u32 record id, u32 type, u32 utc seconds, u16 value count, u16 text count,
 *   i64 values[], then per text u32 length + bytes,
 * holding the int/long fields and the texts of the Java holder object in the order of the
 * tables below. Readers copy texts into the caller's text buffer (header texts first, record
 * texts after them) and set each *Offset field so that index = offset - base, base being 0.
 * Audit filters: 1 section, 2 disk, 3 process; disk and process reads stop at the next section
 * (the record id written back is that section's, so a rewind reads it next).
 * LogSetMaxCount(log, max, purge): when the log is longer than max (checked when it is set and
 * on each new entry), the oldest entries go, at least purge of them (the newest always stays).
 */
#include "ems.h"

#include <dirent.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define NLOGS 9
#define MAX_READERS 32
#define DEFAULT_MAX 1000
#define DEFAULT_PURGE 250

typedef struct { const char *name; char sig; } vfield;
typedef struct { const char *off; const char *size; } tfield;
typedef struct {
	int type;
	const char *cls;
	const vfield *vals;
	int nv;
	const tfield *texts;
	int nt;
} recdesc;

#define CLS(x) "com/quanorix/emswbe/jniwrappers/LogWrappers$" x
#define N(a) ((int) (sizeof(a) / sizeof((a)[0])))

enum { T_SECTION = 1, T_DISK = 2, T_PROC = 3, T_SCAN_THREAT = 10, T_THREAT, T_ANTISPAM, T_CALL,
	T_DEBUG, T_EVENT, T_FIREWALL, T_SCAN_HEADER = 100, T_AUDIT_HEADER };

static const vfield v_section[] = { {"sectionId", 'I'}, {"monitor", 'I'}, {"currentStatus", 'I'},
	{"desiredStatus", 'I'}, {"outcome", 'I'}, {"fixOutcome", 'I'} };
static const vfield v_disk[] = { {"freeSize", 'J'}, {"totalSize", 'J'}, {"freeSpacePerc", 'I'},
	{"spaceOk", 'I'} };
static const tfield t_disk[] = { {"diskNameOffset", "diskNameSize"} };
static const vfield v_proc[] = { {"memUsage", 'I'} };
static const tfield t_proc[] = { {"nameOffset", "nameSize"}, {"pathOffset", "pathSize"} };
static const vfield v_scan_threat[] = { {"level", 'I'}, {"action", 'I'}, {"type", 'I'} };
static const tfield t_scan_threat[] = { {"objOffset", "objSize"},
	{"virusNameOffset", "virusNameSize"} };
static const vfield v_threat[] = { {"scannerId", 'I'}, {"objType", 'I'}, {"action", 'I'},
	{"level", 'I'} };
static const tfield t_threat[] = { {"userNameOffset", "userNameSize"}, {"objOffset", "objSize"},
	{"virusNameOffset", "virusNameSize"}, {"additionalInfoOffset", "additionalInfoSize"} };
static const vfield v_antispam[] = { {"level", 'I'}, {"spam", 'I'}, {"msgType", 'I'} };
static const tfield t_antispam[] = { {"senderOffset", "senderSize"}, {"msgOffset", "msgSize"} };
static const vfield v_call[] = { {"level", 'I'}, {"callType", 'I'}, {"blocked", 'I'},
	{"duration", 'I'} };
static const tfield t_call[] = { {"senderOffset", "senderSize"} };
static const vfield v_debug[] = { {"level", 'I'} };
static const tfield t_debug[] = { {"msgOffset", "msgSize"} };
static const vfield v_event[] = { {"eventTextId", 'I'}, {"level", 'I'}, {"pluginId", 'I'} };
static const tfield t_event[] = { {"userNameOffset", "userNameSize"},
	{"eventDataOffset", "eventDataSize"} };
static const vfield v_firewall[] = { {"level", 'I'}, {"eventTextId", 'I'}, {"protocol", 'I'},
	{"srcIp", 'I'}, {"srcPort", 'I'}, {"dstIp", 'I'}, {"dstPort", 'I'} };
static const tfield t_firewall[] = { {"userNameOffset", "userNameSize"},
	{"applicationOffset", "applicationSize"}, {"ruleNameOffset", "ruleNameSize"},
	{"eventTextOffset", "eventTextSize"} };
static const vfield v_scan_header[] = { {"utcStart", 'J'}, {"utcStop", 'J'}, {"taskId", 'I'},
	{"taskType", 'I'}, {"scannerId", 'I'}, {"virusDbVer", 'I'}, {"total", 'I'},
	{"infected", 'I'}, {"deleted", 'I'}, {"quarantined", 'I'}, {"status", 'I'} };
/* v_scan_header's values from "total" on are the totals, written at close as given */
#define SCAN_TOTALS 6
static const tfield t_scan_header[] = { {"userNameOffset", "userNameSize"},
	{"pathOffset", "pathSize"} };
static const vfield v_audit_header[] = { {"utcStart", 'J'}, {"taskId", 'I'},
	{"auditDemand", 'I'} };
static const tfield t_audit_header[] = { {"userNameOffset", "userNameSize"} };

static const recdesc descs[] = {
	{ T_SECTION, CLS("LogAuditSection"), v_section, N(v_section), NULL, 0 },
	{ T_DISK, CLS("LogAuditDisk"), v_disk, N(v_disk), t_disk, N(t_disk) },
	{ T_PROC, CLS("LogAuditProc"), v_proc, N(v_proc), t_proc, N(t_proc) },
	{ T_SCAN_THREAT, CLS("LogScanThreat"), v_scan_threat, N(v_scan_threat), t_scan_threat,
		N(t_scan_threat) },
	{ T_THREAT, CLS("LogThreat"), v_threat, N(v_threat), t_threat, N(t_threat) },
	{ T_ANTISPAM, CLS("LogAntispam"), v_antispam, N(v_antispam), t_antispam, N(t_antispam) },
	{ T_CALL, CLS("LogCall"), v_call, N(v_call), t_call, N(t_call) },
	{ T_DEBUG, CLS("LogDebug"), v_debug, N(v_debug), t_debug, N(t_debug) },
	{ T_EVENT, CLS("LogEvent"), v_event, N(v_event), t_event, N(t_event) },
	{ T_FIREWALL, CLS("LogFirewall"), v_firewall, N(v_firewall), t_firewall, N(t_firewall) },
	{ T_SCAN_HEADER, CLS("LogScanHeader"), v_scan_header, N(v_scan_header), t_scan_header,
		N(t_scan_header) },
	{ T_AUDIT_HEADER, CLS("LogAuditHeader"), v_audit_header, N(v_audit_header), t_audit_header,
		N(t_audit_header) },
};

static const recdesc *desc_of_type(int type)
{
	for (int i = 0; i < N(descs); i++)
		if (descs[i].type == type)
			return &descs[i];
	return NULL;
}

static const recdesc *desc_of_object(JNIEnv *env, jobject o)
{
	if (o == NULL)
		return NULL;
	for (int i = 0; i < N(descs); i++) {
		jclass c = (*env)->FindClass(env, descs[i].cls);
		if (c == NULL) {
			(*env)->ExceptionClear(env);
			continue;
		}
		jboolean is = (*env)->IsInstanceOf(env, o, c);
		(*env)->DeleteLocalRef(env, c);
		if (is)
			return &descs[i];
	}
	return NULL;
}

/* ------------------------------------------------------------ record buffers */

typedef struct {
	unsigned char *p;
	size_t len, cap;
} buf_t;

static int buf_add(buf_t *b, const void *src, size_t n)
{
	if (b->len + n > b->cap) {
		size_t cap = b->cap ? b->cap * 2 : 256;
		while (cap < b->len + n)
			cap *= 2;
		unsigned char *np = realloc(b->p, cap);
		if (np == NULL)
			return -1;
		b->p = np;
		b->cap = cap;
	}
	memcpy(b->p + b->len, src, n);
	b->len += n;
	return 0;
}

typedef struct {
	uint32_t total, id, type, utc;
	uint16_t nv, nt;
} rec_head;

/* Encodes the holder object and its texts as one record. */
static int encode(JNIEnv *env, const recdesc *d, jobject o, jbyteArray *texts, uint32_t id,
		buf_t *out)
{
	rec_head h = { 0, id, (uint32_t) d->type, (uint32_t) time(NULL), (uint16_t) d->nv,
		(uint16_t) d->nt };
	out->len = 0;
	buf_add(out, &h, sizeof(h));
	for (int i = 0; i < d->nv; i++) {
		int64_t v = d->vals[i].sig == 'J' ? ems_get_long(env, o, d->vals[i].name)
				: ems_get_int(env, o, d->vals[i].name);
		buf_add(out, &v, 8);
	}
	for (int i = 0; i < d->nt; i++) {
		/* the size the holder gives, bounded by the array (a null array is an empty text) */
		jbyteArray a = texts ? texts[i] : NULL;
		int want = ems_get_int(env, o, d->texts[i].size);
		int have = a ? (*env)->GetArrayLength(env, a) : 0;
		uint32_t n = (uint32_t) (want < 0 ? 0 : want < have ? want : have);
		char *s = n ? ems_bytes(env, a, (int) n) : NULL;
		if (s == NULL)
			n = 0;
		buf_add(out, &n, 4);
		if (n)
			buf_add(out, s, n);
		free(s);
	}
	if (out->p == NULL)
		return -1;
	((rec_head *) out->p)->total = (uint32_t) out->len;
	return 0;
}

/* Walks the records of an image: returns the next record start or NULL. */
static const unsigned char *next_rec(const unsigned char *data, size_t len, size_t *pos)
{
	if (*pos + sizeof(rec_head) > len)
		return NULL;
	const rec_head *h = (const rec_head *) (data + *pos);
	if (h->total < sizeof(rec_head) || *pos + h->total > len)
		return NULL;
	const unsigned char *r = data + *pos;
	*pos += h->total;
	return r;
}

/* Value i and text i of a record */
static int64_t rec_val(const unsigned char *r, int i)
{
	int64_t v;
	memcpy(&v, r + sizeof(rec_head) + 8 * (size_t) i, 8);
	return v;
}

static const unsigned char *rec_text(const unsigned char *r, int i, uint32_t *n)
{
	const rec_head *h = (const rec_head *) r;
	const unsigned char *p = r + sizeof(rec_head) + 8 * (size_t) h->nv;
	for (int k = 0; k < h->nt; k++) {
		uint32_t len;
		memcpy(&len, p, 4);
		if (k == i) {
			*n = len;
			return p + 4;
		}
		p += 4 + len;
	}
	*n = 0;
	return NULL;
}

/* Fills the holder from a record; texts go to text[at...]. Returns the new text end. */
static int decode(JNIEnv *env, const recdesc *d, const unsigned char *r, jobject o,
		jbyteArray text, int at)
{
	const rec_head *h = (const rec_head *) r;
	int cap = text ? (*env)->GetArrayLength(env, text) : 0;
	for (int i = 0; i < d->nv && i < h->nv; i++) {
		if (d->vals[i].sig == 'J')
			ems_set_long(env, o, d->vals[i].name, rec_val(r, i));
		else
			ems_set_int(env, o, d->vals[i].name, (int) rec_val(r, i));
	}
	for (int i = 0; i < d->nt; i++) {
		uint32_t n;
		const unsigned char *t = rec_text(r, i, &n);
		if (at > cap)
			at = cap;
		if ((int) n > cap - at)
			n = (uint32_t) (cap - at);
		if (t != NULL && n > 0)
			(*env)->SetByteArrayRegion(env, text, at, (jsize) n, (const jbyte *) t);
		ems_set_int(env, o, d->texts[i].off, at);
		ems_set_int(env, o, d->texts[i].size, (int) n);
		at += (int) n;
	}
	ems_set_int(env, o, "size", (int) h->total);
	return at;
}

/* ------------------------------------------------------------ files and state */

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
	int32_t max[NLOGS], purge[NLOGS], last[NLOGS], count[NLOGS];
} log_state;

static int entry_log(int log) { return log == 4 || log == 5; }

static void logs_dir(char *out, size_t cap)
{
	ems_path(out, cap, "logs");
}

static void state_path(char *out, size_t cap)
{
	char d[EMS_PATH_MAX];
	logs_dir(d, sizeof(d));
	snprintf(out, cap, "%s/state.dat", d);
}

static void load_state(log_state *s)
{
	char p[EMS_PATH_MAX];
	state_path(p, sizeof(p));
	FILE *f = fopen(p, "rb");
	if (f == NULL || fread(s, sizeof(*s), 1, f) != 1) {
		memset(s, 0, sizeof(*s));
		for (int i = 0; i < NLOGS; i++) {
			s->max[i] = DEFAULT_MAX;
			s->purge[i] = DEFAULT_PURGE;
		}
	}
	if (f)
		fclose(f);
}

static void save_state(const log_state *s)
{
	char p[EMS_PATH_MAX], d[EMS_PATH_MAX];
	logs_dir(d, sizeof(d));
	ems_mkdirs(d);
	state_path(p, sizeof(p));
	FILE *f = fopen(p, "wb");
	if (f) {
		fwrite(s, sizeof(*s), 1, f);
		fclose(f);
	}
}

static void flat_path(char *out, size_t cap, int log)
{
	char d[EMS_PATH_MAX];
	logs_dir(d, sizeof(d));
	snprintf(out, cap, "%s/log%d.dat", d, log);
}

static void entry_dir(char *out, size_t cap, int log)
{
	char d[EMS_PATH_MAX];
	logs_dir(d, sizeof(d));
	snprintf(out, cap, "%s/log%d", d, log);
}

static void entry_path(char *out, size_t cap, int log, int id)
{
	char d[EMS_PATH_MAX];
	entry_dir(d, sizeof(d), log);
	snprintf(out, cap, "%s/%d.dat", d, id);
}

static int cmp_int(const void *a, const void *b)
{
	int x = *(const int *) a, y = *(const int *) b;
	return x < y ? -1 : x > y;
}

/* ids of the stored scans/audits, ascending */
static int list_entries(int log, int **ids)
{
	char d[EMS_PATH_MAX];
	entry_dir(d, sizeof(d), log);
	DIR *dir = opendir(d);
	int n = 0, cap = 0;
	*ids = NULL;
	if (dir == NULL)
		return 0;
	struct dirent *e;
	while ((e = readdir(dir)) != NULL) {
		char *end;
		long id = strtol(e->d_name, &end, 10);
		if (end == e->d_name || strcmp(end, ".dat") != 0 || id <= 0)
			continue;
		if (n == cap) {
			cap = cap ? cap * 2 : 32;
			int *ni = realloc(*ids, sizeof(int) * (size_t) cap);
			if (ni == NULL)
				break;
			*ids = ni;
		}
		(*ids)[n++] = (int) id;
	}
	closedir(dir);
	qsort(*ids, (size_t) n, sizeof(int), cmp_int);
	return n;
}

static int purge_count(const log_state *s, int log, int count)
{
	int max = s->max[log];
	if (max <= 0 || count <= max)
		return 0;
	int n = count - max;
	if (s->purge[log] > n)
		n = s->purge[log];
	if (n > count - 1)
		n = count - 1;
	return n;
}

static void purge_entries(const log_state *s, int log, int keep_id)
{
	int *ids;
	int n = list_entries(log, &ids);
	int drop = purge_count(s, log, n);
	for (int i = 0; i < n && drop > 0; i++) {
		if (ids[i] == keep_id)
			continue;
		char p[EMS_PATH_MAX];
		entry_path(p, sizeof(p), log, ids[i]);
		unlink(p);
		drop--;
	}
	free(ids);
}

/* Drops the oldest records of a flat log beyond its maximum. */
static void purge_flat(log_state *s, int log)
{
	char p[EMS_PATH_MAX];
	int drop = purge_count(s, log, s->count[log]);
	if (drop <= 0)
		return;
	flat_path(p, sizeof(p), log);
	size_t len, pos = 0;
	unsigned char *data = (unsigned char *) ems_read_file(p, &len);
	if (data == NULL)
		return;
	for (int i = 0; i < drop && next_rec(data, len, &pos) != NULL; i++)
		;
	FILE *f = fopen(p, "wb");
	if (f) {
		fwrite(data + pos, 1, len - pos, f);
		fclose(f);
		s->count[log] -= drop;
	}
	free(data);
}

/* Appends a record to a flat log and purges the oldest ones beyond the maximum. */
static int flat_append(JNIEnv *env, int log, const recdesc *d, jobject o, jbyteArray *texts)
{
	if (!ems_module_loaded(EMS_MODULE_LOG) || o == NULL)
		return -1;
	char p[EMS_PATH_MAX], dir[EMS_PATH_MAX];
	buf_t b = { 0 };
	int r = 0;
	pthread_mutex_lock(&log_lock);
	log_state s;
	load_state(&s);
	if (encode(env, d, o, texts, (uint32_t) s.last[log] + 1, &b) != 0) {
		r = -2;
		goto done;
	}
	logs_dir(dir, sizeof(dir));
	ems_mkdirs(dir);
	flat_path(p, sizeof(p), log);
	FILE *f = fopen(p, "ab");
	if (f == NULL || fwrite(b.p, 1, b.len, f) != b.len) {
		if (f)
			fclose(f);
		r = -3;
		goto done;
	}
	fclose(f);
	s.last[log]++;
	s.count[log]++;
	purge_flat(&s, log);
	save_state(&s);
done:
	pthread_mutex_unlock(&log_lock);
	free(b.p);
	return r;
}

/* ------------------------------------------------------------ scan and audit writers */

typedef struct {
	int id;            /* entry id, 0 = none open */
	uint32_t next_rec;
} open_entry;

static open_entry open_scan, open_audit;

static int entry_open(JNIEnv *env, int log, int type, jobject hdr, jbyteArray *texts,
		open_entry *oe)
{
	if (!ems_module_loaded(EMS_MODULE_LOG) || hdr == NULL)
		return -1;
	char dir[EMS_PATH_MAX], p[EMS_PATH_MAX];
	buf_t b = { 0 };
	int r = 0;
	pthread_mutex_lock(&log_lock);
	log_state s;
	load_state(&s);
	int id = s.last[log] + 1;
	if (encode(env, desc_of_type(type), hdr, texts, 0, &b) != 0) {
		r = -2;
		goto done;
	}
	entry_dir(dir, sizeof(dir), log);
	ems_mkdirs(dir);
	entry_path(p, sizeof(p), log, id);
	FILE *f = fopen(p, "wb");
	if (f == NULL || fwrite(b.p, 1, b.len, f) != b.len) {
		if (f)
			fclose(f);
		r = -3;
		goto done;
	}
	fclose(f);
	s.last[log] = id;
	save_state(&s);
	purge_entries(&s, log, id);
	oe->id = id;
	oe->next_rec = 1;
done:
	pthread_mutex_unlock(&log_lock);
	free(b.p);
	return r;
}

static int entry_add(JNIEnv *env, int log, int type, jobject rec, jbyteArray *texts,
		open_entry *oe)
{
	if (!ems_module_loaded(EMS_MODULE_LOG) || rec == NULL)
		return -1;
	char p[EMS_PATH_MAX];
	buf_t b = { 0 };
	int r = 0;
	pthread_mutex_lock(&log_lock);
	if (oe->id == 0) {
		r = -4;
		goto done;
	}
	if (encode(env, desc_of_type(type), rec, texts, oe->next_rec, &b) != 0) {
		r = -2;
		goto done;
	}
	entry_path(p, sizeof(p), log, oe->id);
	FILE *f = fopen(p, "ab");
	if (f == NULL || fwrite(b.p, 1, b.len, f) != b.len)
		r = -3;
	if (f)
		fclose(f);
	if (r == 0)
		oe->next_rec++;
done:
	pthread_mutex_unlock(&log_lock);
	free(b.p);
	return r;
}

/* Rewrites the header values (texts stay as written at open; values other than the totals that
 * the closing header leaves 0 keep the open's) and closes the entry. */
static int entry_close(JNIEnv *env, int log, int type, jobject hdr, open_entry *oe)
{
	if (!ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	char p[EMS_PATH_MAX];
	int r = 0;
	pthread_mutex_lock(&log_lock);
	if (oe->id == 0) {
		r = -4;
		goto done;
	}
	entry_path(p, sizeof(p), log, oe->id);
	if (hdr != NULL) {
		size_t len, pos = 0;
		unsigned char *data = (unsigned char *) ems_read_file(p, &len);
		const unsigned char *h = data ? next_rec(data, len, &pos) : NULL;
		const recdesc *d = desc_of_type(type);
		if (h != NULL && ((const rec_head *) h)->type == (uint32_t) type) {
			for (int i = 0; i < d->nv; i++) {
				int64_t v = d->vals[i].sig == 'J' ? ems_get_long(env, hdr, d->vals[i].name)
						: ems_get_int(env, hdr, d->vals[i].name);
				if (v == 0 && i < SCAN_TOTALS)
					continue;	/* left 0 by the closing header: the open's value stays */
				memcpy(data + sizeof(rec_head) + 8 * (size_t) i, &v, 8);
			}
			FILE *f = fopen(p, "wb");
			if (f == NULL || fwrite(data, 1, len, f) != len)
				r = -3;
			if (f)
				fclose(f);
		} else {
			r = -5;
		}
		free(data);
	}
	oe->id = 0;
done:
	pthread_mutex_unlock(&log_lock);
	return r;
}

#define LW(name) Java_com_quanorix_emswbe_jniwrappers_LogWrappers_##name

JNIEXPORT jint JNICALL LW(LogScanOpen)(JNIEnv *env, jclass c, jobject h, jbyteArray user,
		jbyteArray paths, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { user, paths };
	return entry_open(env, 4, T_SCAN_HEADER, h, t, &open_scan);
}

JNIEXPORT jint JNICALL LW(LogScanAddThreat)(JNIEnv *env, jclass c, jobject rec, jbyteArray obj,
		jbyteArray virus, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { obj, virus };
	return entry_add(env, 4, T_SCAN_THREAT, rec, t, &open_scan);
}

JNIEXPORT jint JNICALL LW(LogScanClose)(JNIEnv *env, jclass c, jobject h)
{
	(void) c;
	return entry_close(env, 4, T_SCAN_HEADER, h, &open_scan);
}

JNIEXPORT jint JNICALL LW(LogAuditOpen)(JNIEnv *env, jclass c, jobject h, jbyteArray user,
		jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { user };
	return entry_open(env, 5, T_AUDIT_HEADER, h, t, &open_audit);
}

JNIEXPORT jint JNICALL LW(LogAuditAddSection)(JNIEnv *env, jclass c, jobject rec)
{
	(void) c;
	return entry_add(env, 5, T_SECTION, rec, NULL, &open_audit);
}

JNIEXPORT jint JNICALL LW(LogAuditAddDisk)(JNIEnv *env, jclass c, jobject rec, jbyteArray name,
		jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { name };
	return entry_add(env, 5, T_DISK, rec, t, &open_audit);
}

JNIEXPORT jint JNICALL LW(LogAuditAddProc)(JNIEnv *env, jclass c, jobject rec, jbyteArray name,
		jbyteArray path, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { name, path };
	return entry_add(env, 5, T_PROC, rec, t, &open_audit);
}

JNIEXPORT jint JNICALL LW(LogAuditClose)(JNIEnv *env, jclass c)
{
	(void) c;
	return entry_close(env, 5, T_AUDIT_HEADER, NULL, &open_audit);
}

JNIEXPORT jint JNICALL LW(LogAddThreat)(JNIEnv *env, jclass c, jobject rec, jbyteArray user,
		jbyteArray obj, jbyteArray virus, jbyteArray info, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { user, obj, virus, info };
	return flat_append(env, 1, desc_of_type(T_THREAT), rec, t);
}

JNIEXPORT jint JNICALL LW(LogAddAntispam)(JNIEnv *env, jclass c, jobject rec, jbyteArray sender,
		jbyteArray msg, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { sender, msg };
	return flat_append(env, 6, desc_of_type(T_ANTISPAM), rec, t);
}

JNIEXPORT jint JNICALL LW(LogAddCall)(JNIEnv *env, jclass c, jobject rec, jbyteArray sender,
		jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { sender };
	return flat_append(env, 8, desc_of_type(T_CALL), rec, t);
}

JNIEXPORT jint JNICALL LW(LogAddDebug)(JNIEnv *env, jclass c, jobject rec, jbyteArray msg,
		jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { msg };
	return flat_append(env, 0, desc_of_type(T_DEBUG), rec, t);
}

JNIEXPORT jint JNICALL LW(LogAddEvent)(JNIEnv *env, jclass c, jobject rec, jbyteArray user,
		jbyteArray data, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { user, data };
	return flat_append(env, 3, desc_of_type(T_EVENT), rec, t);
}

JNIEXPORT jint JNICALL LW(LogAddFirewall)(JNIEnv *env, jclass c, jobject rec, jbyteArray user,
		jbyteArray app, jbyteArray rule, jbyteArray text, jint flags)
{
	(void) c; (void) flags;
	jbyteArray t[] = { user, app, rule, text };
	return flat_append(env, 2, desc_of_type(T_FIREWALL), rec, t);
}

/* ------------------------------------------------------------ admin */

JNIEXPORT jint JNICALL LW(LogSetMaxCount)(JNIEnv *env, jclass c, jint log, jint max, jint purge)
{
	(void) env; (void) c;
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	pthread_mutex_lock(&log_lock);
	log_state s;
	load_state(&s);
	s.max[log] = max;
	s.purge[log] = purge;
	if (entry_log(log))
		purge_entries(&s, log, s.last[log]);
	else
		purge_flat(&s, log);
	save_state(&s);
	pthread_mutex_unlock(&log_lock);
	return 0;
}

JNIEXPORT jint JNICALL LW(LogGetMaxCount)(JNIEnv *env, jclass c, jint log, jintArray max,
		jintArray purge)
{
	(void) c;
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	pthread_mutex_lock(&log_lock);
	log_state s;
	load_state(&s);
	pthread_mutex_unlock(&log_lock);
	ems_set_int_at(env, max, s.max[log]);
	ems_set_int_at(env, purge, s.purge[log]);
	return 0;
}

JNIEXPORT jint JNICALL LW(LogGetLastId)(JNIEnv *env, jclass c, jint log, jintArray id)
{
	(void) c;
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	pthread_mutex_lock(&log_lock);
	log_state s;
	load_state(&s);
	pthread_mutex_unlock(&log_lock);
	ems_set_int_at(env, id, s.last[log]);
	return 0;
}

/* Reads a whole flat log or one scan/audit entry. */
static unsigned char *read_log(int log, int id, size_t *len)
{
	char p[EMS_PATH_MAX];
	if (entry_log(log)) {
		if (id <= 0)
			return NULL;
		entry_path(p, sizeof(p), log, id);
	} else {
		flat_path(p, sizeof(p), log);
	}
	unsigned char *data = (unsigned char *) ems_read_file(p, len);
	if (data == NULL && !entry_log(log)) {
		/* an empty flat log reads as no records */
		data = calloc(1, 1);
		*len = 0;
	}
	return data;
}

static void xml_text(FILE *out, const unsigned char *t, uint32_t n)
{
	for (uint32_t i = 0; i < n; i++) {
		switch (t[i]) {
		case '<': fputs("&lt;", out); break;
		case '>': fputs("&gt;", out); break;
		case '&': fputs("&amp;", out); break;
		case '"': fputs("&quot;", out); break;
		default:
			if (t[i] < 0x20 && t[i] != '\t' && t[i] != '\n')
				fprintf(out, "&#%d;", t[i]);
			else
				fputc(t[i], out);
		}
	}
}

int ems_log_export_xml(FILE *out, int log, int id)
{
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	pthread_mutex_lock(&log_lock);
	size_t len, pos = 0;
	unsigned char *data = read_log(log, id, &len);
	pthread_mutex_unlock(&log_lock);
	if (data == NULL)
		return -2;
	fprintf(out, "<log id=\"%d\"", log);
	if (entry_log(log))
		fprintf(out, " entry=\"%d\"", id);
	fputs(">\n", out);
	const unsigned char *r;
	while ((r = next_rec(data, len, &pos)) != NULL) {
		const rec_head *h = (const rec_head *) r;
		const recdesc *d = desc_of_type((int) h->type);
		if (d == NULL)
			continue;
		fprintf(out, "  <record id=\"%u\" type=\"%s\" utc=\"%u\">\n", h->id,
				strrchr(d->cls, '$') + 4, h->utc);
		for (int i = 0; i < d->nv && i < h->nv; i++)
			fprintf(out, "    <value name=\"%s\">%lld</value>\n", d->vals[i].name,
					(long long) rec_val(r, i));
		for (int i = 0; i < d->nt && i < h->nt; i++) {
			uint32_t n;
			const unsigned char *t = rec_text(r, i, &n);
			char name[64];
			snprintf(name, sizeof(name), "%s", d->texts[i].size);
			name[strlen(name) - 4] = 0; /* drop "Size" */
			fprintf(out, "    <text name=\"%s\">", name);
			xml_text(out, t, n);
			fputs("</text>\n", out);
		}
		fputs("  </record>\n", out);
	}
	fputs("</log>\n", out);
	free(data);
	return 0;
}

JNIEXPORT jint JNICALL LW(LogCopyFile)(JNIEnv *env, jclass c, jint log, jint id, jbyteArray dest)
{
	(void) c;
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG))
		return -1;
	char *p = ems_bytes(env, dest, -1);
	if (p == NULL)
		return -1;
	pthread_mutex_lock(&log_lock);
	size_t len, pos = 0;
	unsigned char *data = read_log(log, entry_log(log) && id == 0 ? 0 : id, &len);
	pthread_mutex_unlock(&log_lock);
	FILE *out = data ? fopen(p, "w") : NULL;
	free(p);
	if (out == NULL) {
		free(data);
		return -2;
	}
	const unsigned char *r;
	while ((r = next_rec(data, len, &pos)) != NULL) {
		const rec_head *h = (const rec_head *) r;
		const recdesc *d = desc_of_type((int) h->type);
		time_t t = (time_t) h->utc;
		struct tm tm;
		char when[32];
		gmtime_r(&t, &tm);
		strftime(when, sizeof(when), "%Y-%m-%d %H:%M:%S", &tm);
		fprintf(out, "%u\t%s", h->id, when);
		for (int i = 0; d != NULL && i < d->nv && i < h->nv; i++)
			fprintf(out, "\t%s=%lld", d->vals[i].name, (long long) rec_val(r, i));
		for (int i = 0; d != NULL && i < d->nt && i < h->nt; i++) {
			uint32_t n;
			const unsigned char *tx = rec_text(r, i, &n);
			fputc('\t', out);
			for (uint32_t k = 0; k < n; k++)
				fputc(tx[k] == '\n' || tx[k] == '\t' ? ' ' : tx[k], out);
		}
		fputc('\n', out);
	}
	free(data);
	return fclose(out) == 0 ? 0 : -3;
}

/* ------------------------------------------------------------ readers */

typedef struct {
	int used;
	int log;
	unsigned char *data;
	size_t len;
	int hdr_text;   /* text bytes the header read put at the start of the text buffer */
} reader;

static reader readers[MAX_READERS];

static reader *reader_of(JNIEnv *env, jbyteArray h)
{
	unsigned char b[4];
	if (h == NULL || (*env)->GetArrayLength(env, h) < 4)
		return NULL;
	(*env)->GetByteArrayRegion(env, h, 0, 4, (jbyte *) b);
	int id = b[0] | (b[1] << 8) | (b[2] << 16) | (b[3] << 24);
	if (id < 1 || id > MAX_READERS || !readers[id - 1].used)
		return NULL;
	return &readers[id - 1];
}

JNIEXPORT jint JNICALL LW(LogReadOpen)(JNIEnv *env, jclass c, jint log, jint id, jbyteArray out)
{
	(void) c;
	if (log < 0 || log >= NLOGS || !ems_module_loaded(EMS_MODULE_LOG) || out == NULL)
		return -1;
	pthread_mutex_lock(&log_lock);
	size_t len;
	unsigned char *data = read_log(log, id, &len);
	int slot = -1;
	for (int i = 0; data != NULL && i < MAX_READERS; i++) {
		if (!readers[i].used) {
			slot = i;
			readers[i].used = 1;
			readers[i].log = log;
			readers[i].data = data;
			readers[i].len = len;
			readers[i].hdr_text = 0;
			break;
		}
	}
	pthread_mutex_unlock(&log_lock);
	if (slot < 0) {
		free(data);
		return data == NULL ? -2 : -3;
	}
	int hid = slot + 1;
	unsigned char b[4] = { (unsigned char) hid, (unsigned char) (hid >> 8),
		(unsigned char) (hid >> 16), (unsigned char) (hid >> 24) };
	ems_put_bytes(env, out, b, 4);
	return 0;
}

JNIEXPORT jint JNICALL LW(LogReadClose)(JNIEnv *env, jclass c, jbyteArray h)
{
	(void) c;
	pthread_mutex_lock(&log_lock);
	reader *r = reader_of(env, h);
	if (r != NULL) {
		free(r->data);
		memset(r, 0, sizeof(*r));
	}
	pthread_mutex_unlock(&log_lock);
	return r ? 0 : -1;
}

JNIEXPORT jint JNICALL LW(LogReadHeader)(JNIEnv *env, jclass c, jbyteArray h, jobject hdr,
		jintArray base, jbyteArray text, jintArray textEnd, jint log)
{
	(void) c; (void) log;
	reader *r = reader_of(env, h);
	const recdesc *d = desc_of_object(env, hdr);
	if (r == NULL || d == NULL)
		return -1;
	size_t pos = 0;
	const unsigned char *rec = next_rec(r->data, r->len, &pos);
	if (rec == NULL || ((const rec_head *) rec)->type != (uint32_t) d->type)
		return -2;
	int end = decode(env, d, rec, hdr, text, 0);
	ems_set_int(env, hdr, "recOffset", (int) pos);
	r->hdr_text = end;
	ems_set_int_at(env, base, 0);
	ems_set_int_at(env, textEnd, end);
	return 0;
}

JNIEXPORT jint JNICALL LW(LogReadRecord)(JNIEnv *env, jclass c, jbyteArray h, jobject rh,
		jobject rec, jintArray base, jbyteArray text, jintArray textEnd, jint log, jint recId,
		jint filter)
{
	(void) c; (void) log;
	reader *r = reader_of(env, h);
	const recdesc *d = desc_of_object(env, rec);
	if (r == NULL || d == NULL || rh == NULL)
		return -1;
	int want = (r->log == 5 && filter > 0) ? filter : d->type;
	const recdesc *wd = desc_of_type(want);
	if (wd == NULL || wd->type != d->type)
		return -2;
	size_t pos = 0;
	const unsigned char *p;
	while ((p = next_rec(r->data, r->len, &pos)) != NULL) {
		const rec_head *rh2 = (const rec_head *) p;
		if (rh2->id == 0 || rh2->id < (uint32_t) recId)
			continue;
		if ((int) rh2->type == want) {
			int end = decode(env, d, p, rec, text, r->hdr_text);
			ems_set_int_at(env, base, 0);
			ems_set_int_at(env, textEnd, end);
			ems_set_int(env, rh, "recId", (int) rh2->id);
			ems_set_int(env, rh, "utc32", (int) rh2->utc);
			ems_set_int(env, rh, "rec_size", (int) rh2->total);
			ems_set_int(env, rh, "size", (int) sizeof(rec_head));
			return 0;
		}
		if ((want == T_DISK || want == T_PROC) && rh2->type == T_SECTION) {
			/* a section's disks/processes end at the next section */
			ems_set_int(env, rh, "recId", (int) rh2->id);
			return 1;
		}
	}
	ems_set_int(env, rh, "recId", recId);
	return 1;
}
