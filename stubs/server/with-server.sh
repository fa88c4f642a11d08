#!/usr/bin/env bash
# Runs a command while the test stand-in server (StubServer.java, not the real services) answers
# for the SDK's remote hosts on 127.0.0.1:443, then stops it and exits with the command's status.
#   bash stubs/server/with-server.sh mvn -B test
#   bash stubs/server/with-server.sh            (no command: serve until Ctrl-C)
# Makes stubs/server/stub.p12 (key pair for those hosts, also the clients' trust store) if missing.
# Environment: STUB_PORT (443), STUB_LOG (default /tmp/syvito-stub-server.<pid>.log), STUB_WAIT (60 s).
set -uo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
p12="$here/stub.p12"
port="${STUB_PORT:-443}"
log="${STUB_LOG:-${TMPDIR:-/tmp}/syvito-stub-server.$$.log}"

if [ ! -f "$p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=SyviTo test stub server" \
    -ext "SAN=dns:www.api-host.example,dns:api.giphy.com,dns:media.giphy.com,dns:maps.googleapis.com,dns:files.example,dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$p12" -storepass changeit -keypass changeit >/dev/null 2>&1 \
    || { echo "with-server: keytool could not make $p12" >&2; exit 1; }
fi

# A server already listening on the port (a developer's own) is used as it is.
if [ $# -gt 0 ] && (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
  "$@"
  exit $?
fi

java "$here/StubServer.java" --parent $$ --port "$port" --keystore "$p12" --password changeit --data "$here/data" >"$log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT

# Wait until the server says it listens (it prints that after binding the port).
for ((i = 0; i < ${STUB_WAIT:-60} * 4; i++)); do
  grep -q "listening on" "$log" 2>/dev/null && break
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "with-server: the stub server stopped; its log ($log):" >&2; cat "$log" >&2; exit 1
  fi
  sleep 0.25
done
if ! grep -q "listening on" "$log"; then
  echo "with-server: the stub server did not come up in ${STUB_WAIT:-60}s; log: $log" >&2; exit 1
fi
echo "with-server: stub server up on 127.0.0.1:$port (pid $pid, log $log)" >&2

if [ $# -eq 0 ]; then
  wait "$pid"
  exit $?
fi
"$@"
exit $?
