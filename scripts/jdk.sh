#!/bin/bash
# Picks a JDK 21 or newer for the build: JAVA_HOME if it is one, else the newest under /usr/lib/jvm.
# Source it: `. scripts/jdk.sh`. Stops with a message when none is found.
jdk_major() { "$1/bin/java" -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p'; }
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ] && [ "$(jdk_major "$JAVA_HOME")" -ge 21 ] 2>/dev/null; then
    :
else
    JAVA_HOME=
    for d in /usr/lib/jvm/*; do
        [ -x "$d/bin/javac" ] || continue
        v=$(jdk_major "$d")
        if [ "${v:-0}" -ge 21 ] 2>/dev/null && [ "${v}" -ge "${best:-0}" ]; then best=$v; JAVA_HOME=$d; fi
    done
fi
if [ -z "$JAVA_HOME" ]; then
    echo "No JDK 21 or newer found (set JAVA_HOME, or install one under /usr/lib/jvm)." >&2
    return 1 2>/dev/null || exit 1
fi
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
