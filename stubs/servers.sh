#!/usr/bin/env bash
# The stand-in for the app's servers (stubs/server/Servers.java) on 127.0.0.1 ports 80 and 443.
#   bash stubs/servers.sh start | stop      start or stop it (records, key and log in stubs/run/)
#   bash stubs/servers.sh test [mvn args]   (re)start it, run mvn -B test, stop it (also on failure)
set -euo pipefail
cd "$(dirname "$0")/.."
run=stubs/run

start() {
  if [[ -f $run/server.pid ]] && kill -0 "$(cat "$run/server.pid")" 2>/dev/null; then
    echo "servers.sh: already running"
    return 0
  fi
  mkdir -p "$run"
  # self-signed key for the https names; also the test JVM's trust store (pom.xml)
  if [[ ! -f $run/tls.p12 ]]; then
    keytool -genkeypair -alias servers -keyalg RSA -keysize 2048 -validity 3650 \
      -dname CN=mail-service.example -ext SAN=dns:mail-service.example,dns:api.example,dns:collector.tracepot.com \
      -storetype PKCS12 -keystore "$run/tls.p12" -storepass changeit -keypass changeit
  fi
  java stubs/server/Servers.java stubs/server/portfolio.json "$run" "$run/tls.p12" changeit >"$run/server.log" 2>&1 &
  echo $! >"$run/server.pid"
  for _ in $(seq 60); do
    grep -q '^listening' "$run/server.log" && { cat "$run/server.log"; return 0; }
    kill -0 "$(cat "$run/server.pid")" 2>/dev/null || break
    sleep 0.5
  done
  cat "$run/server.log" >&2
  echo "servers.sh: the server did not start" >&2
  stop
  return 1
}

stop() {
  if [[ -f $run/server.pid ]]; then
    local pid
    pid=$(cat "$run/server.pid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    rm -f "$run/server.pid"
  fi
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  test)
    shift
    stop
    start
    trap stop EXIT
    mvn -B test "$@"
    ;;
  *) echo "usage: bash stubs/servers.sh start|stop|test [mvn args]" >&2; exit 2 ;;
esac
