#!/usr/bin/env bash
# Starts the stand-ins that runs of the app talk to: the stub hospital/config server (HTTPS on
# port 443 as images.example; needs root for the port) and the PACS (dcmqrscp on 11112).
# Each is left running in the background; what is already running is reused.
cd "$(dirname "$0")/.." || exit 1
if [ ! -f target/stub-lib/gson.jar ] || [ ! -f stubs/tls/server.p12 ]; then
    mvn -q -B generate-test-resources || exit 1
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    setsid nohup java -cp target/stub-lib/gson.jar stubs/server/StubServer.java >> target/stub-server.log 2>&1 < /dev/null &
    for i in $(seq 1 100); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
fi
echo "Stub server: https://images.example (port 443), log target/stub-server.log"
bash stubs/pacs/start.sh
