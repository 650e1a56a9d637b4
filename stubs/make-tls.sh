#!/usr/bin/env bash
# Makes the stub server's TLS key (server.p12) and a trust store holding its certificate (trust.p12)
# in the folder given, once: the build gives stubs/tls, where both are kept, so that every checkout's
# runs and tests (javax.net.ssl.trustStore=trust.p12) trust the one stub server that runs.
set -e
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=images.example \
  -ext SAN=dns:images.example,dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -storetype PKCS12 \
  -keystore "$dir/trust.p12" -storepass changeit
