#!/usr/bin/env bash
# Stand-in services for local runs and tests: starts blob storage (Azurite) and server.js (the registration
# service and the institute's web service) on loopback, runs the given command, then stops both.
# Usage: bash stubs/run.sh <command...>
# Exports to the command: STUB_PORT (default 8089), AZURITE_PORT (default 10000), STUB_LOG (request log file).
# The servers are stopped when the command ends (also when the command fails or this script is interrupted).
set -euo pipefail

if [ "$#" -eq 0 ]; then
  echo "usage: bash $0 <command...>" >&2
  exit 2
fi

STUBS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export STUB_PORT="${STUB_PORT:-8089}"
export AZURITE_PORT="${AZURITE_PORT:-10000}"

TMP_DIR="$(mktemp -d)"
export STUB_LOG="${STUB_LOG:-$TMP_DIR/requests.log}"
AZURITE_DIR="$TMP_DIR/azurite"
mkdir -p "$AZURITE_DIR"

AZURITE_PID=""
SERVER_PID=""
cleanup() {
  for pid in $SERVER_PID $AZURITE_PID; do
    kill "$pid" 2>/dev/null || true
    wait "$pid" 2>/dev/null || true
  done
  # A non-empty default request log is kept for a look after the run (its path is printed); the rest goes.
  rm -rf "$AZURITE_DIR" "$TMP_DIR/azurite.out"
  if [ "$STUB_LOG" != "$TMP_DIR/requests.log" ] || [ ! -s "$STUB_LOG" ]; then
    rm -rf "$TMP_DIR"
  else
    echo "run.sh: request log kept at $STUB_LOG" >&2
  fi
}
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

if [ ! -d "$STUBS_DIR/node_modules/azurite" ]; then
  (cd "$STUBS_DIR" && npm ci --no-audit --no-fund) >&2
fi

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

for port in "$STUB_PORT" "$AZURITE_PORT"; do
  if port_open "$port"; then
    echo "run.sh: port $port is already in use" >&2
    exit 1
  fi
done

(cd "$STUBS_DIR" && exec node node_modules/azurite/dist/src/blob/main.js \
  --blobHost 127.0.0.1 --blobPort "$AZURITE_PORT" --location "$AZURITE_DIR" \
  --disableTelemetry --silent) >"$TMP_DIR/azurite.out" 2>&1 &
AZURITE_PID=$!

node "$STUBS_DIR/server.js" >&2 &
SERVER_PID=$!

for port in "$STUB_PORT" "$AZURITE_PORT"; do
  waited=0
  until port_open "$port"; do
    if ! kill -0 "$SERVER_PID" 2>/dev/null || ! kill -0 "$AZURITE_PID" 2>/dev/null; then
      echo "run.sh: a stub server exited before listening" >&2
      cat "$TMP_DIR/azurite.out" >&2 || true
      exit 1
    fi
    if [ "$waited" -ge 300 ]; then
      echo "run.sh: nothing listens on 127.0.0.1:$port after 30 s" >&2
      cat "$TMP_DIR/azurite.out" >&2 || true
      exit 1
    fi
    sleep 0.1
    waited=$((waited + 1))
  done
done
echo "run.sh: stubs up (STUB_PORT=$STUB_PORT AZURITE_PORT=$AZURITE_PORT STUB_LOG=$STUB_LOG)" >&2

status=0
"$@" || status=$?
exit "$status"
