/*
 * Stand-in written for this project for the native XAPIC libraries (the "loader" library and the
 * xapic library it loads) behind com.ibm.p8.library.standard.xapic.XAPICLibrary.
 *
 * It is built as libloader.so and implements every native method XAPICLibrary declares:
 * - the file-system calls (stat/lstat, access, chmod, chown, link/symlink, readlink, mkdir, rmdir,
 *   unlink, rename, umask, glob, disk free space, file times) are done for real with POSIX calls;
 *   on failure the strerror text is handed to XAPICLibrary.setLastError, which the Java callers
 *   read with getLastError;
 * - thread and runtime set-up return a working token (a small per-runtime block holding the trace
 *   settings); request start and end are traced;
 * - this library is itself the xapic library, so loadLibrary(directory, "xapic") succeeds for the
 *   directory this file was loaded from. It hosts no native PHP modules: loading any other library,
 *   or any module named to initialize_runtime, fails with an error text;
 * - the object, iterator, function and resource natives are only called while a native module is
 *   loaded, so they return neutral values.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <errno.h>
#include <glob.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <utime.h>
#include <libgen.h>
#include <sys/stat.h>
#include <sys/statvfs.h>

#define XAPIC(name) JNICALL Java_com_ibm_p8_library_standard_xapic_XAPICLibrary_##name

/* Glob flags as the Java side numbers them (StreamLibrary's GLOB_* constants). */
#define JGLOB_ERR      (1 << 2)
#define JGLOB_MARK     (1 << 3)
#define JGLOB_NOCHECK  (1 << 4)
#define JGLOB_NOSORT   (1 << 5)
#define JGLOB_BRACE    (1 << 7)
#define JGLOB_NOESCAPE (1 << 12)

/* Codes renameFile returns (FileSystemFileStreamTypeImpl's RENAME_*). */
#define RENAME_SUCCESS 0
#define RENAME_FAILURE (-1)
#define RENAME_EXDEV   1

/* Log type of a core warning (XAPICErrorHandler.LOG_CORE_WARNING). */
#define LOG_CORE_WARNING (-5)

/* What a thread token points at. It is kept after shutdown_runtime, as the Java side keeps the token. */
typedef struct {
	int trace;		/* p8.xapic_trace_enabled */
	FILE *traceFile;	/* p8.xapic_trace_filename, or NULL for stderr */
	int buffers;		/* direct buffers registered so far; their ids run 0, 1, 2, ... */
} ThreadData;

/* Text of the last loadLibrary or initialize_runtime failure, read by getError. */
static __thread char loadError[1024];

static void trace(jlong token, const char *format, ...)
{
	ThreadData *td = (ThreadData *) (intptr_t) token;
	va_list args;
	if (td == NULL || !td->trace) {
		return;
	}
	FILE *out = td->traceFile != NULL ? td->traceFile : stderr;
	fputs("XAPIC ", out);
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	fflush(out);
}

/* A NUL-terminated copy of a Java byte array (free it); a null array gives "". */
static char *cstring(JNIEnv *env, jbyteArray bytes)
{
	jsize length = (bytes != NULL) ? (*env)->GetArrayLength(env, bytes) : 0;
	char *s = malloc(length + 1);
	if (s == NULL) {
		return NULL;
	}
	if (length > 0) {
		(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) s);
	}
	s[length] = '\0';
	return s;
}

static jbyteArray jbytes(JNIEnv *env, const char *s, size_t length)
{
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize) length);
	if (bytes != NULL) {
		(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) length, (const jbyte *) s);
	}
	return bytes;
}

/* Hands strerror(error) to XAPICLibrary.setLastError(byte[]). */
static void setLastError(JNIEnv *env, jobject self, int error)
{
	const char *text = strerror(error);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID mid = (*env)->GetMethodID(env, cls, "setLastError", "([B)V");
	if (mid != NULL) {
		(*env)->CallVoidMethod(env, self, mid, jbytes(env, text, strlen(text)));
	}
}

/* Ends a file-system call: traces it, sets the last error on failure, and returns success. */
static jboolean done(JNIEnv *env, jobject self, jlong token, const char *call, const char *path, int rc)
{
	int error = errno;
	trace(token, "%s(%s) = %d", call, path != NULL ? path : "", rc);
	if (rc != 0) {
		setLastError(env, self, error);
	}
	return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Runtime set-up */

JNIEXPORT jlong XAPIC(initialize_1thread)(JNIEnv *env, jobject self, jboolean traceEnabled)
{
	ThreadData *td = calloc(1, sizeof(ThreadData));
	if (td == NULL) {
		return 0;
	}
	td->trace = traceEnabled;
	if (traceEnabled) {
		jclass cls = (*env)->GetObjectClass(env, self);
		jmethodID mid = (*env)->GetMethodID(env, cls, "getXAPICTraceFilename", "()[B");
		jbyteArray name = (mid != NULL) ? (*env)->CallObjectMethod(env, self, mid) : NULL;
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
		} else if (name != NULL) {
			char *fileName = cstring(env, name);
			td->traceFile = (fileName != NULL) ? fopen(fileName, "a") : NULL;
			free(fileName);
		}
	}
	trace((jlong) (intptr_t) td, "initialize_thread");
	return (jlong) (intptr_t) td;
}

JNIEXPORT void XAPIC(initialize_1zos_1translation_1tables)(JNIEnv *env, jobject self, jbyteArray ebcdicToAscii, jbyteArray asciiToEbcdic)
{
	/* Only called on z/OS; this stand-in is built for Linux. */
}

JNIEXPORT jboolean XAPIC(initialize_1runtime)(JNIEnv *env, jobject self, jlong token, jobjectArray directories, jint numDirectories,
		jobjectArray extensions, jint numExtensions, jstring libPath)
{
	jint i;
	trace(token, "initialize_runtime(%d modules)", (int) numExtensions);
	for (i = 0; i < numExtensions; i++) {
		jstring name = (*env)->GetObjectArrayElement(env, extensions, i);
		const char *chars = (name != NULL) ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
		snprintf(loadError, sizeof(loadError), "Unable to load dynamic library '%s' - native PHP modules are not hosted by this XAPIC stand-in",
				chars != NULL ? chars : "");
		if (chars != NULL) {
			(*env)->ReleaseStringUTFChars(env, name, chars);
		}
		trace(token, "%s", loadError);
		/* Reported as PHP reports a module it cannot load at start-up: a core warning. */
		jclass cls = (*env)->GetObjectClass(env, self);
		jmethodID mid = (*env)->GetMethodID(env, cls, "raiseExecError", "(I[B)V");
		if (mid != NULL) {
			(*env)->CallVoidMethod(env, self, mid, (jint) LOG_CORE_WARNING, jbytes(env, loadError, strlen(loadError)));
		}
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
		}
	}
	return numExtensions == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint XAPIC(shutdown_1runtime)(JNIEnv *env, jobject self, jlong token)
{
	ThreadData *td = (ThreadData *) (intptr_t) token;
	trace(token, "shutdown_runtime");
	if (td != NULL && td->traceFile != NULL) {
		fclose(td->traceFile);
		td->traceFile = NULL;
		td->trace = 0;
	}
	return 0;	/* no bytes held */
}

JNIEXPORT void XAPIC(broadcast_1request_1start)(JNIEnv *env, jobject self, jlong token)
{
	trace(token, "request start");
}

JNIEXPORT void XAPIC(broadcast_1request_1end)(JNIEnv *env, jobject self, jlong token)
{
	trace(token, "request end");
}

JNIEXPORT void XAPIC(update_1XAPIC_1trace_1enabled)(JNIEnv *env, jobject self, jlong token, jboolean enabled, jbyteArray fileName)
{
	ThreadData *td = (ThreadData *) (intptr_t) token;
	if (td == NULL) {
		return;
	}
	if (td->traceFile != NULL) {
		fclose(td->traceFile);
		td->traceFile = NULL;
	}
	td->trace = enabled;
	if (enabled && fileName != NULL) {
		char *name = cstring(env, fileName);
		td->traceFile = (name != NULL) ? fopen(name, "a") : NULL;
		free(name);
	}
}

/*
 * Loads a library from a directory. The only library there is to load is "xapic", which is this
 * library itself, so it is found only in the directory libloader.so was loaded from.
 */
JNIEXPORT jboolean XAPIC(loadLibrary)(JNIEnv *env, jobject self, jbyteArray directory, jbyteArray libraryName)
{
	char *dir = cstring(env, directory);
	char *name = cstring(env, libraryName);
	jboolean loaded = JNI_FALSE;
	Dl_info info;
	struct stat wanted, own;

	if (dir == NULL || name == NULL) {
		snprintf(loadError, sizeof(loadError), "%s", strerror(ENOMEM));
	} else if (strcmp(name, "xapic") != 0) {
		snprintf(loadError, sizeof(loadError), "%s/lib%s.so: native PHP modules are not hosted by this XAPIC stand-in", dir, name);
	} else if (dladdr((void *) &trace, &info) == 0 || info.dli_fname == NULL) {
		snprintf(loadError, sizeof(loadError), "cannot tell where libloader.so was loaded from");
	} else {
		char *own_path = strdup(info.dli_fname);
		if (stat(dir, &wanted) == 0 && own_path != NULL && stat(dirname(own_path), &own) == 0
				&& wanted.st_dev == own.st_dev && wanted.st_ino == own.st_ino) {
			loaded = JNI_TRUE;
			loadError[0] = '\0';
		} else {
			snprintf(loadError, sizeof(loadError), "%s: the XAPIC stand-in is not in this directory", dir);
		}
		free(own_path);
	}
	free(dir);
	free(name);
	return loaded;
}

JNIEXPORT jbyteArray XAPIC(getError)(JNIEnv *env, jobject self)
{
	return loadError[0] != '\0' ? jbytes(env, loadError, strlen(loadError)) : NULL;
}

JNIEXPORT jint XAPIC(new_1direct_1buffer)(JNIEnv *env, jobject self, jlong token, jobject buffer, jint capacity)
{
	ThreadData *td = (ThreadData *) (intptr_t) token;
	return (td != NULL) ? td->buffers++ : -1;
}

/* File-system calls */

JNIEXPORT jobject XAPIC(get_1stat_1information)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName, jboolean linkStatus)
{
	char *path = cstring(env, fileName);
	struct stat st;
	int rc = (path == NULL) ? (errno = ENOMEM, -1) : (linkStatus ? lstat(path, &st) : stat(path, &st));
	jobject result = NULL;

	if (!done(env, self, token, linkStatus ? "lstat" : "stat", path, rc)) {
		free(path);
		return NULL;
	}
	free(path);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID mid = (*env)->GetMethodID(env, cls, "createStatInformation", "(JJJJJJJJJJJJJZZZZZZZJ)Ljava/lang/Object;");
	if (mid != NULL) {
		result = (*env)->CallObjectMethod(env, self, mid,
				(jlong) st.st_mode, (jlong) st.st_ino, (jlong) st.st_dev,
				(jlong) st.st_nlink, (jlong) st.st_uid,
				(jlong) st.st_gid, (jlong) st.st_size,
				(jlong) st.st_rdev, (jlong) st.st_blocks,
				(jlong) st.st_blksize, (jlong) st.st_atime,
				(jlong) st.st_mtime, (jlong) st.st_ctime,
				(jboolean) S_ISREG(st.st_mode), (jboolean) S_ISDIR(st.st_mode), (jboolean) S_ISLNK(st.st_mode),
				(jboolean) S_ISCHR(st.st_mode), (jboolean) S_ISBLK(st.st_mode), (jboolean) S_ISSOCK(st.st_mode),
				(jboolean) S_ISFIFO(st.st_mode), (jlong) (st.st_mode & S_IFMT));
	}
	return result;
}

/* mode is one of F_OK, X_OK, W_OK, R_OK, which the Java side numbers as POSIX does. */
JNIEXPORT jboolean XAPIC(check_1file_1access)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName, jint mode)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "access", path, path == NULL ? (errno = ENOMEM, -1) : access(path, mode));
	free(path);
	return ok;
}

JNIEXPORT jboolean XAPIC(change_1mode)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName, jint mode)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "chmod", path, path == NULL ? (errno = ENOMEM, -1) : chmod(path, (mode_t) mode));
	free(path);
	return ok;
}

/* An owner or group of -1 is left unchanged, as with chown(2). */
JNIEXPORT jboolean XAPIC(change_1owner)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName, jlong owner, jlong group)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "chown", path, path == NULL ? (errno = ENOMEM, -1) : chown(path, (uid_t) owner, (gid_t) group));
	free(path);
	return ok;
}

JNIEXPORT jboolean XAPIC(create_1link)(JNIEnv *env, jobject self, jlong token, jbyteArray oldFileName, jbyteArray newFileName, jboolean symbolicLink)
{
	char *target = cstring(env, oldFileName);
	char *link_name = cstring(env, newFileName);
	int rc = (target == NULL || link_name == NULL) ? (errno = ENOMEM, -1)
			: (symbolicLink ? symlink(target, link_name) : link(target, link_name));
	jboolean ok = done(env, self, token, symbolicLink ? "symlink" : "link", link_name, rc);
	free(target);
	free(link_name);
	return ok;
}

/* The link's target, or null (with the last error set) when it cannot be read. */
JNIEXPORT jbyteArray XAPIC(read_1link)(JNIEnv *env, jobject self, jlong token, jbyteArray linkName)
{
	char *path = cstring(env, linkName);
	char target[4096];
	ssize_t length = (path == NULL) ? (errno = ENOMEM, -1) : readlink(path, target, sizeof(target));
	jbyteArray result = NULL;

	if (done(env, self, token, "readlink", path, length < 0 ? -1 : 0)) {
		result = jbytes(env, target, (size_t) length);
	}
	free(path);
	return result;
}

JNIEXPORT jboolean XAPIC(create_1directory)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName, jint mode)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "mkdir", path, path == NULL ? (errno = ENOMEM, -1) : mkdir(path, (mode_t) mode));
	free(path);
	return ok;
}

JNIEXPORT jboolean XAPIC(remove_1directory)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "rmdir", path, path == NULL ? (errno = ENOMEM, -1) : rmdir(path));
	free(path);
	return ok;
}

JNIEXPORT jboolean XAPIC(unlink_1file)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName)
{
	char *path = cstring(env, fileName);
	jboolean ok = done(env, self, token, "unlink", path, path == NULL ? (errno = ENOMEM, -1) : unlink(path));
	free(path);
	return ok;
}

/* RENAME_EXDEV asks the Java side to copy across file systems; RENAME_FAILURE sets the last error. */
JNIEXPORT jint XAPIC(rename_1file)(JNIEnv *env, jobject self, jlong token, jbyteArray oldFileName, jbyteArray newFileName)
{
	char *from = cstring(env, oldFileName);
	char *to = cstring(env, newFileName);
	int rc = (from == NULL || to == NULL) ? (errno = ENOMEM, -1) : rename(from, to);
	int error = errno;
	jint result = RENAME_SUCCESS;

	if (rc != 0 && error == EXDEV) {
		trace(token, "rename(%s) = EXDEV", from);
		result = RENAME_EXDEV;
	} else if (!done(env, self, token, "rename", from, rc)) {
		result = RENAME_FAILURE;
	}
	free(from);
	free(to);
	return result;
}

/* Sets the process umask and returns the previous one. */
JNIEXPORT jint XAPIC(change_1umask)(JNIEnv *env, jobject self, jlong token, jint mask)
{
	return (jint) umask((mode_t) mask);
}

/*
 * Runs glob(3) and passes each match to result.addResult(byte[]). No match is success with no
 * results; a read error stops with false.
 */
JNIEXPORT jboolean XAPIC(call_1glob)(JNIEnv *env, jobject self, jlong token, jbyteArray patternBytes, jint flags, jobject result)
{
	char *pattern = cstring(env, patternBytes);
	int systemFlags = 0;
	glob_t found;
	int rc;
	size_t i;

	if (pattern == NULL) {
		return done(env, self, token, "glob", NULL, (errno = ENOMEM, -1));
	}
	if (flags & JGLOB_ERR) systemFlags |= GLOB_ERR;
	if (flags & JGLOB_MARK) systemFlags |= GLOB_MARK;
	if (flags & JGLOB_NOCHECK) systemFlags |= GLOB_NOCHECK;
	if (flags & JGLOB_NOSORT) systemFlags |= GLOB_NOSORT;
	if (flags & JGLOB_BRACE) systemFlags |= GLOB_BRACE;
	if (flags & JGLOB_NOESCAPE) systemFlags |= GLOB_NOESCAPE;

	rc = glob(pattern, systemFlags, NULL, &found);
	trace(token, "glob(%s) = %d", pattern, rc);
	free(pattern);
	if (rc == GLOB_NOMATCH) {
		return JNI_TRUE;
	}
	if (rc != 0) {
		setLastError(env, self, rc == GLOB_NOSPACE ? ENOMEM : EIO);
		return JNI_FALSE;
	}
	jclass cls = (*env)->GetObjectClass(env, result);
	jmethodID addResult = (*env)->GetMethodID(env, cls, "addResult", "([B)V");
	for (i = 0; addResult != NULL && i < found.gl_pathc && !(*env)->ExceptionCheck(env); i++) {
		jbyteArray path = jbytes(env, found.gl_pathv[i], strlen(found.gl_pathv[i]));
		(*env)->CallVoidMethod(env, result, addResult, path);
		(*env)->DeleteLocalRef(env, path);
	}
	globfree(&found);
	return addResult != NULL ? JNI_TRUE : JNI_FALSE;
}

/* Bytes free to an unprivileged user, or -1 (with the last error set). */
JNIEXPORT jdouble XAPIC(disk_1free_1space)(JNIEnv *env, jobject self, jlong token, jbyteArray pathBytes)
{
	char *path = cstring(env, pathBytes);
	struct statvfs fs;
	jdouble space = -1;

	if (done(env, self, token, "statvfs", path, path == NULL ? (errno = ENOMEM, -1) : statvfs(path, &fs))) {
		space = (jdouble) fs.f_bavail * (jdouble) fs.f_frsize;
	}
	free(path);
	return space;
}

/*
 * touch: a time not given is now, and an access time not given follows the modification time,
 * as in PHP's touch().
 */
JNIEXPORT jboolean XAPIC(set_1file_1times)(JNIEnv *env, jobject self, jlong token, jbyteArray fileName,
		jboolean setLastModifiedTime, jint lastModifiedTime, jboolean setLastAccessTime, jint lastAccessTime)
{
	char *path = cstring(env, fileName);
	struct utimbuf times;
	times.modtime = setLastModifiedTime ? (time_t) lastModifiedTime : time(NULL);
	times.actime = setLastAccessTime ? (time_t) lastAccessTime : times.modtime;
	jboolean ok = done(env, self, token, "utime", path, path == NULL ? (errno = ENOMEM, -1) : utime(path, &times));
	free(path);
	return ok;
}

/*
 * Calls into native PHP modules. None is hosted, so nothing registers the functions, classes,
 * objects, resources, properties or iterators these serve; they return neutral values.
 */

JNIEXPORT jboolean XAPIC(call_1extension_1info_1function)(JNIEnv *env, jobject self, jlong token, jint extensionId, jobject buffer)
{
	return JNI_FALSE;
}

JNIEXPORT jobject XAPIC(call_1extension_1function)(JNIEnv *env, jobject self, jlong token, jint functionId, jint argCount,
		jint directBufferId, jobject context, jboolean returnValueRedundant, jobject thisObj)
{
	return NULL;
}

JNIEXPORT jlong XAPIC(object_1instantiate)(JNIEnv *env, jobject self, jlong token, jint classId, jobject object)
{
	return 0;
}

JNIEXPORT jint XAPIC(get_1XAPICObject_1handlers)(JNIEnv *env, jobject self, jlong token, jlong xapicObject)
{
	return 0;
}

JNIEXPORT void XAPIC(object_1destroy)(JNIEnv *env, jobject self, jlong token, jlong xapicObject)
{
}

JNIEXPORT jlong XAPIC(clone_1object)(JNIEnv *env, jobject self, jlong token, jobject object)
{
	return 0;
}

JNIEXPORT jint XAPIC(compare_1objects)(JNIEnv *env, jobject self, jlong token, jobject first, jobject second)
{
	return 0;
}

JNIEXPORT jlong XAPIC(count_1elements)(JNIEnv *env, jobject self, jlong token, jobject object)
{
	return 0;
}

JNIEXPORT jobject XAPIC(read_1property)(JNIEnv *env, jobject self, jlong token, jobject object, jbyteArray field, jboolean requireWritable)
{
	return NULL;
}

JNIEXPORT jobject XAPIC(get_1properties)(JNIEnv *env, jobject self, jlong token, jobject object)
{
	return NULL;
}

JNIEXPORT void XAPIC(write_1property)(JNIEnv *env, jobject self, jlong token, jobject object, jbyteArray field, jobject value)
{
}

JNIEXPORT jboolean XAPIC(has_1property)(JNIEnv *env, jobject self, jlong token, jobject object, jbyteArray field, jint checkType)
{
	return JNI_FALSE;
}

JNIEXPORT void XAPIC(unset_1property)(JNIEnv *env, jobject self, jlong token, jobject object, jbyteArray field)
{
}

JNIEXPORT jobject XAPIC(read_1dimension)(JNIEnv *env, jobject self, jlong token, jobject object, jobject index, jboolean requireWritable)
{
	return NULL;
}

JNIEXPORT void XAPIC(write_1dimension)(JNIEnv *env, jobject self, jlong token, jobject object, jobject index, jobject value)
{
}

JNIEXPORT jboolean XAPIC(has_1dimension)(JNIEnv *env, jobject self, jlong token, jobject object, jobject index, jboolean ensureTrue)
{
	return JNI_FALSE;
}

JNIEXPORT void XAPIC(unset_1dimension)(JNIEnv *env, jobject self, jlong token, jobject object, jobject index)
{
}

JNIEXPORT jobject XAPIC(cast_1object)(JNIEnv *env, jobject self, jlong token, jobject object, jint type)
{
	return NULL;
}

JNIEXPORT void XAPIC(call_1native_1destructor_1function)(JNIEnv *env, jobject self, jlong token, jlong destructor, jlong resource, jint extensionId)
{
}

/* No native module registers a property, so there is no handler to refuse the update. */
JNIEXPORT jboolean XAPIC(call_1config_1update_1handler)(JNIEnv *env, jobject self, jlong token, jstring name, jbyteArray value,
		jlong userData, jint stage)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean XAPIC(provides_1iterator)(JNIEnv *env, jobject self, jlong token, jint classId)
{
	return JNI_FALSE;
}

JNIEXPORT jlong XAPIC(get_1iterator)(JNIEnv *env, jobject self, jlong token, jint classId, jobject instance)
{
	return 0;
}

JNIEXPORT jobject XAPIC(rewind)(JNIEnv *env, jobject self, jlong token, jlong iterator)
{
	return NULL;
}

JNIEXPORT jboolean XAPIC(valid)(JNIEnv *env, jobject self, jlong token, jlong iterator)
{
	return JNI_FALSE;
}

JNIEXPORT jobject XAPIC(current)(JNIEnv *env, jobject self, jlong token, jlong iterator)
{
	return NULL;
}

JNIEXPORT jobject XAPIC(key)(JNIEnv *env, jobject self, jlong token, jlong iterator)
{
	return NULL;
}

JNIEXPORT jobject XAPIC(next)(JNIEnv *env, jobject self, jlong token, jlong iterator)
{
	return NULL;
}
