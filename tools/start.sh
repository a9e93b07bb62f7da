#!/usr/bin/env bash
# Start command: builds the app, starts the app-server stand-in on 127.0.0.1:8765 and runs the app
# under Robolectric through the phone stand-in, which reads commands from standard input.
#   bash tools/start.sh              (type commands; quit ends)
#   bash tools/start.sh < run.txt    (commands piped from a file)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile </dev/null
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run-classpath.txt </dev/null >/dev/null
cp="target/test-classes:target/classes:$(cat target/run-classpath.txt)"
java -cp "$cp" appserver.AppServer 8765 stubs/server/data.json > target/appserver.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "$cp" phone.Phone
