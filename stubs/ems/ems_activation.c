/*
 * Stand-in for the maker's native engine (libems), which can't be had. This file: the licence
 * calls of ActivationWrappers. The stand-in knows no licence format and accepts nothing:
 * CheckActivationCode refuses every blob, with the error code a registering response of the
 * stand-in licence server carries (<NODE NAME="ErrorCode" VALUE="n" .../>), else with 20
 * (request refused); CheckSupportData refuses every support code. CreateUserData makes the
 * unlock code the app shows from the device id and the hour stamp, and IceEncrypt is this
 * stand-in's own self-inverse byte transform (a position-keyed XOR), not the maker's cipher.
 */
#include "ems.h"

#include <stdlib.h>
#include <string.h>

#define REFUSED 20
#define SUPPORT_REFUSED (-1)

#define AW(name) Java_com_quanorix_emswbe_jniwrappers_ActivationWrappers_##name

/* the refusal code a registering response carries, 0 if none */
static int response_error(const char *blob)
{
	const char *p = strstr(blob, "NAME=\"ErrorCode\"");
	if (p == NULL)
		return 0;
	p = strstr(p, "VALUE=\"");
	if (p == NULL)
		return 0;
	return atoi(p + 7);
}

JNIEXPORT jint JNICALL AW(CheckActivationCode)(JNIEnv *env, jclass c, jbyteArray licence,
		jint len, jbyteArray deviceId, jint idLen, jbyteArray build, jlongArray expiry,
		jbyteArray out, jintArray outLen, jintArray extra)
{
	(void) c; (void) deviceId; (void) idLen; (void) build; (void) expiry; (void) out;
	ems_set_int_at(env, extra, 0);
	ems_set_int_at(env, outLen, 0);
	if (licence == NULL || len < 0)
		return REFUSED;
	char *blob = ems_bytes(env, licence, len);
	int code = blob ? response_error(blob) : 0;
	free(blob);
	return code != 0 ? code : REFUSED;
}

JNIEXPORT jint JNICALL AW(CheckSupportData)(JNIEnv *env, jclass c, jintArray codeOut,
		jbyteArray code, jbyteArray deviceId, jbyteArray stamp)
{
	(void) c; (void) code; (void) deviceId; (void) stamp;
	ems_set_int_at(env, codeOut, 0);
	return SUPPORT_REFUSED;
}

JNIEXPORT jint JNICALL AW(CreateUserData)(JNIEnv *env, jclass c, jbyteArray out, jintArray outLen,
		jbyteArray deviceId, jbyteArray stamp)
{
	(void) c;
	char *id = ems_bytes(env, deviceId, -1), *st = ems_bytes(env, stamp, -1);
	if (id == NULL || st == NULL || out == NULL) {
		free(id);
		free(st);
		return -1;
	}
	uint32_t a = ems_crc32(0, id, strlen(id));
	uint32_t b = ems_crc32(a, st, strlen(st));
	char code[32];
	int n = snprintf(code, sizeof(code), "%04X-%04X", (unsigned) (b >> 16), (unsigned) (b & 0xFFFF));
	free(id);
	free(st);
	ems_set_int_at(env, outLen, ems_put_bytes(env, out, code, n));
	return 0;
}

JNIEXPORT jint JNICALL AW(IceEncrypt)(JNIEnv *env, jclass c, jbyteArray data, jint flags, jint len)
{
	(void) c; (void) flags;
	if (data == NULL || len < 0)
		return -1;
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < n)
		n = len;
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	if (b == NULL)
		return -1;
	uint32_t k = 0x2545F491u;
	for (jsize i = 0; i < n; i++) {
		k = k * 1103515245u + 12345u;
		b[i] ^= (jbyte) (k >> 16);
	}
	(*env)->ReleaseByteArrayElements(env, data, b, 0);
	return 0;
}
