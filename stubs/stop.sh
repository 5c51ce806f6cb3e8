#!/bin/sh
# Backend stand-in: stops the server that start.sh started (by the pid in stubs/run/server.pid).
set -eu
PID_FILE="$(cd "$(dirname "$0")" && pwd)/run/server.pid"
[ -s "$PID_FILE" ] || exit 0
kill "$(cat "$PID_FILE")" 2>/dev/null || true
rm -f "$PID_FILE"
