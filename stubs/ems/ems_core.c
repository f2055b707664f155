/*
 * Stand-in for the maker's native engine (libems), which can't be had. This file: library load,
 * the module loader of EmsModules and the helpers the other files share.
 *
 * Modules are the placeholder files the app extracts from res/raw into the folder it passes to
 * SetJNI: scanner_arm.dll (100, also needs the signature database esetav_ad.smp),
 * unpack_arm.dll (200), log_arm.dll (300) and ra_arm.dll (400). Each placeholder is 512 bytes or
 * more, starts with "EMS STAND-IN MODULE <id>" and keeps the header fields ResourceExtractor
 * reads: a little-endian offset at bytes 188-189, vendor id at offset+128+68 and version at
 * offset+128+70 (vendor 0x4d45 here).
 */
#include "ems.h"

#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MODULE_MAGIC "EMS STAND-IN MODULE "
#define MODULE_VENDOR 0x4d45

JavaVM *ems_vm = NULL;
jclass ems_ra_class = NULL;
char ems_module_dir[EMS_PATH_MAX] = "";

static pthread_mutex_t module_lock = PTHREAD_MUTEX_INITIALIZER;
static int modules_loaded[5];   /* index id / 100 */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	(void) reserved;
	ems_vm = vm;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	/* Found here through the class loader that loads the library, so that the RA upcalls made
	 * from the session thread reach the app's class. */
	jclass c = (*env)->FindClass(env, "com/quanorix/emswbe/jniwrappers/RaWrappers");
	if (c != NULL) {
		ems_ra_class = (*env)->NewGlobalRef(env, c);
		(*env)->DeleteLocalRef(env, c);
	} else {
		(*env)->ExceptionClear(env);
	}
	return JNI_VERSION_1_6;
}

int ems_module_loaded(int id)
{
	int r;
	if (id % 100 != 0 || id < 100 || id > 400)
		return 0;
	pthread_mutex_lock(&module_lock);
	r = modules_loaded[id / 100];
	pthread_mutex_unlock(&module_lock);
	return r;
}

void ems_path(char *out, size_t cap, const char *name)
{
	snprintf(out, cap, "%s/%s", ems_module_dir, name);
}

int ems_mkdirs(const char *path)
{
	char tmp[EMS_PATH_MAX];
	size_t n = strlen(path);
	if (n == 0 || n >= sizeof(tmp))
		return -1;
	memcpy(tmp, path, n + 1);
	for (size_t i = 1; i < n; i++) {
		if (tmp[i] == '/') {
			tmp[i] = 0;
			mkdir(tmp, 0700);
			tmp[i] = '/';
		}
	}
	if (mkdir(tmp, 0700) != 0 && errno != EEXIST)
		return -1;
	return 0;
}

char *ems_bytes(JNIEnv *env, jbyteArray a, int len)
{
	if (a == NULL)
		return NULL;
	jsize n = (*env)->GetArrayLength(env, a);
	if (len >= 0 && len < n)
		n = len;
	char *s = malloc((size_t) n + 1);
	if (s == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
	s[n] = 0;
	return s;
}

int ems_put_bytes(JNIEnv *env, jbyteArray a, const void *src, int len)
{
	if (a == NULL || len <= 0)
		return 0;
	jsize n = (*env)->GetArrayLength(env, a);
	if (len > n)
		len = n;
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) src);
	return len;
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	if (o == NULL)
		return NULL;
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	if (f == NULL)
		(*env)->ExceptionClear(env);
	return f;
}

int ems_get_int(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = field(env, o, name, "I");
	return f ? (*env)->GetIntField(env, o, f) : 0;
}

void ems_set_int(JNIEnv *env, jobject o, const char *name, int v)
{
	jfieldID f = field(env, o, name, "I");
	if (f)
		(*env)->SetIntField(env, o, f, v);
}

jlong ems_get_long(JNIEnv *env, jobject o, const char *name)
{
	jfieldID f = field(env, o, name, "J");
	return f ? (*env)->GetLongField(env, o, f) : 0;
}

void ems_set_long(JNIEnv *env, jobject o, const char *name, jlong v)
{
	jfieldID f = field(env, o, name, "J");
	if (f)
		(*env)->SetLongField(env, o, f, v);
}

void ems_set_int_at(JNIEnv *env, jintArray a, int v)
{
	if (a != NULL && (*env)->GetArrayLength(env, a) > 0) {
		jint x = v;
		(*env)->SetIntArrayRegion(env, a, 0, 1, &x);
	}
}

int ems_get_int_at(JNIEnv *env, jintArray a)
{
	jint x = 0;
	if (a != NULL && (*env)->GetArrayLength(env, a) > 0)
		(*env)->GetIntArrayRegion(env, a, 0, 1, &x);
	return x;
}

uint32_t ems_crc32(uint32_t crc, const void *buf, size_t len)
{
	static uint32_t table[256];
	static int ready = 0;
	const unsigned char *p = buf;
	if (!ready) {
		for (uint32_t i = 0; i < 256; i++) {
			uint32_t c = i;
			for (int k = 0; k < 8; k++)
				c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
			table[i] = c;
		}
		ready = 1;
	}
	crc = ~crc;
	while (len--)
		crc = table[(crc ^ *p++) & 0xFF] ^ (crc >> 8);
	return ~crc;
}

char *ems_read_file(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	size_t cap = 4096, n = 0;
	char *buf = malloc(cap + 1);
	size_t r;
	while (buf != NULL && (r = fread(buf + n, 1, cap - n, f)) > 0) {
		n += r;
		if (n == cap) {
			char *nb = realloc(buf, cap * 2 + 1);
			if (nb == NULL) {
				free(buf);
				buf = NULL;
				break;
			}
			buf = nb;
			cap *= 2;
		}
	}
	fclose(f);
	if (buf != NULL) {
		buf[n] = 0;
		if (len)
			*len = n;
	}
	return buf;
}

static const char *module_file(int id)
{
	switch (id) {
	case EMS_MODULE_SCANNER: return "scanner_arm.dll";
	case EMS_MODULE_UNPACKER: return "unpack_arm.dll";
	case EMS_MODULE_LOG: return "log_arm.dll";
	case EMS_MODULE_RA: return "ra_arm.dll";
	}
	return NULL;
}

/* 0 when the module file is a placeholder for this id, as ResourceExtractor extracted it */
static int check_module_file(int id)
{
	char path[EMS_PATH_MAX], expect[64];
	unsigned char head[512];
	const char *name = module_file(id);
	if (name == NULL)
		return -1;
	ems_path(path, sizeof(path), name);
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return -2;
	size_t n = fread(head, 1, sizeof(head), f);
	fclose(f);
	if (n < sizeof(head))
		return -3;
	snprintf(expect, sizeof(expect), MODULE_MAGIC "%d", id);
	if (memcmp(head, expect, strlen(expect)) != 0)
		return -4;
	int pe = (head[188] | (head[189] << 8)) + 128 + 68;
	if (pe < 0 || pe + 4 > (int) sizeof(head))
		return -5;
	if ((head[pe] | (head[pe + 1] << 8)) != MODULE_VENDOR)
		return -6;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quanorix_emswbe_jniwrappers_EmsModules_SetJNI(JNIEnv *env,
		jclass cls, jstring dir)
{
	struct stat st;
	(void) cls;
	if (dir == NULL)
		return -1;
	const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
	if (s == NULL)
		return -1;
	int r = 0;
	if (strlen(s) >= sizeof(ems_module_dir) - 64 || stat(s, &st) != 0 || !S_ISDIR(st.st_mode))
		r = -2;
	else {
		pthread_mutex_lock(&module_lock);
		snprintf(ems_module_dir, sizeof(ems_module_dir), "%s", s);
		pthread_mutex_unlock(&module_lock);
	}
	(*env)->ReleaseStringUTFChars(env, dir, s);
	return r;
}

JNIEXPORT jint JNICALL Java_com_quanorix_emswbe_jniwrappers_EmsModules_LoadEmsModule(JNIEnv *env,
		jclass cls, jint id)
{
	(void) env; (void) cls;
	if (ems_module_dir[0] == 0)
		return -1;
	int r = check_module_file(id);
	if (r != 0)
		return r;
	if (id == EMS_MODULE_SCANNER && (r = ems_db_load()) != 0)
		return r;
	pthread_mutex_lock(&module_lock);
	modules_loaded[id / 100] = 1;
	pthread_mutex_unlock(&module_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_quanorix_emswbe_jniwrappers_EmsModules_UnloadEmsModule(JNIEnv *env,
		jclass cls, jint id)
{
	(void) env; (void) cls;
	if (module_file(id) == NULL)
		return -1;
	if (!ems_module_loaded(id))
		return 1;
	if (id == EMS_MODULE_RA)
		ems_ra_stop();
	pthread_mutex_lock(&module_lock);
	modules_loaded[id / 100] = 0;
	pthread_mutex_unlock(&module_lock);
	if (id == EMS_MODULE_SCANNER)
		ems_db_unload();
	return 0;
}
