#!/usr/bin/env bash
# Builds the JNI stand-ins in this directory into shared libraries for this machine's architecture.
# Usage: build.sh <output dir> <JDK home>
set -e
out="$1"
jdk="$2"
[ -f "$jdk/include/jni.h" ] || jdk="$(dirname "$jdk")"
mkdir -p "$out"
dir="$(cd "$(dirname "$0")" && pwd)"
for src in "$dir"/*.c; do
  name="$(basename "$src" .c)"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$src"
done
