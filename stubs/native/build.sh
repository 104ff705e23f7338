#!/bin/sh
# Builds the stand-in for the native XAPIC libraries (see loader.c) as OUTDIR/libloader.so, and the
# sample native module it loads (see sample.c) as OUTDIR/sample.so.
# Usage: stubs/native/build.sh OUTDIR
# Point the runtime at it with -Djava.library.path=OUTDIR (or -Dxapic.library.path=OUTDIR as well).
set -e
if [ $# -ne 1 ]; then
	echo "usage: $0 OUTDIR" >&2
	exit 2
fi
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$1"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$1/libloader.so" "$(dirname "$0")/loader.c" -ldl
exec gcc -shared -fPIC -O2 -Wall -o "$1/sample.so" "$(dirname "$0")/sample.c" -lm
