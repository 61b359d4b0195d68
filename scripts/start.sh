#!/usr/bin/env bash
# Starts the app in Robolectric, its host here, with the stand-in servers from stubs/ on 127.0.0.1:
# the firm's server on port 8082 (one admin: admin@firm.example / admin123) and Google's Drive and
# Calendar, on port 8083; the settings drive.server.url and drive.google.url point the app at them.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
cp=target/test-classes:target/classes:$(cat target/classpath.txt)
java -cp "$cp" firmserver.FirmServer 8082 admin@firm.example admin123 &
s1=$!
java -cp "$cp" googleserver.GoogleServer 8083 &
s2=$!
trap 'kill $s1 $s2' EXIT
java -cp "$cp" -Drobolectric.usePreinstrumentedJars=false \
    -Ddrive.server.url=http://127.0.0.1:8082 -Ddrive.google.url=http://127.0.0.1:8083/ \
    org.junit.runner.JUnitCore drive.AppStart 2> target/app.log
