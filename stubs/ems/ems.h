/*
 * Stand-in for the maker's native engine (libems), which can't be had: shared declarations of
 * this plain replacement, written against JNI for the app's jniwrappers classes. Not the maker's
 * code or format.
 */
#ifndef EMS_STANDIN_H
#define EMS_STANDIN_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>
#include <stdio.h>

#pragma GCC diagnostic ignored "-Wformat-truncation"

#define EMS_PATH_MAX 4096

/* module ids as EmsModules numbers them */
#define EMS_MODULE_SCANNER  100
#define EMS_MODULE_UNPACKER 200
#define EMS_MODULE_LOG      300
#define EMS_MODULE_RA       400

/* ems_core.c */
extern JavaVM *ems_vm;
extern jclass ems_ra_class;                 /* RaWrappers, global ref made in JNI_OnLoad */
extern char ems_module_dir[EMS_PATH_MAX];   /* folder given to SetJNI */
int ems_module_loaded(int id);
void ems_path(char *out, size_t cap, const char *name);   /* module dir + "/" + name */
int ems_mkdirs(const char *path);
char *ems_bytes(JNIEnv *env, jbyteArray a, int len);       /* malloc'd, NUL-terminated copy */
int ems_put_bytes(JNIEnv *env, jbyteArray a, const void *src, int len); /* returns bytes copied */
int ems_get_int(JNIEnv *env, jobject o, const char *field);
void ems_set_int(JNIEnv *env, jobject o, const char *field, int v);
jlong ems_get_long(JNIEnv *env, jobject o, const char *field);
void ems_set_long(JNIEnv *env, jobject o, const char *field, jlong v);
void ems_set_int_at(JNIEnv *env, jintArray a, int v);      /* a[0] = v */
int ems_get_int_at(JNIEnv *env, jintArray a);              /* a[0], 0 for null/empty */
uint32_t ems_crc32(uint32_t crc, const void *buf, size_t len);
char *ems_read_file(const char *path, size_t *len);         /* malloc'd, NUL-terminated */

/* ems_scanner.c */
int ems_db_load(void);
void ems_db_unload(void);
int ems_scan_path_for_threat(const char *path, char *threat, size_t cap);

/* ems_log.c */
int ems_log_export_xml(FILE *out, int log, int id);

/* ems_ra.c */
int ems_ra_stop(void);

#endif
