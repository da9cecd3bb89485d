#!/bin/bash
# Starts the stand-in host with both mods. Build first: . scripts/jdk.sh && mvn -B -ntp install
set -euo pipefail
cd "$(dirname "$0")/.."
. scripts/jdk.sh
if [ ! -f 001_stretcher/target/classpath.txt ]; then
    mvn -q -B -ntp -pl 001_stretcher dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
exec java -Xshare:off -Djava.system.class.loader=standin.mixin.TransformingClassLoader \
    -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
    -cp "001_stretcher/target/classes:$(cat 001_stretcher/target/classpath.txt)" standin.Launcher "$@"
