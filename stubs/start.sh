#!/bin/sh
# Backend stand-in: starts stubs/server.js in the background (after prepare.sh and, if needed, npm ci), writes its pid
# to stubs/run/server.pid and its log to stubs/run/server.log, and waits until it answers. Stop it with stubs/stop.sh.
# Env: STUB_HTTP_PORT (18886), STUB_HTTPS_PORT (443); STUB_WAIT seconds to wait (30).
set -eu
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN="$DIR/run"
PORT="${STUB_HTTP_PORT:-18886}"
sh "$DIR/prepare.sh"
[ -d "$DIR/node_modules/socket.io" ] || (cd "$DIR" && npm ci --no-audit --no-fund --loglevel=error)
if [ -s "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
  echo "stand-in already running (pid $(cat "$RUN/server.pid"))"; exit 0
fi
nohup node "$DIR/server.js" >"$RUN/server.log" 2>&1 &
echo $! >"$RUN/server.pid"
i=0
# Ready once this very process answers (another server on the port would answer with its own pid).
ready() { node -e "require('http').get('http://127.0.0.1:$PORT/admin/health', (r) => { let b = ''; r.on('data', (c) => { b += c; });
  r.on('end', () => process.exit(JSON.parse(b).pid === $1 ? 0 : 1)); }).on('error', () => process.exit(1))"; }
until ready "$(cat "$RUN/server.pid")"; do
  i=$((i + 1))
  if [ "$i" -gt "$((${STUB_WAIT:-30} * 5))" ] || ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
    echo "stand-in did not start; log:" >&2; cat "$RUN/server.log" >&2; rm -f "$RUN/server.pid"; exit 1
  fi
  sleep 0.2
done
echo "stand-in ready (pid $(cat "$RUN/server.pid")): http://127.0.0.1:$PORT"
