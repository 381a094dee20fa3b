#!/usr/bin/env bash
# The start: builds the app, starts the stand-ins of the servers that can't be had (the backend,
# on the port R.string.api_url names; the changing pad's set-up server, on the port
# R.string.scp_base_url names, seeing three Wi-Fi networks: Home (WPA2, password secret1), Cafe
# (open) and Old router (WEP); the phone is on the pad's Wi-Fi, lornerel-3D4E5F), then shows the app in a desktop window, hosted by
# Robolectric (LiveView); under xvfb-run when there is no display. The stand-ins stop with it.
# Extra arguments go to Maven (e.g. -Dlive.selftest=DIR).
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/install-tools.sh
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath
cp="target/test-classes:target/classes:$(cat target/test.classpath)"
java -cp "$cp" standin.Backend 8787 > target/standin-backend.log 2>&1 &
pids=($!)
java -cp "$cp" standin.pad.Pad 8788 http://127.0.0.1:8787 SCP-0A1B2C3D4E5F Home:3:secret1 Cafe:0: \
  "Old router:1:wep12345" > target/standin-pad.log 2>&1 &
pids+=($!)
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
run=(mvn -B -q exec:exec@live-view -Dlive.wifi=lornerel-3D4E5F "$@")
if [ -n "${DISPLAY:-}" ]; then
  "${run[@]}"
else
  xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"
fi
