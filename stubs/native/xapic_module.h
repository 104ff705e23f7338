/*
 * Written for this project: the small C interface between the XAPIC stand-in (loader.c) and a native
 * module it loads. A module named by extension=NAME.so is looked for as NAME.so in extension_dir and in
 * the directories of java.library.path; it exports one entry, XAPIC_MODULE_ENTRY, giving its name and
 * its functions, which the stand-in registers with the runtime as PHP functions of an extension of that
 * name. See sample.c for a module.
 */
#ifndef XAPIC_MODULE_H
#define XAPIC_MODULE_H

/* A value handed to or back from a module function. */
typedef struct {
	char type;		/* 'l' long, 'd' double, 'b' boolean, 's' string; 0 for NULL */
	long l;			/* 'l', and 'b' as 0 or 1 */
	double d;		/* 'd' */
	char *s;		/* 's': len bytes, not NUL-terminated; a returned one is malloc'd and freed by the stand-in */
	int len;
} XapicValue;

typedef struct XapicCall XapicCall;

/* One call of a module function. */
struct XapicCall {
	int argc;			/* arguments given */
	const XapicValue *args;		/* parsed by the function's spec */
	XapicValue result;		/* set by the function; left alone it returns NULL */
	void (*warning)(XapicCall *call, const char *message);	/* raises a PHP warning from the function */
	void *host;			/* the stand-in's own */
};

/*
 * A function of a module. spec is the argument spec as the runtime parses it: one letter an argument
 * ('l' integer, 'd' float, 'b' boolean, 's' string), optional ones after '|'.
 */
typedef struct {
	const char *name;
	const char *spec;
	void (*function)(XapicCall *call);
} XapicFunction;

/* What a module's entry returns: its extension name and its functions, ended by an entry with a NULL name. */
typedef struct {
	const char *name;
	const XapicFunction *functions;
} XapicModule;

#define XAPIC_MODULE_ENTRY "xapic_module"
typedef const XapicModule *(*XapicModuleEntry)(void);

#endif
