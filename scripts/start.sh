#!/usr/bin/env bash
# Starts the program: the stand-in server, then the launcher activity under Robolectric, which
# writes a picture of the first screen to target/first-screen.png and prints what it shows.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/install-build-tools.sh
java stubs/server/StandInServer.java 8080 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=LaunchApp -Dlorrolin.host=http://127.0.0.1:8080/
