/*
 * Written for this project: the sample native module, the example that stands for a user's native
 * extension. It is built against the XAPIC stand-in's C interface (xapic_module.h) as sample.so beside
 * libloader.so, and loads with extension=sample.so (php.ini or -d). Its extension is "sample":
 * - sample_repeat(string $text, int $count): $text repeated $count times; a negative count raises a
 *   warning and returns NULL;
 * - sample_hypot(float $x, float $y): the length of the vector ($x, $y).
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "xapic_module.h"

static void sample_repeat(XapicCall *call)
{
	const XapicValue *text = &call->args[0];
	long count = call->args[1].l, i;

	if (count < 0) {
		call->warning(call, "Second argument has to be greater than or equal to 0");
		return;
	}
	call->result.s = malloc(text->len * count + 1);
	if (call->result.s == NULL) {
		call->warning(call, "Out of memory");
		return;
	}
	for (i = 0; i < count; i++) {
		memcpy(call->result.s + i * text->len, text->s, text->len);
	}
	call->result.len = (int) (text->len * count);
	call->result.type = 's';
}

static void sample_hypot(XapicCall *call)
{
	call->result.d = hypot(call->args[0].d, call->args[1].d);
	call->result.type = 'd';
}

static const XapicFunction functions[] = {
	{ "sample_repeat", "sl", sample_repeat },
	{ "sample_hypot", "dd", sample_hypot },
	{ NULL, NULL, NULL }
};

static const XapicModule module = { "sample", functions };

const XapicModule *xapic_module(void)
{
	return &module;
}
