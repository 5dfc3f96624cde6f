#!/usr/bin/env bash
# Runs the given command with the stub transit server (stubs/server.py) listening on 127.0.0.1:80:
# starts it when nothing listens there, and stops what it started.
cd "$(dirname "$0")/.." || exit 1
started=
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  python3 stubs/server.py &
  started=$!
  for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
    sleep 0.2
  done
fi
"$@"
rc=$?
[ -n "$started" ] && kill "$started" && wait "$started"
exit $rc
