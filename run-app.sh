#!/usr/bin/env bash
# The start: builds, starts the stand-in servers of stubs/ in their own JVM, runs the app in
# Robolectric from its launcher (AppStart), prints the screen it settles on, then stops the servers.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
java -cp target/test-classes stubs.StubServer > target/stubs.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 50); do grep -q ready target/stubs.log 2>/dev/null && break; sleep 0.2; done
mvn -q -B surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtest.output.toFile=false "$@"
