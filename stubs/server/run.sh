#!/bin/sh
# Starts the servers' stand-in (a plain stand-in for the app's servers, not a rebuilt server; see
# StandIn.java) on 127.0.0.1: HTTP and UDP on the port, the speech socket on the port + 1.
# Usage: sh stubs/server/run.sh [port]        (default 8800)
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
version=15-robolectric-14663667-2
jar="$HOME/.m2/repository/org/robolectric/android-all/$version/android-all-$version.jar"
# The app's codec classes compile against Android's types (the build's provided android-all).
if [ ! -f "$jar" ]; then
  mvn -q dependency:get -Dartifact="org.robolectric:android-all:$version" >&2
fi
out="$root/target/standin"
mkdir -p "$out"
javac -nowarn --release 8 -d "$out" -cp "$jar" -sourcepath "$root/src/main/java:$root/stubs" "$root"/stubs/server/*.java
exec java -cp "$out" server.StandIn "$@"
