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
 *   directory this file was loaded from; loading any other library fails with an error text;
 * - a module named to initialize_runtime (extension=NAME.so) is opened from the directories it is
 *   given (extension_dir, then java.library.path) if it is built against this stand-in's own C
 *   interface (xapic_module.h; sample.c is one): its extension and functions are registered through
 *   XAPICLibrary's callbacks, and call_extension_function calls them, their arguments parsed by
 *   XAPICLibrary.parseArguments. PHP's own C modules (php_standard, ...) are not hosted: naming one,
 *   or a name not found, fails with an error text;
 * - modules of this interface register no classes, objects, resources or iterators, so those
 *   natives return neutral values.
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
#include "xapic_module.h"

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

/* Log types of a warning and a core warning (XAPICErrorHandler.LOG_WARNING, LOG_CORE_WARNING). */
#define LOG_WARNING      (-1)
#define LOG_CORE_WARNING (-5)

/* Record types of the direct buffers (XAPICBufferManager's XTYPE_*); a long takes 4 bytes (LibraryUtils.SIZEOF_LONG). */
#define XTYPE_LONG    1
#define XTYPE_DOUBLE  2
#define XTYPE_BOOLEAN 3
#define XTYPE_STRING  8

/* The functions of the loaded modules; a function's id is its index. */
#define MAX_FUNCTIONS 1024
static const XapicFunction *functions[MAX_FUNCTIONS];
static int numFunctions;

/* What a thread token points at. It is kept after shutdown_runtime, as the Java side keeps the token. */
typedef struct {
	int trace;		/* p8.xapic_trace_enabled */
	FILE *traceFile;	/* p8.xapic_trace_filename, or NULL for stderr */
	int buffers;		/* direct buffers registered so far; their ids run 0, 1, 2, ... */
	struct { char *address; jint capacity; } *buffer;	/* each one's memory, by id */
} ThreadData;

/* What XapicCall.host points at during a call. */
typedef struct {
	JNIEnv *env;
	jobject self;
} CallHost;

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

/*
 * Opens the module file NAME from the first of the directories (each ending with a separator) where it
 * is found with the entry of xapic_module.h, and registers its extension and its functions through
 * XAPICLibrary.registerExtension and registerFunction. False when no directory holds such a module.
 */
static jboolean loadModule(JNIEnv *env, jobject self, jlong token, jobjectArray directories, jint numDirectories, const char *name)
{
	const XapicModule *module = NULL;
	const XapicFunction *function;
	char path[4096];
	jint i;

	for (i = 0; module == NULL && i < numDirectories; i++) {
		jstring directory = (*env)->GetObjectArrayElement(env, directories, i);
		const char *dir = (directory != NULL) ? (*env)->GetStringUTFChars(env, directory, NULL) : NULL;
		if (dir == NULL) {
			continue;
		}
		snprintf(path, sizeof(path), "%s%s", dir, name);
		(*env)->ReleaseStringUTFChars(env, directory, dir);
		void *handle = dlopen(path, RTLD_NOW | RTLD_LOCAL);
		XapicModuleEntry entry = (handle != NULL) ? (XapicModuleEntry) dlsym(handle, XAPIC_MODULE_ENTRY) : NULL;
		if (entry != NULL) {
			module = entry();
			trace(token, "loaded %s: extension %s", path, module->name);
		} else if (handle != NULL) {
			dlclose(handle);
		}
	}
	if (module == NULL) {
		return JNI_FALSE;
	}
	jclass cls = (*env)->GetObjectClass(env, self);
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jmethodID registerExtension = (*env)->GetMethodID(env, cls, "registerExtension", "([B[Ljava/lang/Object;[I)I");
	jmethodID registerFunction = (*env)->GetMethodID(env, cls, "registerFunction", "([BIIIZZ[Ljava/lang/Object;[Ljava/lang/Object;[Z[ZI)V");
	jint extensionId = (*env)->CallIntMethod(env, self, registerExtension, jbytes(env, module->name, strlen(module->name)), NULL, NULL);
	for (function = module->functions; function->name != NULL && numFunctions < MAX_FUNCTIONS && !(*env)->ExceptionCheck(env); function++) {
		/* The spec has a letter an argument; those after '|' are optional. */
		const char *optional = strchr(function->spec, '|');
		jint count = (jint) strlen(function->spec) - (optional != NULL);
		jint required = (optional != NULL) ? (jint) (optional - function->spec) : count;
		functions[numFunctions] = function;
		(*env)->CallVoidMethod(env, self, registerFunction, jbytes(env, function->name, strlen(function->name)), extensionId,
				(jint) numFunctions++, required, JNI_FALSE, JNI_FALSE, (*env)->NewObjectArray(env, count, objectClass, NULL),
				(*env)->NewObjectArray(env, count, objectClass, NULL), (*env)->NewBooleanArray(env, count),
				(*env)->NewBooleanArray(env, count), count);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean XAPIC(initialize_1runtime)(JNIEnv *env, jobject self, jlong token, jobjectArray directories, jint numDirectories,
		jobjectArray extensions, jint numExtensions, jstring libPath)
{
	jint i, failed = 0;
	trace(token, "initialize_runtime(%d modules)", (int) numExtensions);
	for (i = 0; i < numExtensions && !(*env)->ExceptionCheck(env); i++) {
		jstring name = (*env)->GetObjectArrayElement(env, extensions, i);
		const char *chars = (name != NULL) ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
		jboolean loaded = (chars != NULL) && loadModule(env, self, token, directories, numDirectories, chars);
		if (!loaded) {
			snprintf(loadError, sizeof(loadError), "Unable to load dynamic library '%s' - native PHP modules are not hosted by this XAPIC stand-in",
					chars != NULL ? chars : "");
		}
		if (chars != NULL) {
			(*env)->ReleaseStringUTFChars(env, name, chars);
		}
		if (loaded) {
			continue;
		}
		failed++;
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
	return failed == 0 ? JNI_TRUE : JNI_FALSE;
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
	void *table = (td != NULL) ? realloc(td->buffer, (td->buffers + 1) * sizeof(*td->buffer)) : NULL;
	if (table == NULL) {
		return -1;
	}
	td->buffer = table;
	td->buffer[td->buffers].address = (*env)->GetDirectBufferAddress(env, buffer);
	td->buffer[td->buffers].capacity = capacity;
	return td->buffers++;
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
 * Calls into native modules. Those of xapic_module.h have functions only; nothing registers the
 * classes, objects, resources, properties or iterators the other calls serve, so they return neutral
 * values, as does the extension information a module does not give.
 */

JNIEXPORT jboolean XAPIC(call_1extension_1info_1function)(JNIEnv *env, jobject self, jlong token, jint extensionId, jobject buffer)
{
	return JNI_FALSE;
}

/* XapicCall.warning: a PHP warning from the function being called, through XAPICLibrary.raiseDocRefError. */
static void warning(XapicCall *call, const char *message)
{
	CallHost *host = call->host;
	JNIEnv *env = host->env;
	jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, host->self), "raiseDocRefError", "([B[B[BI[B)V");
	if (mid != NULL && !(*env)->ExceptionCheck(env)) {
		(*env)->CallVoidMethod(env, host->self, mid, NULL, NULL, NULL, (jint) LOG_WARNING, jbytes(env, message, strlen(message)));
	}
}

/* Reads the records XAPICArgumentHandler.parseArguments wrote into a buffer; argument n (from 1) goes to args[n - 1]. */
static void readArguments(const char *p, XapicValue *args)
{
	jint number, type, length, value;

	for (;;) {
		memcpy(&number, p, 4);
		memcpy(&type, p + 4, 4);
		p += 8;
		if (number < 1) {
			return;
		}
		XapicValue *arg = &args[number - 1];
		if (type == XTYPE_LONG || type == XTYPE_BOOLEAN) {
			memcpy(&value, p, 4);
			arg->type = (type == XTYPE_LONG) ? 'l' : 'b';
			arg->l = value;
			p += 4;
		} else if (type == XTYPE_DOUBLE) {
			memcpy(&arg->d, p, 8);
			arg->type = 'd';
			p += 8;
		} else if (type == XTYPE_STRING) {
			memcpy(&length, p, 4);
			arg->type = 's';
			arg->s = (char *) p + 4;
			arg->len = length;
			p += 4 + length;
		} else {
			return;
		}
	}
}

/*
 * The return value as XAPICHandler.callRouter reads it: written as a record at the start of the call's
 * buffer, with the XAPIValueType of the record returned, when the call has a buffer it fits in; else a
 * boxed Long, Double, Boolean or the string's bytes. NULL for no value.
 */
static jobject returnValue(JNIEnv *env, ThreadData *td, jint bufferId, const XapicValue *value)
{
	const char *name = value->type == 'l' ? "Integer" : value->type == 'd' ? "Double"
			: value->type == 'b' ? "Boolean" : value->type == 's' ? "String" : NULL;
	jint record[3] = { 0, value->type == 'l' ? XTYPE_LONG : value->type == 'd' ? XTYPE_DOUBLE
			: value->type == 'b' ? XTYPE_BOOLEAN : XTYPE_STRING, value->type == 's' ? value->len : (jint) value->l };

	if (name == NULL) {
		return NULL;
	}
	if (bufferId >= 0 && td->buffer[bufferId].address != NULL && 16 + value->len <= td->buffer[bufferId].capacity) {
		char *p = td->buffer[bufferId].address;
		memcpy(p, record, sizeof(record));
		if (value->type == 'd') {
			memcpy(p + 8, &value->d, 8);
		} else if (value->type == 's') {
			memcpy(p + 12, value->s, value->len);
		}
		jclass cls = (*env)->FindClass(env, "com/ibm/phpj/xapi/types/XAPIValueType");
		jfieldID fid = (cls != NULL) ? (*env)->GetStaticFieldID(env, cls, name, "Lcom/ibm/phpj/xapi/types/XAPIValueType;") : NULL;
		return (fid != NULL) ? (*env)->GetStaticObjectField(env, cls, fid) : NULL;
	}
	if (value->type == 's') {
		return jbytes(env, value->s, value->len);
	}
	jclass cls = (*env)->FindClass(env, value->type == 'l' ? "java/lang/Long" : value->type == 'd' ? "java/lang/Double" : "java/lang/Boolean");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", value->type == 'l' ? "(J)Ljava/lang/Long;"
			: value->type == 'd' ? "(D)Ljava/lang/Double;" : "(Z)Ljava/lang/Boolean;");
	return value->type == 'l' ? (*env)->CallStaticObjectMethod(env, cls, valueOf, (jlong) value->l)
			: value->type == 'd' ? (*env)->CallStaticObjectMethod(env, cls, valueOf, value->d)
			: (*env)->CallStaticObjectMethod(env, cls, valueOf, (jboolean) (value->l != 0));
}

/*
 * Calls the module function registered under functionId: its arguments are parsed by its spec through
 * XAPICLibrary.parseArguments (which warns of wrong ones and gives null), read from the buffer of the
 * parse results, which is then freed, and its result is handed back by returnValue.
 */
JNIEXPORT jobject XAPIC(call_1extension_1function)(JNIEnv *env, jobject self, jlong token, jint functionId, jint argCount,
		jint directBufferId, jobject context, jboolean returnValueRedundant, jobject thisObj)
{
	ThreadData *td = (ThreadData *) (intptr_t) token;
	const XapicFunction *function = (functionId >= 0 && functionId < numFunctions) ? functions[functionId] : NULL;
	XapicValue *args = calloc(argCount + 1, sizeof(XapicValue));
	CallHost host = { env, self };
	XapicCall call = { argCount, args, { 0 }, warning, &host };
	jobject result = NULL;

	if (td == NULL || function == NULL || args == NULL) {
		free(args);
		return NULL;
	}
	trace(token, "call %s(%d arguments)", function->name, (int) argCount);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID parse = (*env)->GetMethodID(env, cls, "parseArguments",
			"(Ljava/lang/Object;I[B[Lcom/ibm/p8/library/standard/xapic/XAPICClass;Z)Lcom/ibm/p8/library/standard/xapic/XAPICParseResults;");
	jobject parsed = (*env)->CallObjectMethod(env, self, parse, context, argCount,
			jbytes(env, function->spec, strlen(function->spec)), NULL, JNI_FALSE);
	if (parsed != NULL) {
		jmethodID getId = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, parsed), "getNIOBufferId", "()I");
		jint parseBufferId = (*env)->CallIntMethod(env, parsed, getId);
		if (parseBufferId >= 0) {
			readArguments(td->buffer[parseBufferId].address, args);
		}
		function->function(&call);
		if (parseBufferId >= 0) {
			(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "freeParseBuffer", "(I)V"), parseBufferId);
		}
		if (!(*env)->ExceptionCheck(env)) {
			result = returnValue(env, td, directBufferId, &call.result);
		}
	}
	free(call.result.s);
	free(args);
	return result;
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
