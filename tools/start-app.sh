#!/bin/sh
# Starts the app the way it runs here: the backend stand-in (stubs/start.sh), then MainActivity under Robolectric
# (src/test/java/com/sylevio/appchofer/AppStart.kt), which writes what the screen shows to target/start/screen.txt
# (its text) and target/start/screen.png. Stop the stand-in with stubs/stop.sh. Extra arguments go to Maven.
set -eu
cd "$(dirname "$0")/.."
sh stubs/start.sh
exec mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
